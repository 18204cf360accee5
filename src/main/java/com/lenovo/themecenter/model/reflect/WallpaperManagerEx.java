/*
 * Reaches WallpaperManager methods by name on the wrapped object: stream and bitmap setters for
 * the home and lock screen, a bitmap getter, file copy helpers and theme RRO directory operations.
 * Several methods come with a finder that reports whether the method exists, so callers can test
 * before invoking. clearThemeRRODir and copyThemeRROFile run that check themselves and return
 * false without calling anything when the method is missing.
 */
package com.lenovo.themecenter.model.reflect;

import android.graphics.Bitmap;

import java.io.InputStream;

public class WallpaperManagerEx extends PortingClass {

    public WallpaperManagerEx() {
        super("android.app.WallpaperManager");
    }

    public Void setStream(InputStream data) {
        return invokeInstanceMethod("setStream", new Class<?>[] {
            InputStream.class
        }, Void.class, data);
    }

    public Void setLockScreenBitmap(Bitmap bitmap) {
        return invokeInstanceMethod("setLockScreenBitmap", new Class<?>[] {
            Bitmap.class
        }, Void.class, bitmap);
    }

    public Void setLockScreenStream(InputStream data) {
        return invokeInstanceMethod("setLockScreenStream", new Class<?>[] {
            InputStream.class
        }, Void.class, data);

    }
    public Void setBitmapLenovo(Bitmap bitmap) {
        return invokeInstanceMethod("setBitmapLenovo", new Class<?>[] {
            Bitmap.class
        }, Void.class, bitmap);
    }
    
    public Bitmap getBitmapPure() {
        // Null is passed for both the parameter types and the arguments of this no-argument
        // method.
        return invokeInstanceMethod("getBitmapPure", null, Bitmap.class, (Object[])null);
    }
    
    public void LTC_ROOT_TRANSFILE(InputStream is,String srcFileName, String dstFilename) {
        invokeInstanceMethod("LTC_ROOT_TRANSFILE", new Class<?>[] {
            InputStream.class, String.class, String.class
        }, Void.class, is, srcFileName, dstFilename);
    }
    
    /*
     * find method LTC_ROOT_TRANSFILE 
     * */
    public boolean isEnableLtcRootTransfile(){
        // A non-null result means a method with exactly these three parameter types exists.
        return findMethod("LTC_ROOT_TRANSFILE", 
                new Class<?>[] {InputStream.class,String.class, String.class}) != null;
    }
    
    public void CopyFileFromExternalStorage(InputStream is,String srcFileName, String dstFilename) {
        // The wrapper's name differs from the target method only in the case of its first letter.
        invokeInstanceMethod("copyFileFromExternalStorage", new Class<?>[] {
            InputStream.class, String.class, String.class
        }, Void.class, is, srcFileName, dstFilename);
    }
    
    /*
     * find method copyFileFromExternalStorage 
     * */
    public boolean isEnableCopyFileFromExternalStorage(){   
        return findMethod("copyFileFromExternalStorage", new Class<?>[] {
                InputStream.class, String.class, String.class}) != null;
    }
    
    public boolean findMethodClearThemeRRODir(){
        // A null Class array stands for the parameter-type list, the same form
        // invokeInstanceMethod gets in clearThemeRRODir.
        Class[] cls = null;
        return findMethod("clearThemeRRODir",cls) != null;
    }
    
    public boolean clearThemeRRODir(){
        boolean result = true;
        // true means the call was made, not that it succeeded; false only means the method was not
        // found.
        if(findMethodClearThemeRRODir()){
            invokeInstanceMethod("clearThemeRRODir", null, Void.class, (Object[])null);
        }else{
            result = false;
        }
        return result;
    }
    
    public boolean findMethodCopyThemeRROFile(){
        return findMethod("copyThemeRROFile", String.class) != null;
    }
    
    /**
     * A platform without copyThemeRROFile gives false and the path is never passed on.
     */
    public boolean copyThemeRROFile(String path){
        boolean result = true;
        if(findMethodCopyThemeRROFile()){
            invokeInstanceMethod("copyThemeRROFile", new Class<?>[] {
                    String.class}, Void.class, path);
        }else{
            result = false;
        }
        return result;
    }
    
}
