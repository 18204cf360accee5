/*
 * Installs a theme's boot and shutdown videos (start.mp4, poweroff.mp4) and prepares one of them
 * for preview. startChanging stores the path and callback and starts a thread. For the two default
 * folders that thread calls BootShutUtils.delFilesLocalDir; otherwise it copies each video to a
 * temporary file, copies that with root rights into /data/local/, sets mode 644 and deletes the
 * temporaries. It then reports through IDoApplyCallback. prepareMediaFiles copies one video to the
 * play path on its own thread and posts a MsgObj to the caller's Handler. Both write the shared
 * mPath field, so whichever call sets it last decides the folder that is read.
 */
package com.lenovo.themecenter.bootshut;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.model.base.IDoApplyCallback;
import com.lenovo.themecenter.util.RootExecUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BootShutChangeService {
    
    private static final String TAG = "BootShutChangeService";

    private Context mContext;

    private IDoApplyCallback mCallback;
    
    private String mPath;

    
    public class MsgObj {
        /**
         * mPath holds the preview file location and mPkg the source folder the preview came from.
         */
        public String mPath;
        public String mPkg;
        
    }
    
    
    public BootShutChangeService(Context context) {
        
        mContext = context;
    }
    
    /**
    * Start Change Boot SHutdown Video
    */
    public void startChanging(String path, IDoApplyCallback callback){
        
        Log.d(TAG, "startChanging");
        // A null path returns before the callback is stored, so the caller gets neither success
        // nor failure.
        if (mContext == null || path == null) {
            
            Log.d(TAG, "startChanging, null,return!");
            return;
        }
        mCallback = callback;
        mPath = path;
        new Thread() {
            public void run() {

                doStart();
            }
        }.start();
    }
    
    public void prepareMediaFiles(String filePath, Handler mHandler ) {
        if (mContext == null) {
            Log.d(TAG, "prepareMediaFiles, mContext == null,return!");
            return;
        }
        Log.d(TAG, "prepareMediaFiles, filePath = :" + filePath);
        new Thread() {
            public void run() {

                doStartPrepareMediaFiles(filePath, mHandler);
            }
        }.start();
    }
    
    private void doStartPrepareMediaFiles(String path, Handler mHandler) {
        
        try {
            
            mPath = path;
            // Folders under /system/media supply the shutdown video for preview and every other
            // folder supplies the boot video; both are written to MEDIA_PATH_FORPLAY.
            if (mPath.startsWith(StaticObject.SYSTEM_BOOTSHUT_PATH)) {
                
                prepareFileFromAsset(StaticObject.SHUT_MEDIA_SRC_PATH,
                        StaticObject.MEDIA_PATH_FORPLAY);
            } else {
                
                prepareFileFromAsset(StaticObject.BOOT_MEDIA_SRC_PATH,
                        StaticObject.MEDIA_PATH_FORPLAY);
            }

            
            // Message 3 is sent only after the copy finishes; an exception skips it, so the
            // Handler gets no message when preparation fails.
            Message msg = mHandler.obtainMessage(3);
            MsgObj msgobj = new MsgObj();
            msgobj.mPath = StaticObject.MEDIA_PATH_FORPLAY;
            msgobj.mPkg = path;
            msg.obj = msgobj;
            
            mHandler.sendMessage(msg);
            
        } catch (Exception e) {
            
            e.printStackTrace();
        } 
    }
    
    
    /**
     * Any exception thrown while copying calls BootShutUtils.delFilesLocalDir and then
     * applyFailed; a null callback just skips the report.
     */
    private void doStart(){
        
        try {
            
            //Copy All files From Assets
            copyAllAssetFilesToLocalDir();
    
            //If All Success,send result to callback
            if(mCallback != null)
                mCallback.applySuccess();
            
        } catch (Exception e) {
            
            //if error, we should delete all tmp files in local dir.
            BootShutUtils.delFilesLocalDir(mContext);
            
            //If Error,send result to callback
            if(mCallback != null)
                mCallback.applyFailed();
        }
        
        
    }
    
    private void copyFileFromAsset(String srcfilename, String desPath) throws Exception {
        
        prepareFileFromAsset(srcfilename, desPath);

        // prepareFileFromAsset wrote the temporary to desPath. Callers pass TMP_PATH plus the same
        // file name, so the root copy reads that temporary and writes /data/local/ plus the file
        // name.
        RootExecUtils.copyFile(mContext, StaticObject.TMP_PATH + srcfilename,
                StaticObject.DES_PATH + srcfilename);
        
    }
    
    private void prepareFileFromAsset(String srcfilename, String desPath) throws Exception {

        //Create tmp folder
        createTmpDir();
        // The source is mPath, a slash and the file name, so "/a/b" with "start.mp4" reads
        // "/a/b/start.mp4". A missing file throws to the caller.
        InputStream inStream = new FileInputStream(mPath + "/"
                + srcfilename);
        FileOutputStream fs = new FileOutputStream(desPath);
        // Copies in 1024-byte chunks until read returns -1; opening desPath replaces any file
        // already there.
        if (inStream != null && fs != null) {

            byte[] buffer = new byte[1024];
            int byteread;
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);

            }

            inStream.close();
            fs.close();

        } else {
            Log.d(TAG, "stream is null");
        }
    }
    
    private void copyAllAssetFilesToLocalDir() throws Exception{

        Log.d(TAG, "copyAllAssetFilesToLocalDir start");
        //Create tmp folder
        createTmpDir();
        
        //assign to default, delete files from local path.
        if (mPath
                .startsWith(StaticObject.DEFAULT_BOOTSHUT_PATH)
                || mPath
                        .startsWith(StaticObject.DEFAULT_BOOTSHUT_PATH2)) {

            //delete
            BootShutUtils.delFilesLocalDir(mContext);
        } else {

            
            //Copy boot animation
            copyFileFromAsset(StaticObject.BOOT_MEDIA_SRC_PATH, StaticObject.BOOT_MEDIA_TMP_PATH);
            
            //Copy Shutdown animation
            copyFileFromAsset(StaticObject.SHUT_MEDIA_SRC_PATH, StaticObject.SHUT_MEDIA_TMP_PATH);
            
            //set files primession
            setFilesPrimession();
            //del tmp files
            delTmpFiles();
        }
        Log.d(TAG, "copyAllAssetFilesToLocalDir end");
    }

    private void setFilesPrimession() {
    	// Both chmod lines are joined with newlines into one command run through RootExecUtils.
    	// The result is only logged, so a failed chmod still ends in applySuccess.
    	String comString="";
    	//start.mp4
    	comString += ("chmod 644 " + StaticObject.BOOT_MEDIA_PATH)+"\n";
    	//poweroff.mp4
    	comString += ("chmod 644 " + StaticObject.SHUT_MEDIA_PATH)+"\n";
    	Log.d(TAG, "setFilesPrimession comString = "+comString);
        boolean result = RootExecUtils.executeCommand(mContext,comString);
        Log.d(TAG, "setFilesPrimession result = "+result);
    }
    
    private void createTmpDir(){
        
        try{
            
            // TMP_PATH1 is built from Environment.getDataDirectory() and normally names the same
            // files folder as TMP_PATH. When absent, it is created and made writable by everyone;
            // any failure is only logged.
            File filedir = new File(StaticObject.TMP_PATH1);
            if(filedir != null){
                
                if(!filedir.exists()){
                    
                    filedir.mkdirs();
                    filedir.setWritable(true, false);
                    
                }
                
            }
            
        }catch(Exception e){
            Log.d(TAG, "createTmpDir fail");
        }
    }

    /**
     * Missing files are skipped and failures are logged, so cleanup never throws into the copy
     * flow.
     */
    private void delFile(String filepath) {
        
        try{
            File delFile = new File(filepath);
            if(delFile != null){
                
                if(delFile.exists()){
                    
                    delFile.delete();
                    
                }
                
            }
            
        }catch(Exception e){
            
            Log.e(TAG, "del file failed :" + e.toString());
            
        }
        
    }
    
    private void delTmpFiles() {

        //remove boot file
        delFile(StaticObject.BOOT_MEDIA_TMP_PATH);
        
        //remove shutdown file
        delFile(StaticObject.SHUT_MEDIA_TMP_PATH);
        
    }

}
