/*
 * Turns a small XML reply into a flat map from element name to trimmed text, ignoring nesting, and
 * then picks the fields each caller needs.
 */
package com.lenovo.lsf.lenovoid.net;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the XML the authorize page hands over: a service ticket
 * {@code <IdentityInfo><Value>st</Value><TTL>ttl</TTL>[<TGT>tgt</TGT><TGTTTL>ttl</TGTTTL>]</IdentityInfo>}
 * or an error {@code <Error><Code>USS-0xxx</Code></Error>}.
 */
public class HttpParser {

    /**
     * "st:ttl", or "st:ttl:tgt:tgtttl" when the page gives a login ticket too; null when unreadable.
     */
    public static String parseSTData(Reader reader) {
        Map<String, String> v = read(reader);
        if (v == null || v.get("Value") == null) {
            return null;
        }
        // A missing TTL shows up as the text null; Value abc with TTL 3600 gives abc:3600.
        String ret = v.get("Value") + ":" + v.get("TTL");
        if (v.get("TGT") != null) {
            ret += ":" + v.get("TGT") + ":" + v.get("TGTTTL");
        }
        return ret;
    }

    public static String parseError(Reader reader) {
        Map<String, String> v = read(reader);
        // The text of the Code element, or null when the reply cannot be parsed; a reply without a
        // Code element also gives null.
        return v == null ? null : v.get("Code");
    }

    private static Map<String, String> read(Reader reader) {
        Map<String, String> values = new HashMap<String, String>();
        try {
            XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
            xp.setInput(reader);
            int event = xp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xp.getName();
                    // Steps past the start tag, so that text right after it is read as that
                    // element's value.
                    event = xp.next();
                    if (event == XmlPullParser.TEXT) {
                        // Whitespace-only text between tags is stored as an empty value for the
                        // outer element, and a later element of the same name overwrites an
                        // earlier one.
                        values.put(name, xp.getText().trim());
                        event = xp.next();
                    }
                    // continue keeps the event just read, which may be the next start tag, from
                    // being skipped.
                    continue;
                }
                event = xp.next();
            }
        } catch (Exception e) {
            // Any parse failure drops everything read so far, so callers get null rather than part
            // of a reply.
            return null;
        }
        return values;
    }

    private HttpParser() {
    }
}
