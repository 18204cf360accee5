/*
 * Finds the OEM directory by calling Environment's getOemDirectory by name, and gives its path.
 */
package com.lenovo.themecenter.model.reflect;

import android.util.Log;

import java.io.File;

public class EnvironmentEx extends PortingClass {

    /**
     * One shared instance serves both static methods.
     */
    private static EnvironmentEx environmentEx = new EnvironmentEx();
    private static String TAG = "LenovoThemeCenter-EnvironmentEx";

    public EnvironmentEx() {
        super("android.os.Environment");
    }

    public static File getOemDirectory() {
        File reFile = null;
        try {
            reFile = environmentEx.invokeStaticMethod("getOemDirectory",
                    new Class<?>[] {}, File.class);
        } catch (Exception e) {
            Log.v(TAG, "getOemDirectory not defined in framework!");
        }
        return reFile;
    }
    
    /* falls back to "/preload" when the framework has no OEM directory */
    public static String getOemDirectoryPath(){
        String path = "/preload";
        File f = getOemDirectory();
        if(f != null){
            path = f.getPath();
        }
        return path;
    }
}
