/*
 * unZip walks the archive's entries with Apache Ant's zip classes. It resolves each entry against
 * the destination's canonical path and throws for any entry that would land outside it, before
 * anything is written. Folder entries become directories, and file entries are copied through one
 * 8 KB buffer. Streams and the archive close in finally blocks, so a failure midway leaves the
 * earlier files written.
 */
package com.lenovo.themecenter.util;

import android.os.Environment;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Unpacks theme zips.
 */
public class ZipFileUtils {

    /**
     * Where an applied theme's zip is unpacked, so its wallpaper can be read from res/ below it.
     * Ends with "/".
     */
    public static String UNZIP_TO_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/.ThemeCenter/unzip/";

    /**
     * Extracts every entry of the zip at zipPath below the folder destDir, creating folders as
     * needed and overwriting files that exist.
     */
    public static void unZip(String zipPath, String destDir) throws Exception {
        File dest = new File(destDir);
        // Canonical form resolves "..", symlinks and relative parts, so the prefix check below
        // compares real paths.
        String destPath = dest.getCanonicalPath();
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                String filePath = file.getCanonicalPath();
                // Example with destPath /sd/x: the entry ../y resolves to /sd/y and is rejected.
                // Adding the separator also rejects /sd/xy, which shares the bare prefix. Throwing
                // stops the whole extraction.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file without separate entries for its
                // folders.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
