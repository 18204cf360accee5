/*
 * Keeps each download's diary as a java.util.Properties file in the app's files directory. load
 * reads the diary into fresh Properties, FilepathQuery looks up one key, and FileSave reads,
 * changes and rewrites the whole file so that other keys stay.
 */
package com.lenovo.lsf.download.oper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The diary of a download: a small properties file of that name in the app's files directory
 * that keeps where the file is saved, so that a stopped download resumes there.
 */
public class FileOper {
    private final Context mContext;

    public FileOper(Context context) {
        mContext = context;
    }

    public File diary(String name) {
        return new File(mContext.getFilesDir(), name);
    }

    /** The value kept under key, or null when the diary or the key is missing. */
    public String FilepathQuery(String name, String key) {
        // A missing or unreadable diary loads as empty Properties, which gives null here.
        return load(name).getProperty(key);
    }

    public void FileSave(String name, String key, String value) throws IOException {
        Properties p = load(name);
        p.setProperty(key, value);
        // Creates the files directory if it does not exist yet.
        diary(name).getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(diary(name));
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    public void FileClear(String name) {
        // The result of delete is not checked, so a missing diary is no error.
        diary(name).delete();
    }

    private Properties load(String name) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(diary(name));
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no diary yet
        }
        return p;
    }
}
