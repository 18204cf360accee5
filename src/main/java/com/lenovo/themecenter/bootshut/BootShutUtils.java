/*
 * Builds a shell script with one rm -f line per clip and runs it as a single root command. rm -f
 * reports no error for a missing file, so the call also succeeds when nothing is installed.
 */
package com.lenovo.themecenter.bootshut;

import android.content.Context;
import android.util.Log;

import com.lenovo.themecenter.util.RootExecUtils;

/**
 * Helpers for the boot and shutdown clips under StaticObject.DES_PATH, which only the root helper
 * may change.
 */
public class BootShutUtils {

    private static final String TAG = "BootShutUtils";

    /**
     * Removes the installed start.mp4 and poweroff.mp4 in one root call, so the system falls back
     * to its stock clips. The result is only logged.
     */
    public static void delFilesLocalDir(Context context) {
        // Each command ends with a newline, which separates the lines of the script.
        String comString = "";
        //start.mp4
        comString += ("rm -f " + StaticObject.BOOT_MEDIA_PATH) + "\n";
        //poweroff.mp4
        comString += ("rm -f " + StaticObject.SHUT_MEDIA_PATH) + "\n";
        Log.d(TAG, "delFilesLocalDir comString = " + comString);
        boolean result = RootExecUtils.executeCommand(context, comString);
        Log.d(TAG, "delFilesLocalDir result = " + result);
    }
}
