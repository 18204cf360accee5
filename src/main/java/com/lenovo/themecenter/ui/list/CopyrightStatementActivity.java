package com.lenovo.themecenter.ui.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toolbar;

import com.lenovo.themecenter.R;

public class CopyrightStatementActivity  extends Activity {
    
    private WebView mCopyrightStatementContent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: initToolbar and the WebView lookup below both search it by
        // id.
        setContentView(R.layout.copyrighrt_statement_activity);
        
        initToolbar();
        
        
        mCopyrightStatementContent = (WebView)findViewById(R.id.copyright_statement_textview);
        mCopyrightStatementContent.setVerticalScrollBarEnabled(false);
        // Renders the string resource as UTF-8 HTML with an empty base URL and an empty history
        // URL, so the content is loaded directly and nothing is fetched over the network.
        mCopyrightStatementContent.loadDataWithBaseURL("", 
                getString(R.string.copyright_statement_content), "text/html", "utf-8", "");
    }
    private void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The navigation click only finishes the activity, returning to whatever screen started
        // it.
        toolbar.setNavigationIcon(R.drawable.back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        toolbar.setTitle(R.string.copyright_statement);
      
        
    }
}
