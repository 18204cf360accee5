/*
 * Checks whether SMS can be sent (SIM ready, airplane mode) and sends the one-key registration
 * text from an SmsOneKeyInfo. sendMessage uses only the first number and sendMultiSimSms the rest
 * from index 1 onward, so together they cover each number once. Every send goes through send,
 * which attaches the broadcast intent.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * SIM state and the one-key SMS. The send result comes back as the broadcast SMS_SEND_ACTION.
 */
public class SMSUtility {
    private static final String SMS_SEND_ACTION = "SMS_SEND_ACTION";

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // An absent setting reads as 0, which means off; any non-zero value means on.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void sendMessage(Context context, SmsOneKeyInfo info) {
        List<String> numbers = info.getNumberSendList();
        // With no numbers nothing is sent, and no broadcast comes.
        if (numbers.isEmpty()) {
            return;
        }
        send(context, numbers.get(0), info.getSendBody());
    }

    /**
     * Sends the message to the other numbers the server gave, after the first send failed.
     */
    public static void sendMultiSimSms(Context context, SmsOneKeyInfo info) {
        List<String> numbers = info.getNumberSendList();
        // Starting at 1 skips the number sendMessage used; with only one number nothing is sent.
        for (int i = 1; i < numbers.size(); i++) {
            send(context, numbers.get(i), info.getSendBody());
        }
    }

    private static void send(Context context, String number, String body) {
        PendingIntent sent = PendingIntent.getBroadcast(context, 0,
                new Intent(SMS_SEND_ACTION), PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(number, null, body, sent, null);
    }

    private SMSUtility() {
    }
}
