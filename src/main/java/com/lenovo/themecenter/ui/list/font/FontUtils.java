/*
 * Builds shell scripts that remount /system read-write, delete or copy a font file, then remount
 * it read-only, and runs them through RootExecUtils.executeCommand, returning its result.
 * shellQuote wraps each path before it enters a script.
 */
package com.lenovo.themecenter.ui.list.font;

import android.content.Context;
import android.os.Environment;

import com.lenovo.themecenter.util.RootExecUtils;

public class FontUtils {
    public static final String DES_PATH = "/system/fonts/";
    public static final String LOCAL_PATH = "/data/local/";
    public static final String DEFAULT_BAK_FONT_PATH = Environment.getRootDirectory()
            + "/fonts/default.ttf";
    public static final String DEFAULT_FONT_PACKAGE_NAME = "com.lenovo.font.theme.lenovodefault";
    public static final String DEFAULT_FONT_FILE_FOLDER = "/system/fonts/";

    public static final String KEY_SDCARD_FONT_NAME = "sdcard_font_name";
    public static final String KEY_SDCARD_FONT_PATH = "sdcard_font_path";
    public static final String KEY_SDCARD_FONT_SIZE = "sdcard_font_size";
    public static final String KEY_SDCARD_FONT_RESID = "sdcard_font_resid";
    
    public static final String KEY_DEFAULT_FONT_NAME_ZH_RCN="config_font_zh_rcn";
    public static final String KEY_DEFAULT_FONT_NAME_ZH_RTW="config_font_zh_rtw";
    public static final String KEY_DEFAULT_FONT_NAME_ENG="config_font_eng";
    
    private static final String TAG = FontUtils.class.getSimpleName();
    public static boolean delFile(Context context, String path) {
		String cmd = "mount -o remount,rw /system \n";
		cmd += "rm " + shellQuote(path) + "\n";
		cmd += "mount -o remount,ro /system \n";
		return RootExecUtils.executeCommand(context, cmd);
	}

    /**
     * cat with redirection writes the destination in place; chmod 644 makes it readable by all
     * users.
     */
    public static boolean copyFile(Context context, String source, String des) {
    	String cmd = "mount -o remount,rw /system \n";
        cmd += "cat " + shellQuote(source) + " > " + shellQuote(des) + "\n";
        cmd += "chmod 644 " + shellQuote(des) + "\n";
        cmd += "mount -o remount,ro /system \n";
        return RootExecUtils.executeCommand(context, cmd);
    }

    public static String getTEMP_PATH(Context context) {
        // Ends with a slash, so callers can append a file name directly.
        return context.getFilesDir().toString() + "/";
    }

    /**
     * Wraps the argument in single quotes and turns each inner quote into '\'' so the shell reads
     * it literally; for example it's becomes 'it'\''s', and null becomes ''.
     */
    private static String shellQuote(String arg) {
        if (arg == null) {
            return "''";
        }
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
