/*
 * Accepts file names that end with a given extension and, when constructed, creates the font
 * folder under external storage if it is missing.
 */
package com.lenovo.themecenter.ui.list.font;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameSelector implements FilenameFilter {

    private static final String TAG = "FileNameSelector";
    
    private static final String SDCARD_FONT = "/ThemeCenter/font";
    public static final String fontDir = Environment.getExternalStorageDirectory()
    		+ SDCARD_FONT;
    String extension = ".";

    public FileNameSelector(String fileExtensionNoDot) {
        try {
			File filedir = new File(fontDir);
			if (filedir != null && !filedir.exists()) {
				filedir.mkdirs();
			}
		} catch (Exception e) {
			Log.d(TAG, "createTmpDir fail :" + fontDir);
		}
        // Example: passing "ttf" gives ".ttf". Because accept lowercases the name first, "A.TTF"
        // matches, but the extension argument itself is not lowercased.
        extension = extension + fileExtensionNoDot;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(extension);
    }
}
