/*
 * Resolves a service id to its server base URL through a lookup service and caches each answer per
 * requested id for the life of the process. queryServerUrl maps the caller's id to a service id.
 * It builds a query URL from the lookup base returned by getLdsUrl plus the device id and type,
 * and tries the GET up to three times. A 200 reply is parsed as XML for its first Address element,
 * and if all attempts fail a hard-coded default for that service is used. The last HTTP status
 * seen is kept for getLastError.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PsServerInfo {
    /**
     * This is null before any query and is set on every network attempt, so it holds the final
     * attempt's status, or -1 if that attempt threw. A cache hit leaves it unchanged.
     */
    private static String mErrorCode = null;

    /**
     * Keys are the sid strings exactly as callers passed them, before getSid mapping. Only
     * non-null URLs are stored, which lets the hit path call toString without a null check.
     */
    private static HashMap UrlLocalCache = new HashMap();

    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);

    public static void clearUrlCache() {
        // Swapping in a new map sends the next query for every id back to the network.
        UrlLocalCache = new HashMap();
    }

    private static String getSid(String sid) {
        // Ids without a mapping are returned unchanged, including ones already in service form
        // such as rapp001.
        if ("rwebdsk".equals(sid))
            sid = "rpbs001";
        else if ("rfw0001".equals(sid))
            sid = "rfus001";
        else if ("pay".equals(sid))
            sid = "rpay001";
        else if ("psb".equals(sid))
            sid = "rpsb001";
        else if ("uss".equals(sid))
            sid = "russ001";
        else if ("wth".equals(sid)) {
            sid = "rwthr01";
        }
        return sid;
    }

    /**
     * Keyed by the mapped service id. An unknown id returns null, which queryServerUrl passes back
     * without caching.
     */
    private static String getDefalutUrl(String sid) {
        String url = null;
        if ("rpbs001".equals(sid)) {
            url = "http://pbs.service.example/";
        } else if ("rfus001".equals(sid)) {
            url = "http://fus.service.example/";
        } else if ("rpay001".equals(sid)) {
            url = "https://pay.service.example/";
        } else if ("rpsb001".equals(sid)) {
            url = "http://psb.service.example/";
        } else if ("russ001".equals(sid)) {
            url = "https://uss.service.example/";
        } else if ("rwthr01".equals(sid)) {
            url = "http://wth.service.example/";
        } else if ("rapp001".equals(sid)) {
            url = "http://ams.service.example/";
        }
        return url;
    }

    public static String queryServerUrl(Context context, String sid) {
        if (!UrlLocalCache.containsKey(sid)) {
            // 将接口传入的sid映射为服务sid
            String serviceid = getSid(sid);

            String deviceidtype = "unknown";
            String deviceid = "unknown";

            try {
                deviceidtype = PsDeviceInfo.getDeviceidType(context);
                deviceid = PsDeviceInfo.getDeviceId(context);
            } catch (Exception e) {
                // On any exception both values end up unknown, because deviceid is assigned only
                // when getDeviceId returns normally.
                deviceidtype = "unknown";
            }

            String ldsServer = getLdsUrl(context);
            // For sid wth this yields the lookup base followed by
            // addr/1.0/query?sid=rwthr01&didt=<type>&did=<id>.
            String urlStr = ldsServer + "addr/1.0/query?" + "sid="
                    + serviceid + "&" + "didt=" + deviceidtype + "&" + "did=" + deviceid;

            int retry = 3;
            for (int i = 0; i < retry; i++) {
                PsPushHttpReturn ret = mRequest.executeHttpGet(context, urlStr);
                mErrorCode = String.valueOf(ret.code);
                // A 200 ends the loop at once, even if parsing finds no Address. That null is
                // returned without falling back to the default URL.
                if (ret.code == 200) {
                    String url = parseServerUrl(context, ret.reader, serviceid);
                    if (url != null) {
                        UrlLocalCache.put(sid, url);
                    }
                    return url;
                } else if (i != retry - 1) {
                    try {
                        Thread.sleep((i + 1) * 1000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
            }
            // Reached only when all three attempts returned something other than 200.
            String url = getDefalutUrl(serviceid);
            if (url != null) {
                UrlLocalCache.put(sid, url);
            }
            return url;
        } else {
            return UrlLocalCache.get(sid).toString();
        }
    }

    /**
     * Returns the text of the first Address start tag, matched case-insensitively. It returns null
     * at the end of the document or on any parse error. TTL text is consumed and discarded.
     */
    private static String parseServerUrl(Context context, Reader reader, String serviceid) {
        String url = null;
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
                        return url;
                    } else if (xp.getName().equalsIgnoreCase("TTL")) {
                        xp.nextText();
                    }
                }
                eventType = xp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getLastError() {
        return mErrorCode;
    }

    /**
     * The lds.cfg file of the com.lenovo.lsf package is read only when the calling app shares its
     * signature. Its first non-empty line then replaces the default base, and queryServerUrl
     * appends addr/1.0/query directly to that value. Any exception, such as the package being
     * absent, keeps the default.
     */
    public static String getLdsUrl(Context context) {
        String def = "http://lds.service.example/";
        try {
            PackageManager p_m = context.getPackageManager();
            if (p_m.checkSignatures(context.getPackageName(), "com.lenovo.lsf") != PackageManager.SIGNATURE_MATCH) {
                return def;
            }
            String data_dir = p_m.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir;
            String filepath = data_dir + "/files/lds.cfg";
            File f = new File(filepath);
            if (f.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(f));

                String line = reader.readLine();
                if (line != null && line.length() > 0) {
                    def = line;
                }
            }
        } catch (Exception e) {
        }
        return def;
    }
}
