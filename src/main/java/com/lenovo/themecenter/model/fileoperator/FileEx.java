/*
 * Abstract file handle on which file-system or stream back ends are built; subclasses supply
 * naming, queries, create, delete, rename, listing, byte I/O and disconnect. A handle is built
 * from a path, or from a raw stream that the constructor also wraps in a buffered stream, keeping
 * both. fileInfo records one listing entry; the file workers read only its filePath and bIsDir
 * from FileOperation.list2.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class FileEx {

    protected String mFilePath;
    protected OutputStream mOutputStream = null;
    protected BufferedOutputStream mBufferedOutputStream = null;
    protected InputStream mInputStream = null;
    protected BufferedInputStream mBufferedInputStream = null;

    /**
     * An inner, non-static class, so each instance needs an enclosing FileEx. fileSize is an int,
     * which caps sizes at 2147483647 bytes.
     */
    public final class fileInfo {
        public String fileName;
        public String filePath;
        public int    fileSize;
        public boolean bIsDir;
        public boolean bIsHidden;
        public long fileTime;
    }
    
	public FileEx(){
	};
	public FileEx(String filePath){
		this.mFilePath = filePath;
	};
	
	/**
	 * The raw stream and its buffered wrapper share one underlying stream, so reads or writes
	 * through either one reach the same data.
	 */
	public FileEx(OutputStream opt){
		this.mOutputStream = opt;
		this.mBufferedOutputStream = new BufferedOutputStream(opt);
	}
	public FileEx(InputStream ips){
		this.mInputStream = ips;
		this.mBufferedInputStream = new BufferedInputStream(ips);
	}
	
	/**
	 * 得到文件(夹)名
	 */
	public abstract String getName();
	
	/**
	 * 获取最后修改时间
	 */
	public abstract long lastModified();
	
	/**
	 * 获取路径
	 */
	public abstract String getPath();
	
	public abstract Uri toURI();
	
	/**
	 * 获取父目录
	 */
	public abstract String getParent();
	
	/**
	 * 是否是隐藏文件
	 */
	public abstract boolean isHidden();
	
	/**
	 * 是否是文件
	 */
	public abstract boolean isFile();
	
	/**
	 * 是否是文件夹
	 */
	public abstract boolean isDirectory();
	
	/**
	 * 文件(夹)是否存在
	 */
	public abstract boolean isExists();
	
	/**
	 * 是否可读
	 */
	public abstract boolean canRead();
	
	/**
	 * 是否可写
	 */
	public abstract boolean canWrite();
	
	/**
	 * 是否可执行
	 */
	public abstract boolean canExecute();
	
	/**
	 * 删除文件或文件夹
	 */
	public abstract boolean delete();
	
	public abstract boolean newfile();

	
	public abstract boolean newDir();
	
	/**
	 * 文件(夹)重命名
	 * @param dstName 新的文件名
	 */
	public abstract boolean rename(String dstName);
	
	/**
	 * 列出文件夹内的每一个文件和文件夹名
	 */
	public abstract String[] list();
	
	/**
	 * 列出文件夹内的每一个文件和文件夹信息，返回类型fileInfo
	 */
	public abstract List<fileInfo> list2(boolean onlyFile);
	
	/**
	 * 获取文件大小
	 */
	public abstract int size();
	
	public abstract boolean write(byte[] b, int off, int len);
	public abstract void flush();
	public abstract void close();
	
	public abstract int  read(byte[] data);
	
	public abstract void  disConnect();

}
