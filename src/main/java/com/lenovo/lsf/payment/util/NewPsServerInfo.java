/*
 * Resolves the service URL for a service id through a lookup server and caches the answer with a
 * time-to-live in the "ldsCache" SharedPreferences. queryServerUrl first picks the lookup server:
 * an override read from a same-signature package, else the stored one, else defLds. It wipes the
 * cache whenever that server changes and returns a cached URL while it is still fresh. Otherwise
 * it queries the lookup server up to three times and parses the Address and TTL from the XML
 * reply, which also refreshes the cache. If every attempt fails it falls back to a built-in
 * default. All state is static, and the last HTTP status is kept for getLastError.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.dispatch.DispatchAgent.PsPushHttpReturn;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewPsServerInfo {

    private static final String ERROR_CODE = null;

    /**
     * Stays null until queryServerUrl actually reaches the network. A cache hit does not change
     * it.
     */
    private static String mErrorCode = ERROR_CODE;

    private static String defLds = "http://lookup.example/";

    /**
     * One request object is shared by all calls. The constructor shown ignores its flag.
     */
    private static NewPsServerInfoHttpRequest mRequest = new NewPsServerInfoHttpRequest(false);

    /**
     * Maps "pay" to "rpay001". Every other id, including null, passes through unchanged.
     */
    private static String getSid(String sid) {
        String s = sid;
        if ("pay".equals(sid)) {
            s = "rpay001";
        }
        return s;
    }

    /**
     * Only "rpay001" has a fallback URL. Any other id yields null.
     */
    private static String getDefalutUrl(String sid) {
        String url = null;
        if ("rpay001".equals(sid)) {
            url = "https://checkout.example/";
        }
        return url;
    }

    public static String queryServerUrl(Context context, String sid) {
    	String RemoteLds = getChangeServerAddress(context);
    	String LocalLds  = getValue(context, "lds");
    	// On first use the default lookup server is stored after clearing the cache, so no entries
    	// from an unknown server survive.
    	if (LocalLds == null) {
    		LocalLds = defLds;
    		delAllValues(context);
    		setValue(context, "lds", LocalLds);
    	}
    	// A differing override clears every cached URL, TTL and time before it is stored. This
    	// means URLs resolved by the previous lookup server are never served again.
    	if (RemoteLds != null && !RemoteLds.equals(LocalLds)) {
    		delAllValues(context);
    		setValue(context, "lds", RemoteLds);
    	}
        String serviceid  = getSid(sid);
        // Cache keys are the service id plus a suffix, for example "rpay001url", "rpay001time" and
        // "rpay001ttl".
        String oldUrl     = getValue(context, serviceid + "url");
        String soldtime   = getValue(context, serviceid + "time");
        String soldttl    = getValue(context, serviceid + "ttl");
        String tempurl    = getOldUrl(context, serviceid, oldUrl, soldtime, soldttl);
        if (tempurl != null) {
        	return tempurl;
        }
        // If getDeviceidType throws, both values stay "unknown". If getDeviceId throws after it,
        // didt is reset to "unknown" as well.
        String did  = "unknown";
        String didt = "unknown";
        try {
        	  didt = PsDeviceInfo.getDeviceidType(context);
              did  = PsDeviceInfo.getDeviceId(context);
        } catch (Exception e) {
        	  didt = "unknown";
        }
        String ldsServer  = getValue(context, "lds");
		// The stored address is concatenated as-is, so it has to end with '/' as the default does.
		// The query values are not URL-encoded.
		String url = ldsServer + "addr/1.0/query?" + "sid=" + serviceid + "&didt=" + didt + "&did=" + did;
        // Makes three attempts, sleeping 1 s after the first failure and 2 s after the second,
        // with no sleep after the last. This adds up to 3 s of waiting on the calling thread.
        for (int i = 0; i < 3; i++) {
            PsPushHttpReturn ret = mRequest.executeHttpGet(context, url);
            mErrorCode = String.valueOf(ret.code);
            if (ret.code == 200) {
                // A 200 reply returns whatever the parser yields, which may be null. It does not
                // fall back to getDefalutUrl.
                oldUrl = parseServerUrl(context, ret.reader, serviceid);
                return oldUrl;
            } else if (i != 2) {
                long delay = (i + 1) * 1000;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    //ignore
                }
            }
        }
        return getDefalutUrl(serviceid);
    }

    /**
     * Visits every start tag, so if Address or TTL appears more than once, the last one wins. The
     * cache is written only when both are found.
     */
    private static String parseServerUrl(Context context, Reader reader, String sid) {
        String url = null;
        String ttl = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            int eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("Address")) {
                        url = xp.nextText();
                    } else if (xp.getName().equalsIgnoreCase("TTL")) {
                        ttl = xp.nextText();
                    }
                }
                eventType = xp.next();
            }
            if (url != null && ttl != null) {
            	Time time = new Time();
                time.setToNow();
                setValue(context, sid + "url", url);
                setValue(context, sid + "ttl", ttl);
                // The time is stored in seconds since the epoch, the unit getOldUrl compares
                // against.
                setValue(context, sid + "time", String.valueOf(time.toMillis(false)/1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no Address was parsed, the value stored under the bare service id key is returned,
        // which may be null.
        if (url == null) {
            url = getValue(context, sid);
        }
        return url;
    }

    public static String getLastError() {
        return mErrorCode;
    }

    /**
     * The override is honoured only if the named package is signed with the same certificate as
     * this app. Its first line of files/lds.cfg is used, and a missing package, file or line, or
     * any error, gives null.
     */
    private static String getChangeServerAddress(Context context) {
    	BufferedReader br   = null;
    	String line      = null;
    	 try {
             final PackageManager pm = context.getPackageManager();
             if (pm.checkSignatures(context.getPackageName(),
                     "com.lenovo.pay.ChangeServerAddress") != PackageManager.SIGNATURE_MATCH) {
                 return null;
             }
             final ApplicationInfo appInfo = pm.getApplicationInfo(
                     "com.lenovo.pay.ChangeServerAddress", PackageManager.GET_META_DATA);
             String filepath = appInfo.dataDir+"/files/lds.cfg";
             File file = new File(filepath);
             if (file.exists() == false) {
            	 return null;
             }
             br = new BufferedReader(new FileReader(file));
             line = br.readLine();
             if (line != null) {
            	 return line;
             } else {
            	 return null;
             }
         } catch (Exception e) {
      		return null;
         } finally {
        	 try {
        		 if (br != null) {
        			 br.close();
        		 }
        	 } catch (Exception ex) {
        		 
        	 }
        }
    }
    
    /**
     * Returns null both when the key is absent and when reading fails.
     */
    public static String getValue(Context context, String sid) {
        String value = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
            if (sp.contains(sid)) {
                value = sp.getString(sid, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * commit writes synchronously and reports whether the write succeeded. An exception makes the
     * method return false.
     */
    public static boolean setValue(Context context, String serviceid, String value) {
        boolean result = false;
        try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(serviceid, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Removes every key, including "lds", which is why both callers store a lookup address right
     * after. An already empty store counts as success.
     */
    private static boolean delAllValues(Context context) {
    	boolean result = false;
    	try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Map<String,?> map = sp.getAll();
            if (map != null && !map.isEmpty()) {
            	Iterator<?> it = map.entrySet().iterator();
                while (it.hasNext()) {
                	Map.Entry ety = (Map.Entry) it.next();
                	String key = ety.getKey().toString();
                	editor.remove(key);
                }
                result = editor.commit();
            } else {
            	result = true;
            }
            
         } catch (Exception e) {
             e.printStackTrace();
         }
    	
    	return result;
    }
    
    /**
     * A cached URL is fresh while now is before time + ttl - 60 seconds. For example, time 1000
     * and ttl 3600 stay valid until 4540. A missing or non-numeric time or ttl throws
     * NumberFormatException, which is caught and gives null.
     */
    public static String getOldUrl(Context context, String serviceid, String oldUrl, String soldtime, String soldttl) {
    	try {
	    	if (oldUrl != null && !"".equals(oldUrl)) {
	    	    long ttltime = Long.valueOf(soldtime) + Long.valueOf(soldttl) - 60;
	    	    Time newtime = new Time();
	    	    newtime.setToNow();
	    	    long curtime = newtime.toMillis(false) / 1000;
	    	    if (curtime < ttltime) {
	    	    	return oldUrl;
	    	    }
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return null;
    }
}
