/*
 * Downloads an update APK on a background thread, reports progress and outcome to a
 * caller-supplied Handler as numbered messages, then launches the system installer for the saved
 * file. createDownThread announces the start with message 1 and hands the URL held in
 * WebSubmitInterface.mUpdateUrl to FileDownloader. On completion it stores the saved path in
 * either Payment or RechargeActivity before sending message 18; on interruption it sends messages
 * 2 and 19. DownloadPauseMsg turns such an interruption status string into a localized toast and,
 * unless an update is required, calls a JavaScript callback in the given WebView.
 */
package com.lenovo.lsf.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.GetDownloadInfo;
import com.lenovo.lsf.download.callback.DownloadCallBack;
import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.Log;

import java.io.File;

/**
 * APK下载与安装处理类
 */
public class ApkDownload implements PayString{


	Context mContext;
	/**
	 * Must be non-null, since onFinish calls equals on it; any value other than "payment" routes
	 * the saved path to RechargeActivity.
	 */
	String mtypePay;

	public ApkDownload(Context context,String typePay) {
		mContext = context;
		mtypePay = typePay;
	}
	
	/**
	 * 开启下载线程
	 * 
	 * @param mHandler
	 *            接收下载状态消息的Handler
	 */
	public void createDownThread(final Handler mHandler) {
		new Thread() {
			public void run() {
				// Posting makes the start notice (what 1, arg1 11) go out on the Handler's own
				// thread before the download is requested.
				mHandler.post(new Runnable() {
					public void run() {
						mHandler.obtainMessage(1, 11, 0)
								.sendToTarget();
					}
				});

				Log.i("PAY_SDK", "开始下载====?");
				Log.i("PAY_SDK", "mUpdateUrl====?" + WebSubmitInterface.mUpdateUrl);
				FileDownloader mFileloader = new FileDownloader(mContext);
				Log.i("PAY_SDK", "mFileloader====?" + mFileloader);
				Log.i("PAY_SDK", "开始下载====?");
				// Results leave these callbacks only as Handler messages, so the receiving Handler
				// decides which thread acts on them.
				mFileloader.downloadTask(new DownloadCallBack() {
					public void onFinish(String saveAPKPath, String diaryPath) {
						Log.i("PAY_SDK", "文件正常下载完成"+saveAPKPath);
						Log.i("PAY_SDK", "mtypePay===>" + mtypePay);
						// Both the finish and the pause paths reset the same shared download state
						// (notStopTaskInfo true, downloadTaskInfo null) before notifying the
						// Handler.
						GetDownloadInfo.notStopTaskInfo = true;
						DownLoadTask.downloadTaskInfo = null;
						if (mtypePay.equals("payment")) {
							Payment.saveAPKLocalPath = saveAPKPath;
						} else {
							RechargeActivity.saveAPKLocalPath = saveAPKPath;
						}
						// Message 18 with obj Integer 0 signals success; the receiver reads the
						// path back from the static field set just above.
						mHandler.obtainMessage(18,Integer.valueOf(0)).sendToTarget();
						
					}

					public void onPauseFinish(String status) {
						// 文件下载被中断!!
						Log.i("PAY_SDK", "文件下载被中断!!" + status);
						DownLoadTask.downloadTaskInfo = null;
						GetDownloadInfo.notStopTaskInfo = true;
						// Two messages go out in order: 2 (arg1 11) for the interruption, then 19
						// carrying the raw status code, such as "DWN_008", for DownloadPauseMsg.
						mHandler.obtainMessage(2,11, 0).sendToTarget();
						mHandler.obtainMessage(19, status).sendToTarget();
					}
				}, WebSubmitInterface.mUpdateUrl);
			}
		}.start();
	}
	

	/**
	 * 安装APK软件
	 * 
	 */
	public void installApk(String apkPath, String broadtype,String diarysavePath) {
		Log.i("PAY_SDK", apkPath);
		ApkInstallReceiver.broadtype = broadtype;
		ApkInstallReceiver.filesavePath = apkPath;
		Log.i("PAY_SDK", "apkPath===>" + apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("apk_from", "com.lenovo.appstore");
		// The path is trimmed so stray whitespace does not end up in the file URI, and the
		// package-archive MIME type routes the view intent to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(apkPath.trim())), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/**
	 * 下载暂停时返回的暂停信息
	 * 
	 * @param msgobj
	 *            返回的信息对象
	 */
	public void DownloadPauseMsg(Object msgobj,String mCallbackMethod,String mNeedUpdate,WebView mWebView) {
		// Codes are matched exactly; an unrecognized non-null code falls through every branch and
		// shows nothing, while a null object gets the generic message.
		if (msgobj != null) {
			String msgreturn = msgobj.toString();
			Log.i("PAY_SDK", "msgreturn==========================>" + msgreturn);
			if (msgreturn.equals("DWN_011")) {
				// 下载的文件未找到
				showPauseMsg(mContext.getString(PaymentLink.dld_filenotfound()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_012")) {
				// 下载初始化连接、文件信息错误
				showPauseMsg(mContext.getString(PaymentLink.dld_downinitfaild()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_013")) {
				// 初始化下载的参数出错
				showPauseMsg(mContext.getString(PaymentLink.dld_downoverinitfaild()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_014")) {
				// 读写文件权限设置错误
				showPauseMsg(mContext.getString(PaymentLink.dld_downoverpowererr()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_015")) {
				// 下载的数据与指定的文件不符
				showPauseMsg(mContext.getString(PaymentLink.dld_downoverdatafaild()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_006")) {
				// 设备空间不足
				showPauseMsg(mContext.getString(PaymentLink.dld_devicenotenough()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_007")) {
				// 下载被停止
				showPauseMsg(mContext.getString(PaymentLink.dld_stopdown()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_008")) {
				// 网络断开
				showPauseMsg(mContext.getString(PaymentLink.dld_networkerror()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_009")) {
				// 文件读写错误
				showPauseMsg(mContext.getString(PaymentLink.dld_ioerror()),mCallbackMethod,mNeedUpdate,mWebView);
			} else if (msgreturn.equals("DWN_010")) {
				// 其他运行时错误
				showPauseMsg(mContext.getString(PaymentLink.dld_runtimeerror()),mCallbackMethod,mNeedUpdate,mWebView);
			}else if (msgreturn.equals("DWN_0041")) {
				// 暂停下载
				showPauseMsg(mContext.getString(PaymentLink.dld_stopdowngoon()),mCallbackMethod,mNeedUpdate,mWebView);
			} 
		} else {
			// 没有中断信息时显示通用提示
			showPauseMsg("文件下载中断,请稍后再试",mCallbackMethod,mNeedUpdate,mWebView);
		}

	}
	
	/**
	 * 显示中断提示，不需要更新时回调页面的JS方法
	 */
	private void showPauseMsg(String msginfo,String mCallbackMethod,String mNeedUpdate,WebView mWebView){
		// Always toasts. The JavaScript callback runs only when mNeedUpdate is not "Y", with
		// mNeedUpdate inserted unquoted as the argument; for example, method onPause and flag N
		// give javascript:onPause(N).
		Toast.makeText(mContext, msginfo, Toast.LENGTH_SHORT).show();
		if(!"Y".equals(mNeedUpdate)){
			mWebView.loadUrl("javascript:" + mCallbackMethod + "(" + mNeedUpdate + ")");
		}		
	}


}
