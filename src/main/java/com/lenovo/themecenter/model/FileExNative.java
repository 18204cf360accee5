/*
 * Implements FileEx over a local java.io.File: each file operation becomes a direct File call, and
 * bytes move through lazily opened buffered streams kept in FileEx's fields. The first read or
 * write opens its stream, and later calls continue from the current position. close releases the
 * streams and resets them, so the next call starts again at the beginning. Only the path
 * constructor sets mFile, so the file and stream methods need an instance built from a path.
 */
package com.lenovo.themecenter.model;

import android.net.Uri;

import com.lenovo.themecenter.model.fileoperator.FileEx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileExNative extends FileEx {
    public static String FileExseparator = File.separator;
    
    private File mFile = null;
    
    public FileExNative(String filePath) {
        super(filePath);
        // mFilePath is read after the FileEx constructor has run with the same path.
        mFile = new File(mFilePath);
    }
    
    public FileExNative(OutputStream out){
        // This constructor and the next leave mFile null, so methods here that use mFile throw
        // NullPointerException on such instances.
        super(out);
    }
    
    public FileExNative(InputStream in){
        super(in);
    }

    public String[] list() {
        // Returns absolute paths, or null rather than an empty array when the directory is empty
        // or unreadable, or when the path is not a directory.
        String[] fileList = null;
        File[] files = mFile.listFiles();
        int len = 0;
        if (files != null){
            len = files.length;
        }
        if (len > 0){
            fileList = new String[len];
            for (int i = 0; i< len; i++){
                fileList[i] = files[i].getAbsolutePath();
            }
        }
        return fileList;
    }
    
    public List<fileInfo> list2(boolean sdcard) {
        // Unlike list, this always returns a list; it is empty in the cases where list returns
        // null.
        List<fileInfo> fileList = new ArrayList<fileInfo>();
        File[] files = mFile.listFiles();
        int len = 0;
        if (files != null){
            len = files.length;
        }
        for (int i = 0; i< len; i++){
            fileInfo fileListItem = new fileInfo();
            fileListItem.filePath = files[i].getAbsolutePath();
            fileListItem.fileName = files[i].getName();
            fileListItem.bIsDir = files[i].isDirectory();
            fileListItem.bIsHidden = files[i].isHidden();
            fileListItem.fileTime = files[i].lastModified();
            // The size comes from available() on a fresh stream. Opening a directory fails, so a
            // directory's size is left at the fileInfo default.
            try {
                FileInputStream fis = new FileInputStream(files[i]);
                fileListItem.fileSize = fis.available();
                fis.close();
            }catch (Exception e){
                
            }
            fileList.add(fileListItem);
        }
        return fileList;
    }

    public boolean delete() {
        return mFile.delete();
    }

    public boolean rename(String newFilePath) {
        File newFile = new File(newFilePath);
        // On success mFile still names the old path, so later calls on this object act on the old
        // name.
        return mFile.renameTo(newFile);
    }
    
    public boolean newfile() {
        boolean bRes=false;
        try {
            // Returns false when the file already exists or creation fails; the IOException is
            // only printed.
            bRes = mFile.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
        }
        return bRes;
    }

    public boolean newDir() {
        // mkdir creates only the last path element, so it fails when the parent directory is
        // missing.
        return mFile.mkdir();
    }
    
    @Override
    public boolean canExecute() {
        // Reports false regardless of the file's permissions.
        return false;
    }

    public boolean canRead() {
        return mFile.canRead();
    }
    
    @Override
    public boolean canWrite(){
        return mFile.canWrite();
    }
    
    @Override
    public String getName() {
        return mFile.getName();
    }
    
    @Override
    public String getParent(){
        return mFile.getParent();
    }

    @Override
    public String getPath() {
        return mFile.getPath();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }
    
    @Override
    public boolean isFile(){
        return mFile.isFile();
    }

    @Override
    public boolean isExists() {
        return mFile.exists();
    }

    @Override
    public boolean isHidden() {
        return mFile.isHidden();
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public int size() {
        // Returns 0 for a missing file, a directory or any read failure, the same as for an empty
        // file.
        int filesize = 0;
        try {
            FileInputStream fis = new FileInputStream(mFile);
            filesize = fis.available();
            fis.close();
         }catch (Exception e){
         }
        return filesize;
    }

    public int read(byte[] buffer) {
        int readByte=0;
        try {
            // The first call opens the file, and later calls continue where the previous read
            // stopped. The result is -1 at end of file and 0 if opening or reading fails.
            if(mInputStream == null){
                mInputStream = new FileInputStream(mFile);
                mBufferedInputStream = new BufferedInputStream(mInputStream);
            }
            readByte = mBufferedInputStream.read(buffer);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readByte;
    }

    public boolean write(byte[] buffer, int offset, int length) {
        boolean written=false;
        try{
            // Opening FileOutputStream here truncates an existing file, so the first write after
            // construction or close replaces the content. Later writes append through the same
            // buffer, which reaches the disk only on flush or close.
            if(mOutputStream == null){
                mOutputStream = new FileOutputStream(mFile);
                mBufferedOutputStream = new BufferedOutputStream(mOutputStream);
            }
            mBufferedOutputStream.write(buffer, offset, length);
            written = true;
        }catch(FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return written;     	
    }
    
    @Override
    public void flush(){
        try {
            // Needs a prior write; without one, mBufferedOutputStream is null and this throws
            // NullPointerException.
            mBufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void close(){
        try {
            if(mBufferedInputStream != null){
                mBufferedInputStream.close();
                // Clearing the fields makes the next read or write reopen the file from the start.
                mInputStream = null;
                mBufferedInputStream = null;
            }
            if(mBufferedOutputStream != null){
                mBufferedOutputStream.close();
                mOutputStream = null;
                mBufferedOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void disConnect(){
        
    }
    
    @Override
    public Uri toURI(){
        // Builds a file: Uri from mFile's path.
        return Uri.fromFile(mFile);
    }

}
