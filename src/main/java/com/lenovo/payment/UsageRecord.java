/*
 * Maps a usage record to and from its JSON message form, with msgType and terminalId inherited
 * from MessageBase. toJson always writes msgtype and writes every other field only when it is set.
 * fromJson reads back just three keys.
 */
package com.lenovo.payment;

import android.text.TextUtils;

import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageRecord
    extends MessageBase
{

    public String appUseSeq;
    public String waresId;
    public String beginTime;
    public int useTime;
    public String appVersion;
    public String channelId;
    public String appUserId;
    public String netType;
    public String baseStationId;
    public String wifiId;
    public String imsi;

    public final JSONObject toJson()
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("msgtype", msgType);
        // Null or empty strings are left out rather than written as empty values.
        if(!TextUtils.isEmpty(terminalId))
            jsonobject.put("terminalid", terminalId);
        if(!TextUtils.isEmpty(appUseSeq))
            jsonobject.put("appuseseq", appUseSeq);
        if(!TextUtils.isEmpty(waresId))
            jsonobject.put("waresid", waresId);
        if(!TextUtils.isEmpty(beginTime))
            jsonobject.put("begtime", beginTime);
        // A zero or negative useTime is left out; for example, 0 produces no usetime key.
        if(useTime > 0)
            jsonobject.put("usetime", useTime);
        if(!TextUtils.isEmpty(appVersion))
            jsonobject.put("appversion", appVersion);
        if(!TextUtils.isEmpty(channelId))
            jsonobject.put("channelid", channelId);
        if(!TextUtils.isEmpty(appUserId))
            jsonobject.put("appuserid", appUserId);
        if(!TextUtils.isEmpty(netType))
            jsonobject.put("nettype", netType);
        if(!TextUtils.isEmpty(baseStationId))
            jsonobject.put("basestationid", baseStationId);
        if(!TextUtils.isEmpty(wifiId))
            jsonobject.put("wifiid", wifiId);
        if(!TextUtils.isEmpty(imsi))
            jsonobject.put("imsi", imsi);
        
        return jsonobject;
    }

    /**
     * Only msgtype, appuseseq and begtime are read, and all other fields keep their values. A
     * parse or type error is logged, not thrown, and keys read before the error stay applied.
     */
    public final void fromJson(String s)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            // isNull is true both for a missing key and for a JSON null, so either leaves the
            // field unchanged.
            if(!jsonobject.isNull("msgtype"))
                msgType = jsonobject.getInt("msgtype");
            if(!jsonobject.isNull("appuseseq"))
                appUseSeq = jsonobject.getString("appuseseq");
            if(!jsonobject.isNull("begtime"))
                beginTime = jsonobject.getString("begtime");
        }
        catch(JSONException jsonexception)
        {
        	LogUtil.log(jsonexception.toString());
        }
    }
}
