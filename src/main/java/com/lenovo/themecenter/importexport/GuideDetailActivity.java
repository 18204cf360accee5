/*
 * Shows one numbered HTML guide page from the app assets in a WebView, titled with a string
 * resource. onCreate reads the page number, picks the device language and tries to open that
 * language's asset file. If the file does not open it falls back to the default language, and only
 * then calls initWebView, which loads the URL built from the same language and page.
 */
package com.lenovo.themecenter.importexport;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;

import java.io.IOException;
import java.io.InputStream;

public class GuideDetailActivity extends Activity {

	private String label;
	private WebView webview;
	private ImportExportConfig.Languages currentLanguage;
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide_detail);
		// Keeps 1 when the intent carries no page number.
		page = getIntent().getIntExtra(ImportExportConfig.EXTRA_PAGE_NUMBER, page);
		label = getResources().getString(
				R.string.import_failure_no_theme_file_link_name);
		setTitle(label);
		currentLanguage = ImportExportConfig.Languages.getDefualtLanguage();
		InputStream is = null;
		try {
			// Probe whether a localized guide page exists in the assets
			is = AppData.getInstance()
					.getAssets()
					.open(currentLanguage.getHtmlAssertPath(page));
		} catch (IOException e) {
			Log.v("LenovoThemeCenter", "Get the default html");
			// DEFAULT maps to "en", so a missing page such as "fr/fr_3.htm" is replaced by
			// "en/en_3.htm".
			currentLanguage = ImportExportConfig.Languages.DEFAULT;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		initWebView();
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.web_view);
		webview.loadUrl(currentLanguage.getHtmlPath(page));
		WebSettings settings = webview.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

}
