/*
 * Stand-in for the Tencent (QQ) Open SDK's sign-in screen (the SDK is not to be had here): it opens
 * the QQ app's authorisation screen and hands its answer to the listener of Tencent.login: the
 * JSON of "key_response" (access_token, openid, ...), an error, or a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class AuthActivity extends Activity {
    static IUiListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        intent.putExtras(getIntent());
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            answer(new UiError(e.toString()), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode == RESULT_OK && response != null) {
            try {
                answer(null, new JSONObject(response));
            } catch (Exception e) {
                answer(new UiError(e.toString()), null);
            }
        } else if (data != null && data.getStringExtra("key_error_msg") != null) {
            answer(new UiError(data.getStringExtra("key_error_msg")), null);
        } else {
            answer(null, null);
        }
    }

    private void answer(UiError error, JSONObject response) {
        IUiListener listener = sListener;
        sListener = null;
        if (listener != null) {
            if (error != null) {
                listener.onError(error);
            } else if (response != null) {
                listener.onComplete(response);
            } else {
                listener.onCancel();
            }
        }
        finish();
    }
}
