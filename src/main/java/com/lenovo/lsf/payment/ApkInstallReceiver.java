/*
 * Listens for package-installed broadcasts and raises the shared ISINSTALLNEWAPK flag when the
 * installed package matches mPackageName, which other code must set beforehand. A match also sets
 * LsfTradeService's retry count to 10. All state lives in static fields, so it is visible without
 * a receiver instance.
 */
package com.lenovo.lsf.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.trade.LsfTradeService;

/**
 * APK安装完成后接收广播消息处理
 */
public class ApkInstallReceiver extends BroadcastReceiver{
	public static String broadtype = null;			//广播接收类型

	public static boolean ISINSTALLNEWAPK = false;  //是否安装了最新的APK包
	public static String mPackageName = null;  		//获取APK包的包名  
	public static String filesavePath = null;  		//获取APK包文件保存的完整路径 
	public static String diarysavePath = null;  		//获取APK包文件的同名的diary文件保存的完整路径 
	
	//是否安装了新的APK包
	public static boolean isISINSTALLNEWAPK(){
		return ISINSTALLNEWAPK;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ApkInstallReceiver","============onReceive");
		// Only ACTION_PACKAGE_ADDED is handled. Its data string looks like package:com.a.b, and
		// substring(8) drops the 8-character prefix to give com.a.b.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 去掉 "package:" 前缀
			String packageName = intent.getDataString().toString().substring(8);
			//判断是否安装了新的APK包
			if(mPackageName != null){
				boolean ckpackage = packageName.trim().equals(mPackageName.trim());
				if(ckpackage){
					ISINSTALLNEWAPK = true;
					LsfTradeService.setRetryConnTimes(10);
					Log.i("ApkInstallReceiver","=====INSTALLNEWAPK=====");
				}
			}
		}
		
	}
}
