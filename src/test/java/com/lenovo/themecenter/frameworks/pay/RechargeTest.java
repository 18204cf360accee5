package com.lenovo.themecenter.frameworks.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.mpay.ifmgr.IPayResultCallback;
import com.lenovo.mpay.ifmgr.PayManagerActivity;
import com.lenovo.mpay.ifmgr.SDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeWithoutPaymentReportsFailure() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] result = {0};
        SDKApi.init(host, SDKApi.PORTRAIT, "YOUR_PAY_APP_ID");
        RestClient.startCharge(host, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                result[0] = resultCode;
            }
        });

        Intent payScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(PayManagerActivity.class.getName(), payScreen.getComponent().getClassName());
        Robolectric.buildActivity(PayManagerActivity.class, payScreen).setup();

        assertEquals(SDKApi.PAY_FAIL, result[0]);
    }
}
