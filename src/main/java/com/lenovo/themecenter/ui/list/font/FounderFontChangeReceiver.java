/*
 * Handles two broadcast actions: the font-use action applies a font after checking its signature,
 * and the reset action only logs. For font use, onReceive reads the font name, file name and
 * directory from the intent extras. A worker thread then copies the font and its matching
 * signature file into /data/local and checks the font with a public key read from a certificate in
 * the app's assets. The thread posts a success or failure message to mHandler, which broadcasts
 * the result with the font name and removes the copies that are no longer needed. Request state is
 * kept in instance fields shared by onReceive, the worker thread and the handler, so all paths are
 * set before the thread starts.
 */
package com.lenovo.themecenter.ui.list.font;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.ThemeChangeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class FounderFontChangeReceiver extends BroadcastReceiver{
	private static final String ACTION_FOUNDER_FONT_USE = "com.founderfont.market_fontUse";
	private static final String ACTION_FOUNDER_FONT_RESET = "com.lenovo.founderfont.reset";
	private static final String TAG = "FounderFontChangeReceiver";
	private static final boolean DBG = true;
	private ThemeChangeService mChangeService = ThemeChangeService.getInstance();
	private Context mContext;

	//变量
	private String strFontName = null;
	private String strFileName = null;
	private String strFontPath = null;
	private String strSignName = null;
	private String strFontSignPath = null;
	Signature sign = null;
	PublicKey publicKey = null;

	private static final String FONT_CERT_NAME = "founder.crt";
	private static final int MSG_FONT_CHECK_SUCCESS = 0;
	private static final int MSG_FONT_CHECK_FAILED = 1;
	private static final String FONT_SUFFIX = ".ttf";
	private static final String SIGN_SUFFIX = ".sign";

	/**
	 * Receives the outcome that verifyFontFile posts from the worker thread. A success message
	 * still goes through changeFont's own existence check before true is broadcast. A failure
	 * message broadcasts false and deletes both local copies.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_FONT_CHECK_SUCCESS:
				changeFont();
				break;
			case MSG_FONT_CHECK_FAILED:
				sendChangeFontResult(strFontName, false);
				delLocalFiles();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			mContext = context;
			//获取动作，判断是进行字体切换还是字体恢复
			String action = intent.getAction();
			if(DBG){
				Log.d(TAG, "received : " + action);
			}
			if(action != null && action.equals(ACTION_FOUNDER_FONT_USE)){
				Bundle bundleFontUse = intent.getExtras();
				if(bundleFontUse!= null){
					if(DBG){
						Log.d(TAG, "bundleFontUse="+bundleFontUse.toString());
					}
					strFontName = bundleFontUse.getString("fontName", null);
					strFileName = bundleFontUse.getString("fontFileName", null);
					strFontPath = bundleFontUse.getString("fontPath", null);
					// Rejects empty names, "." and "..", and names containing a separator, so
					// getDesFontFilePath and getDesSignFilePath always point directly inside
					// /data/local. A null name passes this check.
					if(strFileName != null && !isPlainFileName(strFileName)){
						Log.e(TAG, "invalid fontFileName : " + strFileName);
						sendChangeFontResult(strFontName, false);
						return;
					}
					// FONT_SUFFIX is used as a regular expression, so its "." matches any
					// character and every match is replaced; for example, "abc.ttf" becomes
					// "abc.sign". The signature path is built from the directory value before
					// strFontPath is rewritten below.
					strFontSignPath = strFontPath + "/" + strFileName.replaceAll(FONT_SUFFIX, SIGN_SUFFIX);
					strSignName = strFileName.replaceAll(FONT_SUFFIX, SIGN_SUFFIX);
					//更换字体文件完整路径
					strFontPath = strFontPath + "/" + strFileName;
					if(DBG){
						Log.d(TAG, "strFontName="+strFontName+";strFileName="+strFileName+";strFontPath="+strFontPath+";strFontSignPath="+strFontSignPath);
					}

					// The steps run off the receiver's thread in a fixed order: load the key, copy
					// both files, then verify the local copies. If getInstance throws, the thread
					// only logs, so no handler message and no result broadcast follow.
					new Thread(){
						public void run() {
							try {
								sign = Signature.getInstance("SHA1WithRSA");
								publicKey = getPublicKey(); //得到公钥
								copyFileToLocal();			  //拷贝文件到/data/local
								//校验字体
								verifyFontFile(getDesFontFilePath(), getDesSignFilePath());
							} catch (NoSuchAlgorithmException e) {
								Log.e(TAG, e.toString());
							}
						}
					}.start();
				}
			}else if(action != null && action.equals(ACTION_FOUNDER_FONT_RESET)){
				resetFont();
			}
		}
	}

	/**
	 * The final getName comparison rejects any name that File would shorten to a different last
	 * segment.
	 */
	private static boolean isPlainFileName(String name){
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	private String getDesFontFilePath(){
		return "/data/local/" + strFileName;
	}

	private String getDesSignFilePath(){
		return "/data/local/" + strSignName;
	}

	//拷贝文件到/data/local/目录
	private void copyFileToLocal(){
		if(DBG){
			Log.d(TAG, "copy font file to local.");
		}
		FontUtils.copyFile(mContext, strFontPath, getDesFontFilePath());

		if(DBG){
			Log.d(TAG, "copy sign file to local.");
		}
		FontUtils.copyFile(mContext, strFontSignPath, getDesSignFilePath());
	}

	/**
	 * Deletes only when the file exists. The deletion goes through FontUtils, and any exception is
	 * logged rather than passed to the caller.
	 */
	private void delFile(String filePath){
		try {
			File file = new File(filePath);
			if(file.exists()){
				FontUtils.delFile(mContext, filePath);
				if(DBG){
					Log.d(TAG, "del file filePath=" + filePath);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "del file failed :"+e.toString());
		}
	}

	/**
	 * 删除本地不用的文件
	 */
	private void delLocalFiles(){
		delFile(getDesFontFilePath());
		delFile(getDesSignFilePath());
	}

	/**
	 * 更换字体
	 */
	private void changeFont(){
		if(DBG){
			Log.d(TAG, "changeFont.");
		}
		File desFile = new File(getDesFontFilePath());
		if(mChangeService != null && desFile.exists()){
			if(DBG){
				Log.d(TAG, "change font ok.");
			}
			sendChangeFontResult(strFontName, true);
			delFile(getDesSignFilePath());
		}else{
			if(DBG){
				Log.d(TAG, "change font error.");
			}
			sendChangeFontResult(strFontName, false);
			delLocalFiles();

		}
	}

	/**
	 * 恢复默认字体
	 */
	private void resetFont(){
		if(DBG){
			Log.d(TAG, "reset font ~");
		}
	}

	/**
	 * 从assets中得到公钥
	 */
	private PublicKey getPublicKey(){
		PublicKey pKeyRet = null;
		try {
			CertificateFactory certFac = CertificateFactory.getInstance("X.509");
			Certificate cert = certFac.generateCertificate(getFromAssets(FONT_CERT_NAME));
			pKeyRet = cert.getPublicKey();
		} catch (CertificateException e) {
			Log.e(TAG, e.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return pKeyRet;
	}

	/**
	 * 校验字体
	 * @param strFontPath 更换字体完整路径
	 * @param strSignPath 签名文件完整路径
	 */
	private void verifyFontFile(String strFontPath, String strSignPath){
		File fontFile = new File(strFontPath);
		File signFile = new File(strSignPath);
		// The message starts out as a failure, so a caught exception or a missing file still posts
		// MSG_FONT_CHECK_FAILED.
		Message message = new Message();
		message.what = MSG_FONT_CHECK_FAILED;
		if(!fontFile.exists() || !signFile.exists()){
			mHandler.sendMessage(message);
			if(DBG){
				Log.d(TAG, "fontFile or signFile not exists.");
			}
		}else{
			FileInputStream inputFont = null;
			FileInputStream inputSign = null;
			try {
				inputFont = new FileInputStream(fontFile);
				// The signed data is a 100 KB buffer: the first 50 KB of the file followed by its
				// last 50 KB. For a 120 KB file, bytes 0–51199 go first, and the second read
				// starts at 122880 − 51200 = 71680. The whole buffer is always passed to update,
				// so any bytes left unread stay zero.
				int nFontLen = 50*1024;
				byte[] fontData = new byte[2*nFontLen];
				inputFont.read(fontData,0,nFontLen);
				//校验签名取前 50k数据 后50k数据
				inputFont.getChannel().position(Math.max(0, fontFile.length() - nFontLen));
				inputFont.read(fontData,nFontLen,nFontLen);

				inputSign = new FileInputStream(signFile);
				// The whole signature file is read into a buffer of its own length.
				int nSignLen = (int)signFile.length();
				byte[] fontSign = new byte[nSignLen];
				inputSign.read(fontSign,0,nSignLen);
				inputFont.close();
				inputSign.close();

				sign.initVerify(publicKey);
				sign.update(fontData);
				if (sign.verify(fontSign)) {
					if(DBG){
						Log.d(TAG, "font verify ok.");
					}
					message.what = MSG_FONT_CHECK_SUCCESS;
				}else{
					if(DBG){
						Log.d(TAG, "font verify error.");
					}
					message.what = MSG_FONT_CHECK_FAILED;
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			} catch (InvalidKeyException e) {
				Log.e(TAG, e.toString());
			} catch (SignatureException e) {
				Log.e(TAG, e.toString());
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Every outcome is reported through this broadcast: the boolean result plus the font name from
	 * the request, which may be null.
	 */
	private void sendChangeFontResult(String fontName, boolean result){
		Intent i = new Intent("com.lenovo.founderfont.change");
		i.putExtra("com.lenovo.founderfont.change_result", result);
		i.putExtra("fontName", fontName);
		mContext.sendBroadcast(i);
	}

	/**
	 * Returns null and prints the stack trace if the asset cannot be opened.
	 */
	public InputStream getFromAssets(String fileName){
		  InputStream is=null;
		  try
		  {

		   is=mContext.getResources().getAssets().open(fileName);
		  }
		  catch(Exception e)
		  {
		   e.printStackTrace();
		  }
		 return is;
	 }
}
