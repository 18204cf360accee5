/*
 * Helpers for the payment web UI and its server replies. confirm turns a JavaScript confirm
 * request, described by a JSON object, into a native dialog. parserXml fills a bean from a flat
 * XML element by calling its String setters through reflection, with setFields doing the per-field
 * lookup. parseLpsust and parseLpsustInLog mask an lpsust token so that only its ends show in
 * logs.
 */
package com.lenovo.lsf.payment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Xml;
import android.view.KeyEvent;
import android.webkit.JsResult;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PayUtil {
    private static final String TAG = "PAY_SDK";

    @SuppressWarnings("unchecked")
    private static void setFields(Object obj, String[] nodeNameValue) {
        Field[] fields = obj.getClass().getFields();
        for (Field field : fields) {
            if (field.getName().equals(nodeNameValue[0])) {
                if (nodeNameValue[1] != null) {
                    try {
                        Method setter = obj
                                .getClass()
                                .getMethod(
                                        "set"
                                                + field.getName()
                                                        .substring(0, 1)
                                                        .toUpperCase()
                                                + field.getName().substring(1),
                                        String.class);
                        setter.invoke(obj, nodeNameValue[1]);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * The JSON must contain title, message, button1 and button2, otherwise getString throws before
     * any dialog appears. The JsResult is settled by the positive button (confirm), the negative
     * button (cancel) or the Back key (cancel).
     */
    public static void confirm(final Context context, final JsResult result, JSONObject json)
            throws Exception {
        String title = json.getString("title");
        String message = json.getString("message");
        String button1 = json.getString("button1");
        String button2 = json.getString("button2");

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title)
                .setPositiveButton(
                        button1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(
                        button2,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.cancel();

                            }
                        }).setMessage(message);
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result.cancel();
                }
                // Returning false lets the dialog's normal key handling continue after the result
                // is cancelled.
                return false;
            }
        });
        b.show();
    }

    @SuppressWarnings("unchecked")
    public static Object parserXml(Class resultClazz, InputStream InStream) {
        Object resultBean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(InStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Log.i(TAG, "------------------->" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.i(TAG,
                                "------------------->" + "START_DOCUMENT");
                        break;
                    case XmlPullParser.START_TAG:
                        Log.i(TAG, "------------------->" + "START_TAG");
                        String nodeName = parser.getName();
                        Log.i(TAG, "nodeName=" + nodeName);
                        if (nodeName.equals(resultClazz.getSimpleName())) {
                            resultBean = resultClazz.newInstance();
                        }
                        if (resultBean != null // 已创建对象
                                && !nodeName.equals(resultClazz.getSimpleName())) {
                            // nextText reads up to the child's end tag, so a child that itself has
                            // nested elements throws and ends parsing.
                            String[] nodeNameValue = new String[] { nodeName,
                                    parser.nextText() };
                            setFields(resultBean, nodeNameValue);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName()
                                .equals(resultClazz.getSimpleName())) {
                            return resultBean;
                        }
                        break;
                }
                eventType = parser.next();
            }
            InStream.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return resultBean;
    }

    /**
     * Blank or null input becomes the text "null". Input of 10 or more characters keeps the first
     * 3 and last 6 with ten stars between, so "abcdefghijkl" becomes "abc**********ghijkl".
     * Shorter input keeps only its first character, so "abc" becomes "a***".
     */
    public static String parseLpsust(String lpsust) {
        StringBuffer result = new StringBuffer();
        if (lpsust == null || lpsust.trim().equals(""))
            result.append("null");
        else {
            if (lpsust.length() < 10) {
                result.append(lpsust.substring(0, 1)).append("***")
                        .append(lpsust.substring(lpsust.length()));
            } else {
                result.append(lpsust.substring(0, 3)).append("**********")
                        .append(lpsust.substring(lpsust.length() - 6, lpsust.length()));
            }
        }
        return result.toString();
    }

    public static String parseLpsustInLog(String queryString) {
        try {
            // The group captures everything after "lpsust=" up to the next '&' or the end of the
            // string.
            String regEx = "lpsust=([^&]*)";
            Pattern p = Pattern.compile(regEx);
            String result = "";
            Matcher m = p.matcher(queryString);
            boolean rs = m.find();
            if (rs) {
                // The pattern has one group, so the loop runs once and builds the masked
                // replacement from the first match.
                for (int i = 1; i <= m.groupCount(); i++) {
                    result = m.group(i);
                    result = "lpsust=" + parseLpsust(result);
                }
                // Every lpsust occurrence is replaced by the masked form of the first match. A
                // null queryString throws inside the try and is returned unchanged.
                queryString = m.replaceAll(result);
            }
        } catch (Exception e) {
            Log.i(TAG, "", e);
        }
        return queryString;
    }
}
