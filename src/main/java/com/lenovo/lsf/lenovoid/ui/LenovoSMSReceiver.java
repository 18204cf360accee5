/*
 * Watches the SMS content provider and pulls a verification code out of new unread incoming
 * messages. Each change notification posts a message with a one-second delay to a weak-referenced
 * handler. When that message runs, inbox messages are scanned newest first for two localized
 * marker strings, the digits of the first match go to the callback, and the observer unregisters
 * itself. It registers on construction; callers call regist to watch for another code and unRegist
 * when done.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoSMSReceiver extends ContentObserver{
    
    private static final int SMS_RECEIVED = 1;
    private static class MyHandler extends Handler {
        private final WeakReference<LenovoSMSReceiver> mReceiver;
        MyHandler(LenovoSMSReceiver receiver) {
            mReceiver = new WeakReference<LenovoSMSReceiver>(receiver);
        }

        @Override
        public void handleMessage(Message msg) {
            LenovoSMSReceiver receiver = mReceiver.get();
            if (receiver != null) {
                switch (msg.what) {
                case SMS_RECEIVED:
                    receiver.processMessage();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    public interface SmsVerifyCodeReceiver {
        public void onReceive(String verifyCode);
    }
    
    private Uri uri = Uri.parse("content://sms/"); 
    private ContentResolver contentResolver;
    private Context mContext;
    private MyHandler mHandler;
    private SmsVerifyCodeReceiver smsVerifyCodeReceiver;
    
    public LenovoSMSReceiver(Activity activity, SmsVerifyCodeReceiver receiver) {
        // Change notifications are delivered on the activity's main looper.
        super(new Handler(activity.getMainLooper()));
        mContext = activity;
        mHandler = new MyHandler(this);
        contentResolver = activity.getContentResolver();
        contentResolver.registerContentObserver(uri, true, this);
        smsVerifyCodeReceiver = receiver;
    }
    
    public void unRegist() {
        contentResolver.unregisterContentObserver(this);
    }
    
    public void regist() {
        contentResolver.registerContentObserver(uri, true, this);
    }
    
    @Override
    public void onChange(boolean selfChange) {
        // Each change posts its own delayed message, so several quick changes can each trigger a
        // scan.
        mHandler.sendEmptyMessageDelayed(SMS_RECEIVED, 1000);
    }
    
    public String getVerifyCode() {
        String[] projection = new String[] { "_id", "address", "person",
                "body", "date", "type" };
        
        // Selects unread inbox messages (type 1) sorted newest first, so the latest code is found
        // before older ones.
        Cursor cusor = contentResolver.query(uri, projection, "type = 1 and read = 0", null, "date desc");
        if (cusor != null) {
            int smsbodyColumn = cusor.getColumnIndex("body");
            // A body must contain both marker strings and at least one digit to count. The method
            // returns the first such match and closes the cursor on both exits.
            while (cusor.moveToNext() && mContext != null) {
                String sms = cusor.getString(smsbodyColumn);
                if(sms.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_lenovo_name")))
                        && sms.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_register_string_verifycode_sms")))) {
                    String s = match(sms);
                    if (s != null) {
                        cusor.close();
                        return s;
                    } 
                    
                }
            }
            
            cusor.close();
        }
        
        return null;
    }
    
    private String match(String sms) {
        // Strips every non-digit, so all digits in the body are joined together. For example,
        // "code 1234, valid 5 min" gives "12345", and a body with no digits gives null.
        String regex = "[^0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sms);
        String v = matcher.replaceAll("").trim();
        if (!v.equals("")) {
            return matcher.replaceAll("").trim();
        }
        return null;
    }
    
    private void processMessage() {
        String code = getVerifyCode();
        if (code != null) {
            smsVerifyCodeReceiver.onReceive(code);
        }
        // Stops watching after each check, whether or not a code was found; the activity registers
        // again when it asks for a new code.
        unRegist();
    }
}
