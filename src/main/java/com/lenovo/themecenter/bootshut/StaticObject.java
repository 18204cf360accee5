/*
 * Holds the fixed paths and file names shared by the boot and shutdown code: theme source folders,
 * the app's temporary folder, the /data/local/ destination for installed videos and the preview
 * file. BootShutChangeService builds full paths by appending start.mp4 or poweroff.mp4 to these
 * folders, so the name constants and path constants must agree.
 */
package com.lenovo.themecenter.bootshut;

import android.os.Environment;

public class StaticObject {

    public static final String SRC_PATH = ""; // src folder name
    public static final String DES_PATH = "/data/local/"; // Des folder name
    /**
     * Ends with a slash, so appending a file name such as start.mp4 gives a complete path
     * directly.
     */
    public static final String TMP_PATH = "/data/data/com.lenovo.themecenter/files/"; // tmp
                                                                                      // dir
    public static final String TMP_PATH1 = Environment.getDataDirectory()
            + "/data/com.lenovo.themecenter/files/";
    public static final String SD_BOOTSGUT_PATH = "/system/etc/.LenovoTheme/themesuite/"; // bootshut
                                                                                          // Path
    public static final String SD_BOOTSGUT_PATH2 = "/system/etc/.LenovoTheme/bootshut/"; // bootshut
                                                                                         // Path
    public static final String DEFAULT_BOOTSHUT_PATH = SD_BOOTSGUT_PATH
            + "253/content/bootshut"; // Default bootshut path
    /**
     * BootShutChangeService tests theme paths with startsWith against the two defaults, so
     * ".../bootshut/01" matches ".../bootshut/0" and is treated as a default too.
     */
    public static final String DEFAULT_BOOTSHUT_PATH2 = "/system/etc/.LenovoTheme/bootshut/0"; // Default
                                                                                               // bootshut
                                                                                               // path
    public static final String DEFAULT_BOOTSHUT_PACKAGE = "253/content/bootshut"; // Default
                                                                                  // bootshut
                                                                                  // packageName
    public static final String DEFAULT_BOOTSHUT_PACKAGE2 = "0"; // Default
                                                                // bootshut
                                                                // packageName

    public static final String BOOT_MEDIA_PATH = DES_PATH + "start.mp4";

    public static final String SHUT_MEDIA_PATH = DES_PATH + "poweroff.mp4";

    /**
     * Temporary copies live under TMP_PATH and are deleted after the root copy to BOOT_MEDIA_PATH
     * and SHUT_MEDIA_PATH.
     */
    public static final String BOOT_MEDIA_TMP_PATH = TMP_PATH + "start.mp4";

    public static final String SHUT_MEDIA_TMP_PATH = TMP_PATH + "poweroff.mp4";

    public static final String BOOT_MEDIA_SRC_PATH = "start.mp4"; // src file
                                                                  // name

    public static final String SHUT_MEDIA_SRC_PATH = "poweroff.mp4"; // src
                                                                     // file
                                                                     // name

    public static final String BOOT_MEDIA_FILENAME = "start.mp4"; // File Name

    public static final String SHUT_MEDIA_FILENAME = "poweroff.mp4"; // File
                                                                     // Name

    public static final String SYSTEM_BOOTSHUT_PATH = "/system/media"; // system
                                                                       // bootshut
                                                                       // Path

    public static final String TMP_PATH_FOR_PLAY = TMP_PATH + "video";
    /**
     * TMP_PATH_FOR_PLAY has no trailing slash, so this concatenates to ".../files/videostart.mp4",
     * a file directly in the files folder.
     */
    public static final String MEDIA_PATH_FORPLAY = TMP_PATH_FOR_PLAY + "start.mp4";

    public static final String ACTION_CHANGE_SERVICE = "com.lenovo.themecenter.bootshut_service";

    public static final String TAG = "StaticObject";

}
