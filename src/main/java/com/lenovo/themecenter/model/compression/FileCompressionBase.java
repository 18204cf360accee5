package com.lenovo.themecenter.model.compression;

import android.content.Context;

import com.lenovo.themecenter.model.base.ListItem;

import java.util.List;

/**
 * State for one job. An instance is driven through an init method, then per-entry calls, then the
 * matching Over method.
 */
abstract class FileCompressionBase {
	public Context mContext;
	FileZipWorker mWorker;
	String unCompressionFolder;
	String mUnCompressionPath;
	String mItemPath;
	/**
	 * Polled by the copy and listing loops. Setting it stops work after the current buffer or
	 * entry.
	 */
	boolean bIsCancel = false;
	boolean bIsCategory = false;
	/**
	 * Set during extraction when an entry's first read returns 0 bytes. Nothing here resets it, so
	 * it stays true for later entries of the same instance.
	 */
	boolean isEncrypted = false;
	/**<br>功能简述:文件存放路径
	 * <br>注意:必须是文件夹路径*/
	public void setDestPath(String foldPath) {
		// A '/' is appended when entry paths are built, so pass the folder without a trailing '/'.
		unCompressionFolder = foldPath;
	}
	
	/**<br>功能简述:是否分类
	 * <br>注意:其他不需要使用*/
	public void setIsCategory(boolean b) {
	    // When true, each compressed file's entry name is only its file name, and parent folders
	    // are dropped.
	    bIsCategory = b;
	}

	/**<br>功能简述:是否取消 */
	public void setCancel(boolean isCancel) {
		bIsCancel = isCancel;
	}

	/**<br>功能详细描述:根据原路径压缩
	 * @param srcPath:压缩根目录
	 * @return 压缩成功返回true，失败返回false */
	abstract boolean compression(String srcPath);
	
	/**<br>功能详细描述:压缩初始化
	 * @param compressionPath:压缩后存放目录
	 * @param comment:备注，国产无效 */
	abstract boolean initCompression(String compressionPath, String comment);
	
	/**<br>功能详细描述:文件压缩
	 * @param filePath:要压缩的文件路径
	 * @return 压缩成功返回true，失败返回false */
	abstract boolean compressionfile(String filePath);
	
	/**<br>功能详细描述:文件夹压缩
	 * @param folderPath:文件夹路径
	 * @return 压缩成功返回true，失败返回false */
	abstract boolean compressionFolder(String folderPath);
	
	/**<br>功能详细描述:压缩完成 */
	abstract void compressionOver();
	
	/**<br>功能详细描述:是否加密压缩包
	 * @return 压缩包加密，返回true，没有加密返回false */
	abstract boolean getIsEncrypted();
	
	
	/**<br>功能详细描述:解压缩初始化
	 * @param zipPath:压缩包路径
	 * @param worker:ZipWorker
	 * @return 初始化成功返回true，失败返回false */
	abstract boolean initUnCompression(String zipPath,FileZipWorker worker);
	
	/**<br>功能详细描述:获取压缩包内文件数
	 * @return 返回总文件数 */
	abstract int getUnCompressionItemsSize();
	
	/**<br>功能详细描述:重置初始化
	 * <br>注意:Reset the initialization */
	abstract void reInit();
	
	/**<br>功能详细描述:是否还有文件
	 * @return 还有文件返回true，文件结束返回false */
	abstract boolean unCompressionhasMoreElements();
	
	/**<br>功能详细描述:返回压缩包内下一个文件的路径
	 * @return 返回路径 */
	abstract String getNextPath();
	
	/**<br>功能详细描述:解压缩下一个文件
	 * @return 返回总文件数 */
	abstract int unCompressionNext();
	
	/**<br>功能详细描述:解压缩完成 */
	abstract void unCompressionOver();
	
	/**<br>功能详细描述:获取一级路径下文件名队列
	 * @param filePath:获取路径
	 * @return 该路径列表 */
	abstract List<ListItem> unCompressionList(String filePath);

	/**<br>功能详细描述:获取某路径下所有文件
	 * @param filePath:获取路径 */
	abstract void unCompressionSubFile(String filePath);

	/**<br>功能详细描述:获取文件的临时路径
	 * @param filePath :需要打开的文件路径
	 * @return 返回文件的临时路径 */
	abstract String unCompressionOpenFile(String filePath);
	
    /**
     * Progress is passed as an entry index, not as a byte count.
     */
    interface progressCallback{
        void setUnzipSubDirProgress(int size);
    }
}
