/*
 * Stand-in for the payment vendor's channel-id reader (vendor library, not available here). It
 * reads the channel id from the APK's zip comment; an APK without a comment has none ("").
 */
package com.iapppay.apk;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class AcidReader {

    public static String readAcid(File apk) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } finally {
            zip.close();
        }
    }
}
