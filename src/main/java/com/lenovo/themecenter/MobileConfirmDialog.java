/*
 * A reminder dialog with a checkbox and an OK button, which LoadingActivity shows before opening
 * the home screen. onCreate shows the network warning row only while connected on a non-Wi-Fi
 * network, and hides it otherwise. Pressing OK dismisses the dialog and passes the checkbox to the
 * callback registered through setOnConfirmClickInterface.
 */
package com.lenovo.themecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lenovo.themecenter.util.OnlineUtils;

public class MobileConfirmDialog extends Dialog {
	private Context mContext;

	public MobileConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_remind_dlg_checkbox);
		final View warningView = findViewById(R.id.network_confirm_root);
		
		final CheckBox cb = (CheckBox)findViewById(R.id.check);
		LinearLayout button = (LinearLayout) findViewById(R.id.btn_ok);
		if (warningView != null) {
			// When connected but not on Wi-Fi the warning is visible; when offline or on Wi-Fi it
			// is gone.
			if (OnlineUtils.isNetworkConnected(mContext)
					&& !OnlineUtils.isWifiConnected(mContext)) {// 当前不是wifi网络的时候提醒
				if (OnlineUtils.isNetworkConnected(mContext)
						|| OnlineUtils.isMobileConnected(mContext)) {
					warningView.setVisibility(View.VISIBLE);
				}
			} else {
				warningView.setVisibility(View.GONE);
			}
		}
		button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Without a registered callback the OK button does nothing, not even dismiss.
            	if (onConfirmClick != null) {
    				dismiss();
    				onConfirmClick.onConfirmClick(cb);
    			}
                
            }
        });
	}

	private MobileConfirmClick onConfirmClick;

	public void setOnConfirmClickInterface(MobileConfirmClick onConfirmClick) {

		this.onConfirmClick = onConfirmClick;
	}

	public interface MobileConfirmClick {
		public void onConfirmClick(CheckBox checkBox);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}
}
