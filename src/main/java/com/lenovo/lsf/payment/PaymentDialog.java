/*
 * Builds the dialogs the payment screens show and reports user choices through
 * PaymentDialogCallback as a string code plus a flag. The two-button alert reports "0"/true for
 * the positive button and "1"/false for the neutral one. The progress dialog reports "3"/true when
 * cancelled. The plain Dialog just shows a message in a layout resolved through PaymentLink.
 * Callers must show each returned dialog themselves.
 */
package com.lenovo.lsf.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;

public class PaymentDialog {
	public PaymentDialog mPaymentDialog;
	Context mContext;
	
	
	private String TAG = "PAY_SDK";
	
	public PaymentDialog(Context contenxt){
		mContext = contenxt;
	}
	
	public AlertDialog createDialog(String dialogmsg,String Positivebtntext,String Neutralbtntext,  final PaymentDialogCallback mPaymentDialogCallback){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// Back cannot dismiss the alert, so a button press is the only path to a callback; a null
		// callback is allowed and simply skips the report.
		builder.setCancelable(false)
				.setMessage(dialogmsg)
				.setPositiveButton(Positivebtntext, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "开始下载====?");
						if(mPaymentDialogCallback != null){
							mPaymentDialogCallback.onReturnDialog("0",true);
						}
					}
				})
				.setNeutralButton(Neutralbtntext,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(mPaymentDialogCallback != null){
							mPaymentDialogCallback.onReturnDialog("1",false);
						}
					}
				});
		return builder.create();
	}
	
	/**
	 * 返回ProgressDialog进度条
	 * @param dialogmsg  提示栏信息
	 * @param mPaymentDialogCallback   回调
	 * @param isCancel   是否可以取消进度条  true 可以  false 不可以
	 * @return
	 */
	public ProgressDialog createDownloadProgressDialog(String dialogmsg, final  PaymentDialogCallback mPaymentDialogCallback,boolean isCancel){
		ProgressDialog mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(dialogmsg);
		// Indeterminate, so it shows ongoing activity without a percentage.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(isCancel);
		mProgressDialog.setCanceledOnTouchOutside(false);//加上这句话，触笔不能取消
		// With isCancel false, neither back nor an outside touch can cancel the dialog, so no
		// listener is attached.
		if(isCancel){	
			//进度条被取消时以 "3" 通知回调
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					if(mPaymentDialogCallback != null){
						mPaymentDialogCallback.onReturnDialog("3",true);
					}
				}
			});
		}
		return mProgressDialog;
	}
	
	public Dialog createDialog(String mProgressMsg){
		Dialog dialog = new Dialog(mContext,PaymentLink.TransitionDialog());//R.style.TransitionDialog
		dialog.setContentView(PaymentLink.dialog());
		// The layout must contain a TextView with the PaymentLink.text() id; otherwise
		// findViewById returns null and setText throws.
		TextView textView = (TextView) dialog.findViewById(PaymentLink.text());
		textView.setText(mProgressMsg);
		return dialog;
	}
	
}
