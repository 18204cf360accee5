/*
 * Applies a font taken from another installed package. startChanging stores the package manager,
 * package name and callback, reports changing, and runs doStart on a new thread. doStart loads
 * that package's resources into mRes, copies its first .ttf asset into a temp folder and on to
 * /data/local, reports success with the font path, then deletes the temp copy. The helpers read
 * these shared fields, so they depend on startChanging and doStart having set them first; failures
 * are reported through the callback's changedFail.
 */
package com.lenovo.themecenter.ui.list.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.lenovo.themecenter.ThemeChangeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontChangeService {
	private static final String THEME_PACKAGE_NAME = "theme_packagename";
	private static final String TAG = "FontChangeService";
	
	private boolean isSdcardFont =false;
	private Context mContext;
	private String fontPath;
	private String mPkgName;

	private Resources mRes;
	private ThemeChangeService.StateCallback mCallback;
	private String fontName;
	private PackageManager mPm;

	public FontChangeService(Context context) {
		mContext = context;
	}
	
	public void startChanging(final String packagename, ThemeChangeService.StateCallbackImpl stateCallbackImpl) {
		if (mContext == null) {
			Log.d(TAG, "startChanging, mContext == null,return!");
			return;
		}
		
		Log.d(TAG, "startChanging, packagename = :"
				+ packagename);
		mPm = mContext.getPackageManager();
		mPkgName = packagename;
		mCallback = stateCallbackImpl;
		if (stateCallbackImpl != null) {
			stateCallbackImpl.changing(mContext, packagename);
		}
		// The rest of the work, including the later callbacks, runs on this worker thread rather
		// than the caller's.
		new Thread() {
			@Override
			public void run() {
				doStart(packagename);
			}
		}.start();
	}

	private void doStart(String packagename) {
		Log.d(TAG, "doStart~~");
		if (packagename != null) {
			String resPkgName = packagename;
			try {
				mRes = getPackageThemeResources(resPkgName);
				// A null result means no package manager was set; this falls through to
				// changedFail below.
				if(mRes != null){
					// The copy must come first, because changeFont only reports success when the
					// destination file exists; delTmpFiles removes only the temp copy, not the
					// destination.
					copyAllAssetFilesToLocalDir();
					changeFont();
					delTmpFiles();
					return;
				}
			} catch (Exception e) {
				// On any exception the temp copy is removed, and execution then falls through to
				// report failure.
				delTmpFiles();
				Log.e(TAG, "e :: " + e.getMessage());
			}
		}
		if (mCallback != null) {
			mCallback.changedFail(mContext, packagename);
		}
	}

	private Resources getPackageThemeResources(String packageName)
			throws PackageManager.NameNotFoundException {
		if (mPm != null) {
			return mPm.getResourcesForApplication(packageName);
		}
		return null;
	}

	private void copyAllAssetFilesToLocalDir() throws Exception {
		Log.d(TAG, "copyAllAssetFilesToLocalDir start");
		createTmpDir();
		copyFileFromAsset(getFileName(), getTmpFilePath());
		Log.d(TAG, "copyAllAssetFilesToLocalDir end");
	}

	@SuppressLint("NewApi")
	private void createTmpDir() {
		try {
			File filedir = new File(FontUtils.getTEMP_PATH(mContext));
			if (filedir != null && !filedir.exists()) {
				filedir.mkdir();
				// The true owner-only flag keeps the directory writable by this app alone.
				filedir.setWritable(true, true);
			}
		} catch (Exception e) {
			Log.d(TAG, "createTmpDir fail");
			if (mCallback != null) {
				mCallback.changedFail(mContext, mPkgName);
			}
		}

	}

	private void copyFileFromAsset(String srcfilename, String desPath)
			throws Exception {
		int byteread = 0;
		InputStream inStream = getPackageAssetResFileStream(srcfilename);
		FileOutputStream fs = new FileOutputStream(desPath);

		// Copies the stream in 1024-byte chunks until read returns -1, then passes the finished
		// temp file to FontUtils.copyFile.
		if (inStream != null && fs != null) {
			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
            // The copy to the destination is always made, so an existing same-named font is
            // replaced.
            Log.d(TAG,"sssssssssssss");
            FontUtils.copyFile(mContext, getTmpFilePath(), getDesFilePath());
		} else {
			Log.d(TAG, "stream is null");
		}

	}

	private InputStream getPackageAssetResFileStream(String fileName)
			throws IOException {
		if (mRes != null) {
			AssetManager am = mRes.getAssets();
			return am.open(fileName);
		}
		return null;
	}

	private String getFileName() {
		try {
			if (mRes != null) {
				AssetManager am = mRes.getAssets();
				// The asset root is listed, and the first name that contains ".ttf" or ".TTF" is
				// used; a mixed-case name such as "a.Ttf" is not matched.
				String[] strings = am.list("");
				for (String s : strings) {
					if (s.indexOf(".ttf") != -1 || s.indexOf(".TTF") != -1) {
						Log.d(TAG, "s :: " + s);
						return s;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "fail :" + e.getMessage());
		}
		// Reached when no name matched or listing threw; failure is reported here and null is
		// returned.
		if (mCallback != null) {
			mCallback.changedFail(mContext, mPkgName);
		}
		return null;
	}

	private String getTmpFilePath() {
		// Each call runs getFileName again, which re-lists the assets; the name is appended to the
		// temp path directly, with no separator added.
		return FontUtils.getTEMP_PATH(mContext) + getFileName();
	}

	private String getDesFilePath() {
		// Example: an asset named "xyz.ttf" gives "/data/local/xyz.ttf".
		return "/data/local/" + getFileName();

	}

	private void delTmpFiles() {
		delFile(getTmpFilePath());
	}

	private void delFile(String filepath) {
		try {
			File delFile = new File(filepath);
			if (delFile.exists()) {
				delFile.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "del file failed :" + e.toString());
		}
	}

	private void changeFont() {
		String srcFile = getDesFilePath();
		
		File srcf = new File(srcFile);
		// When the destination file is missing, neither success nor failure is reported from here.
		if (srcf.exists()) {
			Log.d(TAG, "changeFont");
			if (mCallback != null) {
				mCallback.changedSuccess(mContext, mPkgName,
						"font");
                // when use default font,the fontPath should be "" to let UI use system font.
                // "com.lenovo.font.theme.lenovodefault" is default font package name
                if (mPkgName.equals("com.lenovo.font.theme.lenovodefault")) {
                    Log.d(TAG, "use default font, mPkgName="
                            + mPkgName);
                    mCallback.updateFontScale(mContext, "");
                } else {
                    mCallback.updateFontScale(mContext, srcFile);
                }
			}
		}
	}

}
