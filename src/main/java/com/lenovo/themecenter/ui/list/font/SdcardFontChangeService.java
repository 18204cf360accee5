/*
 * Applies a font file chosen from external storage as the system font, or restores the default
 * font when given the path "-1". startChanging stores the path, name and callback in fields, then
 * runs doStart on a new thread. doStart creates a temp directory, removes old TTF files from
 * /data/local, copies the font through the temp directory into /data/local, writes that path into
 * the global Configuration, and deletes the temp copy. Every outcome is reported through
 * IDoApplyCallback.
 */
package com.lenovo.themecenter.ui.list.font;

import android.annotation.SuppressLint;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lenovo.themecenter.model.base.IDoApplyCallback;
import com.lenovo.themecenter.model.reflect.ConfigurationEx;
import com.lenovo.themecenter.model.reflect.HOOK_FONTTHEMEMANAGER_ConfigurationEx;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.RootExecUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 更换字体服务
 *
 */
public class SdcardFontChangeService{
	
	private static final String TAG = "SdcardFontChangeService";
	
	/**
	 * A null context makes startChanging return without starting work or calling the callback.
	 */
	private Context mContext;
	private String mFontPath;
	private String mFontName;
	private IDoApplyCallback mCallback;
	
	public static final int CHANGE_ALL_FONT = 0;
	public static final int CHANGE_MAIN_FONT = 1;
	
	/**
	 * With CHANGE_MAIN_FONT, only fontPath is written, and titleFontPath is left unchanged; with
	 * CHANGE_ALL_FONT, both are set when the device supports multiple fonts.
	 */
	private int mFontChangeStyle = CHANGE_ALL_FONT;

	public SdcardFontChangeService(Context context){
		mContext = context;
	}
	
	public SdcardFontChangeService(Context context , int fontChangeStyle){
		mContext = context;
		mFontChangeStyle = fontChangeStyle;
	}
	
	public void startChanging(final String fontPath , String fontName , IDoApplyCallback callback){
		if(mContext == null){
			Log.d(TAG, "startSdcardFontChanging, mContext == null,return!");
			return;
		}else{
			Log.d(TAG, "startChanging, fontPath = :"+fontPath+", fontName = :"+fontName);
		}
		
		// These fields are read later on the worker thread by the path helpers and by changeFont,
		// so they must be set before the thread starts.
		mCallback = callback;
		this.mFontPath = fontPath;
		this.mFontName = fontName;
		//start move to Thread
		new Thread(){
			public void run() {
				doStart(fontPath);
			}
		}.start();
		
	}

	/**
	 * A null path fails at once. The sentinel "-1" waits 200 ms and resets the font. Otherwise,
	 * the copy steps run in order, and any exception they throw deletes the temp copy and reports
	 * applyFailed.
	 */
	private void doStart(String path){
		Log.d(TAG, "doStart~~");
		try{
			if(path == null){
				if(mCallback != null){
					mCallback.applyFailed();
				}
			}else if(path.equals("-1")){//还原到系统字体
				Thread.sleep(200);
				resetDefaultFont();
			}else{
				//先创建tmp目录
				createTmpDir();
				// This must run before the copy, or the wildcard removal would also delete the
				// font just placed in /data/local.
				clearUselessFiles();
				copyFilesToLocalDir();
				changeFont();
				delTmpFiles();
			}
		}catch(Exception e){
			delTmpFiles();
			Log.e(TAG, "e :: " + e.getMessage());
			if(mCallback != null){
				mCallback.applyFailed();
			}
		}
	}
	
	//清理localDir里面多以ttf | TTF结尾的文件,保证改字后没有其他无用文件存在
	private void clearUselessFiles(){
		Log.d(TAG, "clearUselessFiles");
		// Unquoted, so that the shell expands the wildcards; FontUtils.delFile quotes its path.
		RootExecUtils.executeCommand(mContext, "rm /data/local/*.TTF\n");
		RootExecUtils.executeCommand(mContext, "rm /data/local/*.ttf\n");
	}

	/**
	 * 将字体从sdcard拷到tmp，tmp拷到/data/local/
	 * @throws Exception
	 */
	private void copyFilesToLocalDir() throws Exception{ // 复制文件
		Log.d(TAG, "copyFilesToLocalDir start");
		try {    
			// The bytes are first copied in 1024-byte chunks to the temp directory, and
			// FontUtils.copyFile then moves that temp copy into /data/local.
			File oldfile = new File(mFontPath);    
			FileInputStream fin = new FileInputStream(oldfile);    
			FileOutputStream fout = new FileOutputStream(getTmpFilePath());    
			if(fin == null || fout == null){
				Log.d(TAG, "stream is null");
				return ;
			}
			byte[] buffer = new byte[1024];    
			int byteread = 0; //读取的字节数    
			while ((byteread = fin.read(buffer)) != -1) {    
				fout.write(buffer, 0, byteread);    
			}    
			fin.close();
			fout.close();
			
			FontUtils.copyFile(mContext, getTmpFilePath(), getDesFilePath());
		} catch (FileNotFoundException e) {    
			Log.d(TAG, "FileNotFoundException~");
			// The exception is rethrown so that doStart cleans up and reports applyFailed.
			throw e;
		}
		Log.d(TAG, "copyFilesToLocalDir end");
	}
	
	@SuppressLint("NewApi")
	private void createTmpDir(){
		try{
			// A failure here only reports applyFailed; doStart still goes on to the copy step.
			File filedir= new File(FontUtils.getTEMP_PATH(mContext));
			if((filedir!= null) && (!filedir.exists())){
				filedir.mkdir();
				filedir.setWritable(true, true);
			}
		}catch(Exception e){
			Log.d(TAG, "createTmpDir fail");
			if(mCallback != null){
				mCallback.applyFailed();
			}
		}
	}

	private void changeFont(){
		String srcFile = getDesFilePath();
		Log.d(TAG, "changeFont");
		try {
			IActivityManager am = ActivityManagerNative.getDefault();
			Configuration config = am.getConfiguration();
			ConfigurationEx configEx = new ConfigurationEx();
			configEx.setRealObject(config);
			
			// Some builds expose fontPath directly on Configuration; others keep it in an object
			// reached through getHook_fontThemeManager, so the path is written there instead.
			if(configEx.hasField("fontPath")){
				configEx.setConstString("fontPath", srcFile);
				//多字体字体联动
				if(AdapterUtils.isMultipleFontSupport(mContext) && 
						mFontChangeStyle == CHANGE_ALL_FONT){
					configEx.setConstString("titleFontPath", srcFile);
				}

				if(mCallback != null){
					mCallback.applySuccess();
				}

				// Both branches change fields reachable from config, so pushing config persists
				// the new font either way.
				am.updatePersistentConfiguration(config);
			}else{
				Object hook = configEx.getHook_fontThemeManager();
				HOOK_FONTTHEMEMANAGER_ConfigurationEx hookEx = new HOOK_FONTTHEMEMANAGER_ConfigurationEx();
				hookEx.setRealObject(hook);
				hookEx.set_fontPath(srcFile);
				//多字体字体联动
				if(AdapterUtils.isMultipleFontSupport(mContext) && 
						mFontChangeStyle == CHANGE_ALL_FONT){
					hookEx.set_titleFontPath(srcFile);
				}

				if(mCallback != null){
					mCallback.applySuccess();
				}

				am.updatePersistentConfiguration(config);
			}
		} catch (Exception e) {
			Log.d(TAG, "changeFontConfiguration, exception :" + e);
			e.printStackTrace();
			if(mCallback != null){
				mCallback.applyFailed();
			}
		}

	}
	
	/**
	 * Empty strings are written into fontPath and, under the same multi-font rule as changeFont,
	 * into titleFontPath.
	 */
	private void resetDefaultFont(){
		try {
			IActivityManager am = ActivityManagerNative.getDefault();
			Configuration config = am.getConfiguration();
			ConfigurationEx configEx = new ConfigurationEx();
			configEx.setRealObject(config);
			configEx.setConstString("fontPath", "");
			//多字体字体联动
			if(AdapterUtils.isMultipleFontSupport(mContext) && 
					mFontChangeStyle == CHANGE_ALL_FONT){
				configEx.setConstString("titleFontPath", "");
			}

			if(mCallback != null){
				mCallback.applySuccess();
			}

			am.updatePersistentConfiguration(config);
		} catch (Exception e) {
			Log.d(TAG, "changeFontConfiguration, exception :" + e);
			e.printStackTrace();
			if(mCallback != null){
				mCallback.applyFailed();
			}
		}
	}
	
	/**
	 * Only the last path segment is kept: "/sdcard/Fonts/abc.ttf" gives "abc.ttf".
	 */
	private String getFileName(){
		return new File(mFontPath).getName();
	}
	
	private String getTmpFilePath(){
		// The temp directory path and the file name are joined with no separator added.
		return FontUtils.getTEMP_PATH(mContext) + getFileName();
	}
	
	private String getDesFilePath(){
		return "/data/local/" + getFileName();
	}
	
	/**
	 * 删除临时的文件
	 */
	private void delTmpFiles(){
		delFile(getTmpFilePath());
	}
	
	private void delFile(String filePath){
		try {
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "del file failed :"+e.toString());
		}
	}
	
}
