/*
 * Hosts the payment flow in one activity whose layout is built in code. The intent's input_param
 * string goes to a PayController, and a PayPanel draws into a plain RelativeLayout.
 */
package com.lenovo.mpay.ifmgr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lenovo.pay.mobile.iapppaysecservice.flow.PayController;
import com.lenovo.pay.mobile.iapppaysecservice.paypage.PayPanel;
import com.lenovo.plat.PayProxy;

/**
 * Pay screen that SDKApi.startPay and startCharge open: the cashier's PayPanel, run by a
 * PayController for input_param, which reports the outcome to SDKApi.m_iAppCallbackListener.
 * Back goes to the panel.
 */
public class PayManagerActivity extends Activity {
    private PayPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything other than SDKApi.LANDSCAPE in the global PayProxy.orientation gives portrait.
        setRequestedOrientation(PayProxy.orientation == SDKApi.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout container = new RelativeLayout(this);
        setContentView(container);
        // The controller is created first because the panel needs it, and start runs only once the
        // panel exists.
        PayController controller = new PayController(this, getIntent().getStringExtra("input_param"));
        panel = new PayPanel(controller, container);
        controller.start(panel);
    }

    @Override
    public void onBackPressed() {
        // false means the panel did not consume the press, so the default back behaviour closes
        // the screen.
        if (!panel.handleBack()) {
            super.onBackPressed();
        }
    }
}
