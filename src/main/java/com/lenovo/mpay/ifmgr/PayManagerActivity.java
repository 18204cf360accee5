package com.lenovo.mpay.ifmgr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.mpay.cashier.Cashier;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayConfig;
import com.lenovo.plat.PayProxy;
import com.lenovo.themecenter.R;

/**
 * Pay screen that SDKApi.startPay and startCharge open. It hands the order to the cashier, shows
 * the answer and reports it once to SDKApi.m_iAppCallbackListener: 1001 when paid, otherwise 1002.
 */
public class PayManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(PayProxy.orientation == SDKApi.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String param = getIntent().getStringExtra("input_param");
        boolean paid = Cashier.pay(PayConfig.payMode, param) == Cashier.PAID;
        String message = getString(paid ? R.string.mpay_paid : R.string.mpay_not_paid);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(message);
        layout.addView(text);
        Button back = new Button(this);
        back.setText(R.string.mpay_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(back);
        setContentView(layout);

        // A recreated screen (e.g. after the orientation change above) has reported already.
        if (savedInstanceState == null) {
            SDKApi.m_iAppCallbackListener.onPayResult(
                    paid ? SDKApi.PAY_SUCCESS : SDKApi.PAY_FAIL, null, message);
        }
    }
}
