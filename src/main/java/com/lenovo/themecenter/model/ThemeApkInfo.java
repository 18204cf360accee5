/*
 * Wraps an installed theme APK. The constructor resolves the activity in the given package that
 * handles ThemeCenterAction, keeps its package name and APK file, and runs parsePackage. The
 * getters read category, author, description, thumbnail and preview arrays from mThemeResources
 * using the ids in the m...ResId fields, and version data from PackageManager. Only getResources
 * loads the resources lazily; the other getters read mThemeResources directly.
 */
package com.lenovo.themecenter.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ThemeApkInfo {
	private static final String TAG = "ThemeApkInfo";
	
	
	
	
	/**
	 * Resource ids inside the theme package, used with mThemeResources for the component text,
	 * author, description, thumbnail drawable, and the preview and preview-thumb arrays.
	 */
	private int mComponentResId;

	private int mAuthorResId;

	private int mDescriptionResId;

	private int mThumbnailResId;

	private int mPreviewResId;
	private int mPreviewThumbResId;

	public static final String ATTR_CATEGORY = "component";

	public static final String ATTR_AUTHOR = "author";

	public static final String ATTR_DESCRIPTION = "description";

	public static final String ATTR_THUMBNAIL = "thumbnail";

	public static final String ATTR_LABEL = "label";

	public static final String ATTR_VERSION_CODE = "versioncode";

	public static final String ATTR_PREVIEW = "preview";

	public static final String ATTR_PREVIEWTHUMB = "previewthumb";
	
	public static final String ATTR_PACKAGENAME = "packagename";
	
	public static final String ThemeCenterAction = "android.intent.action.LenovoThemeCenter";

	
	
	private Resources mThemeResources = null;

	private PackageManager pm ;
	
	private Context mContext;


	private ActivityInfo actinfo ;
	
	private File mFile;
	
	private String mPackageName;

	public ThemeApkInfo(Context ctx, String packetName) {
		mContext = ctx;
		pm = ctx.getPackageManager();
		Intent  themecenterIntent = new Intent(ThemeCenterAction);
		themecenterIntent.setPackage(packetName);
        // GET_META_DATA asks for the activity's meta-data; when no activity matches, actinfo,
        // mPackageName and mFile stay null.
        ResolveInfo info = pm.resolveActivity(themecenterIntent, PackageManager.GET_META_DATA);

        if(info != null){
        	actinfo = info.activityInfo;
            mPackageName = actinfo.packageName;
    		mFile = new File(actinfo.applicationInfo.sourceDir);
    		try {
    			parsePackage();
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
	}

	/**
	 * Needs both loaded resources and an APK file that is still on disk.
	 */
	public boolean checkIfPackageOK() {
		return mThemeResources != null && mFile.exists();
	}

	public int getThemeType() {
		return 0;
	}

	private void parsePackageRes() {
		try {
			parsePackage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the resources on first use; returns null if parsing does not provide them.
	 */
	public Resources getResources() {
		if (mThemeResources == null) {
			parsePackageRes();
		}
		return mThemeResources;
	}
	
	public AssetManager getAssetsManager() {
		return mThemeResources.getAssets();
	}

	public ActivityInfo getActivityInfo() {
		return actinfo;
	}

	public String getAppPackageName() {
		return mPackageName;
	}

	public Drawable getThumbnail() {
		// A sample size of 1 decodes at full resolution.
		return  decodeSampledDrawableFromResource(mThemeResources, mThumbnailResId, 1);
	}

	private Drawable decodeSampledDrawableFromResource(Resources res, int resId, int size) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
	    BitmapFactory.decodeResource(res, resId, options);

	    // Set inSampleSize
	    options.inSampleSize = size;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // RGB_565 uses two bytes per pixel instead of four and drops transparency.
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    InputStream is = res.openRawResource(resId);

	    return new BitmapDrawable(mThemeResources,BitmapFactory.decodeStream(is, null, options));
	}

	public Bitmap getThumbnailBitmap() {
		Bitmap b = null;
		Drawable d = mThemeResources.getDrawable(mThumbnailResId);
		if (d != null)
			b = BitmapUtils.drawableToBitmap(d);
		return b;
	}

	public int getPreviewCnt() {
		return mThemeResources.getIntArray(mPreviewResId).length;
	}

	public ArrayList<Integer> getPreviewDrawabeIds() {
		Log.d(TAG, "getPreviewDrawabeIds~~");
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Entries with no value are stored as 0 so indexes stay aligned with the array; the
		// TypedArray is recycled once read.
		TypedArray ta = mThemeResources.obtainTypedArray(mPreviewResId);
		for(int i = 0, count = ta.length(); i < count; i++){
			TypedValue value = ta.peekValue(i);
			ids.add(value != null? value.resourceId :  0);
		}
		ta.recycle();
		return ids;
	}
	
	public ArrayList<Integer> getPreviewThumbDrawabeIds() {
		Log.d(TAG, "getPreviewThumbDrawabeIds~~");
		ArrayList<Integer> thumbIds;
		// A non-positive id means the package has no preview thumbnails, which is reported as null
		// rather than as an empty list.
		if (mPreviewThumbResId <=0 ) {
			thumbIds = null;
		} else {
			TypedArray ta = mThemeResources.obtainTypedArray(mPreviewThumbResId);
			int count = ta.length();
			thumbIds = new ArrayList<Integer>(count);
			for(int i = 0; i < count; i++){
				TypedValue value = ta.peekValue(i);
				thumbIds.add(value != null? value.resourceId :  0);
			}
			ta.recycle();
		}
		return thumbIds;
	}

	private void parsePackage() throws XmlPullParserException, IOException {
		
	}

	/**
	 * versionName of the installed package, or "0" when there is no package manager or the package
	 * is no longer installed; getResourceVersionCode does the same with versionCode.
	 */
	public String getResourceVersion() {
		String resVer = "0";
		if (pm != null) {
			PackageInfo pInfo;
			try {
				pInfo = pm.getPackageInfo(getAppPackageName(), 0);
				if (pInfo != null) {
					resVer = pInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return resVer;
	}

	public String getResourceVersionCode() {
		String resVer = "0";
		if (pm != null) {
			PackageInfo pInfo;
			try {
				pInfo = pm.getPackageInfo(getAppPackageName(), 0);
				if (pInfo != null) {
					resVer = String.valueOf(pInfo.versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return resVer;
	}

	/**
	 * Packages listed in Utils.CLASSIC_MAP for this category get built-in names: the APK label if
	 * the package is also the classic themesuite, a classic default string for launcher, and the
	 * generic default otherwise. All other packages use their own application label.
	 */
	public String getResourceName() {
		String resName = null;
		
		if (Utils.isMapContains(Utils.CLASSIC_MAP, getResourceCategory(), mPackageName)) {
			if(Utils.isMapContains(Utils.CLASSIC_MAP, "themesuite", mPackageName)) {
				resName = mThemeResources.getText(actinfo.applicationInfo.labelRes).toString();
			} else if (getResourceCategory().equals("launcher")) {
				resName = mContext.getResources().getString(R.string.default_package_classic);
			} else {
				resName = mContext.getResources().getString(R.string.default_package);
			}
		} else {
			resName = mThemeResources.getText(actinfo.applicationInfo.labelRes).toString();
		}
		
		return resName;
	}

	public String getResourceCategory() {
		return mThemeResources.getText(mComponentResId).toString();
	}

	/**
	 * For APK themes, the package name serves as the resource id.
	 */
	public String getResourceId() {
		return getAppPackageName();
	}

	public String getResourceDeveloper() {
		return mThemeResources.getText(mAuthorResId).toString();
	}

	public String getResourceOriginate() {
		return new String("Lenovo");
	}

	public String getResourceDescription() {
		return mThemeResources.getText(mDescriptionResId).toString();
	}

	/**
	 * Readable size of the APK file, formatted by FileStr.
	 */
	public String getResourceSize() {
		return FileStr.getFileSizeStr(mContext, mFile.length());
	}

}
