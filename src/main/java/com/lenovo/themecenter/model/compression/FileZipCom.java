/*
 * Writes zip archives and reads them back through the Apache zip classes, using an entry-name
 * encoding chosen once in the constructor. Writing runs initCompression, then compression (or
 * compressionfile and compressionFolder) for each item, then compressionOver. Reading starts with
 * initUnCompression. After that, either getNextPath and unCompressionNext are called in pairs over
 * the shared enumeration, or unCompressionList caches every entry, which unCompressionSubFile and
 * unCompressionOpenFile need. Every extraction goes through unCompressionNext, which writes the
 * entry held in mZipEntry to mItemPath. bIsCancel stops the copy loops.
 */
package com.lenovo.themecenter.model.compression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lenovo.themecenter.model.FileExNative;
import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.model.fileoperator.FileEx;
import com.lenovo.themecenter.model.fileoperator.FileGlobal;
import com.lenovo.themecenter.model.fileoperator.FileOperation;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.util.AdapterUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 支持工具包标准zip工具解压
 * 该工具解压不保存编码格式，使用参数编码格式
 * 该工具编码格式根据项目使用UTF-8或GBK编码
 * */
public class FileZipCom extends FileCompressionBase {
	private static final String TAG ="FileZipCom";
	private ZipOutputStream mZipOutputStream;//压缩时使用
	ZipFile mZipFile;// 解压缩时使用
	private FileExNative mFileExNative;
	private List<ListItem> zipRootPathList;
	ZipEntry mZipEntry;
	Enumeration mEnumeration;
	private String mZipDir;
	private int mZipDirLen;
	private List<zipFileElement> zipFileElementList;
	private String mPathEncode;
	private String mItemBase;
	/**
	 * Pairs a cached entry with its raw name; directory names keep their trailing '/'.
	 */
	class zipFileElement{
		ZipEntry mZipEntry;
		String filePath;
	}
	/**
	 * Uses FileGlobal.sENCODEUTF when AdapterUtils.isRowProject() is true, otherwise sENCODEGBK,
	 * both for writing entry names and for opening archives.
	 */
	public FileZipCom(Context context) {
		this.mContext = context;
		if(AdapterUtils.isRowProject()) {
			mPathEncode = FileGlobal.sENCODEUTF;
		} else {
			mPathEncode = FileGlobal.sENCODEGBK;
		}
	}

	@Override
	public boolean initCompression(String compressionPath, String comment) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					compressionPath);
			mZipDir = FileStr.getFilrDir(compressionPath);
			mZipDirLen = mZipDir.length();
			CheckedOutputStream checkedStream = new CheckedOutputStream(
					fileOutputStream, new CRC32());
			mZipOutputStream = new ZipOutputStream(checkedStream);
			mZipOutputStream.setEncoding(mPathEncode);
			mFileExNative = new FileExNative(mZipOutputStream);
			mZipOutputStream.setComment(comment);
			mZipOutputStream.setMethod(ZipOutputStream.DEFLATED);// 采用压缩算法 
			mZipOutputStream.setLevel(Deflater.BEST_COMPRESSION);// 设定压缩级别
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 压缩整个文件夹中的所有文件，包括子文件夹
	 */
	@Override
	public boolean compression(String srcPath) {
		// 压缩
		boolean result = false;
		if (FileOperation.isDirectory(srcPath)) {
			result = compressionFolder(srcPath);
		} else {
			result = compressionfile(srcPath);
		}
		return result;
	}

	@Override
	public boolean compressionfile(String srcPath) {
		boolean bResult = true;
		try {
			FileEx fileEx = FileOperation.getFileObject(srcPath);
			// In category mode the entry name is the bare file name; otherwise it is the path
			// relative to the archive folder. With a folder string "/a/b" (length 4),
			// "/a/b/c/d.txt" becomes "c/d.txt", so source paths must start with that folder plus
			// one separator.
			String entryName = "";
			if (bIsCategory){
			    entryName = fileEx.getName();
	        } else {
	            entryName = srcPath.substring(mZipDirLen + 1,srcPath.length());
	        }
			ZipEntry mZipEntryResult = new ZipEntry(entryName);
			mZipOutputStream.putNextEntry(mZipEntryResult);
			int count;
			byte[] buffer = new byte[1024];
			count = fileEx.read(buffer);
			// Copies in 1 KB chunks until end of file, a failed write, or cancel, and an exception
			// also ends the copy with false. A cancelled copy still returns true if no write
			// failed.
			while (count != -1 && bResult && !bIsCancel) {
				try {
					bResult = mFileExNative.write(buffer, 0, count);
					count = fileEx.read(buffer);
				} catch (Exception e) {
					count = -1;
					bResult = false;
				}
			}
			// Flushes after each file; the stream stays open until compressionOver.
			mFileExNative.flush();
			fileEx.close();
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}

	@Override
	public boolean compressionFolder(String srcPath) {
		boolean bResult = true;
		try {
			// Uses the same relative naming as files, and the trailing '/' makes a data-less
			// directory entry, so "/a/b/c" under "/a/b" gives "c/".
			String entryName = srcPath.substring(mZipDirLen + 1,srcPath.length());
			ZipEntry mZipEntryResult = new ZipEntry(entryName + "/");
			mZipOutputStream.putNextEntry(mZipEntryResult);
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}

	@Override
	public void compressionOver() {
		try {
			// Exceptions on close are ignored, so a failed finish is not reported.
			mFileExNative.close();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean getIsEncrypted() {
		// True once unCompressionNext has met an entry whose first read returned 0 bytes.
		return isEncrypted == true;
	}

	@Override
	public boolean initUnCompression(String zippath, FileZipWorker worker) {
		// Opens the archive with the constructor's encoding and starts the entry enumeration; the
		// worker receives progress from unCompressionSubFile.
		boolean bResult = true;
		mWorker = worker;
		try {
			mUnCompressionPath = zippath;
			mZipFile = new ZipFile(zippath, mPathEncode);
			mEnumeration = mZipFile.getEntries();
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}

	@Override
	public int getUnCompressionItemsSize() {
		// Counts by draining the shared enumeration, so call reInit before stepping through
		// entries again.
		int size = 0;
		if (mEnumeration != null) {
			while (mEnumeration.hasMoreElements()) {
				mEnumeration.nextElement();
				size++;
			}
		}
		return size;
	}

	@Override
	public void reInit() {
		if (mZipFile != null) {
			mEnumeration = mZipFile.getEntries();
		}
	}

	@Override
	public boolean unCompressionhasMoreElements() {
		return mEnumeration != null ? mEnumeration.hasMoreElements() : false;
	}

	@Override
	public String getNextPath() {
		mZipEntry = (ZipEntry) (mEnumeration.nextElement());
		String entryName = mZipEntry.getName();
		mItemBase = unCompressionFolder + "/";
		mItemPath = mItemBase + entryName;
		return mItemPath;
	}

	/**
	 * Compares canonical paths, so '..' parts and links are resolved first. The added separator
	 * stops "/x/out" from matching "/x/outer", and a resolution error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int unCompressionNext() {
		// Returns how many items it created: directories made plus one for a written file, so a
		// file entry whose folder did not exist gives 2. An entry that resolves outside mItemBase
		// returns 0 without touching disk.
		int size = 0;
		long src = mZipEntry.getCrc();
		Log.v(TAG, "unCompressionNext src = "+src);
		if (mItemBase != null && !isInsideFolder(mItemBase, mItemPath)) {
			return size;
		}
		// 使用ZIP流作为inputSteam来解压缩,mZipEntry为ZIP流中的一个文件对象
		if (mZipEntry.isDirectory()) {
			if (!FileOperation.isExists(mItemPath)) {
				FileOperation.newDir(mItemPath);
				size++;
			}
		} else {
			// Everything before the last '/' of the target path is the parent folder, which is
			// created if missing.
			String fileDir = mItemPath.substring(0, mItemPath.lastIndexOf("/"));
			if (!FileOperation.isExists(fileDir)) {
				size++;
				FileOperation.newDir(fileDir);
			}
			try {
				FileEx fileDest = FileOperation.getFileObject(mItemPath);
				InputStream inputStream = mZipFile.getInputStream(mZipEntry);
				if (inputStream != null) {
					FileExNative fileSrc = new FileExNative(inputStream);
					// 读入流,保存文件
					byte[] readContent = new byte[1024];
					// A first read of 0 bytes marks the entry as encrypted, so nothing is written.
					// Nothing in this class clears that flag, so later calls on the same object
					// skip their copy too.
					int readCount = fileSrc.read(readContent);
					if (readCount == 0) {
						isEncrypted = true;
					}
					while (readCount != -1 && !bIsCancel && !isEncrypted) {
						try {
							fileDest.write(readContent, 0, readCount);
							readCount = fileSrc.read(readContent);
						} catch (Exception e) {
							readCount = -1;
						}
					}
				}
				// The target is closed after the copy and then deleted if the copy was cancelled
				// or the entry is encrypted; the count still includes it.
				fileDest.close();
				if (bIsCancel || isEncrypted) {
					fileDest.delete();
				}
				size++;
			} catch (Exception e) {
			}
		}
		return size;
	}

	@Override
	public void unCompressionOver() {
		try {
			// Close errors are ignored.
			mZipFile.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Adds an entry to the root list only when its name, minus a directory's trailing '/', has no
	 * '/'. So "res/" adds "res", but "res/a.png" adds nothing.
	 */
	private void addZipRootPathList(zipFileElement zfe) {
		ListItem listItem;
		String fp;
		Drawable currentIcon = null;
		if (zfe.mZipEntry.isDirectory()) {
			fp = zfe.filePath.substring(0, zfe.filePath.length() - 1);
		} else {
			fp = zfe.filePath;
		}
		if (fp.indexOf('/') == -1) {
			String abstractPath = mUnCompressionPath
					+ "/" + fp;
			// save elements of mDirList into listItems
			listItem = new ListItem(abstractPath, currentIcon);
			listItem.setText(fp);
			zipRootPathList.add(listItem);
		}
	}
	/**
	 * Returns only the direct children of filePath. With filePath "res" and entries "res/",
	 * "res/a.png", "res/img/" and "res/img/b.png", the result is "a.png" and "img". The equals
	 * check skips the folder itself, and the charAt test rejects names that only share the prefix,
	 * such as "resources".
	 */
	private List<ListItem> findPathList(String filePath) {
		ListItem listItem;
		String fp;
		String tmp;
		int len = filePath.length();
		int len2;
		List<ListItem> pathList = new ArrayList<ListItem>();
		Drawable currentIcon = null;
		for (int i = 0; i < zipFileElementList.size() && !bIsCancel; i++) {
			if (zipFileElementList.get(i).mZipEntry.isDirectory()) {
				fp = zipFileElementList
						.get(i).filePath.substring(
								0,
								zipFileElementList
										.get(i).filePath.length() - 1);
			} else {
				fp = zipFileElementList.get(i).filePath;
			}
			len2 = fp.length();
			if ((!filePath.equals(fp)) && len < len2 && fp.charAt(len) == '/') {
				tmp = fp.substring(0, len);
				if (filePath.equals(tmp)) {
					String childName = fp.substring(len + 1, len2);
					if (childName.indexOf('/') == -1) {
						String abstractPath = mUnCompressionPath
								+ "/" + fp;
						// 将DirList里的子目录名存入listItems里
						listItem = new ListItem(abstractPath, currentIcon);
						listItem.setText(childName);
						pathList.add(listItem);
					}
				}
			}
		}
		return pathList;
	}

	/*
	 * 获取压缩包内指定路径的文件列表
	 * 
	 * @see
	 * com.lenovo.themecenter.model.compression.FileCompressionBase#unCompressionList
	 * (java.lang.String)
	 */
	@Override
	public List<ListItem> unCompressionList(String filePath) {
		// Builds the entry cache and the root list once, on the first call, from a restarted
		// enumeration; later calls reuse that cache.
		if (filePath == null)
			return null;
		if (zipFileElementList == null) {
			zipFileElementList = new ArrayList<zipFileElement>();
			zipRootPathList = new ArrayList<ListItem>();
			reInit();
			while (unCompressionhasMoreElements() && !bIsCancel) {
				zipFileElement zfe = new zipFileElement();
				zfe.mZipEntry = (ZipEntry) (mEnumeration.nextElement());
				zfe.filePath = zfe.mZipEntry.getName();
				zipFileElementList.add(zfe);
				addZipRootPathList(zfe);
			}
		}
		// "/" asks for the top-level items; any other path matches only when written as an entry
		// name without a trailing '/'.
		if (filePath.equals("/")) {
			return zipRootPathList;
		} else {
			return findPathList(filePath);
		}
	}

	/*
	 * <br>功能简述:返回filePath下所有文件详情
	 */
	@Override
	public void unCompressionSubFile(String filePath) {
		String fp;
		String tmp;
		int len = filePath.length();
		int len2;
		// Needs the list built by unCompressionList(). Every entry at or under filePath is
		// extracted, the folder entry itself included.
		for (int i = 0; i < zipFileElementList.size() && !bIsCancel; i++) {
			if (zipFileElementList.get(i).mZipEntry.isDirectory()) {
				fp = zipFileElementList.get(i).
					filePath.substring(
							0,
							zipFileElementList.get(i).filePath
									.length() - 1);
			} else {
				fp = zipFileElementList.get(i).filePath;
			}

			len2 = fp.length();
			// Matches the folder itself (equal length) or anything below it; the charAt test
			// rejects names that only share the prefix.
			if (len == len2 || (len < len2 && fp.charAt(len) == '/')) {
				tmp = fp.substring(0, len);
				if (filePath.equals(tmp)) {
					mZipEntry = zipFileElementList.get(i).mZipEntry;
					String entryName = mZipEntry.getName();
					//压缩包中文件名儿不要压缩包本身文件名
					int lastDot = unCompressionFolder.lastIndexOf('/');
					String foldPath = unCompressionFolder.substring(0, lastDot);
					mItemBase = foldPath + "/";
					mItemPath = mItemBase + entryName;
					if (mWorker != null) {
						mWorker.setUnzipSubDirProgress(i);
					}
					unCompressionNext();
				}
			}
		}
	}

	/**
	 * Extracts one file entry, matched by its exact name, into a fixed temporary folder and
	 * returns that path. It returns null when there is no cache, or when no non-directory entry
	 * matches. The path is returned even if the copy was skipped or failed.
	 */
	@Override
	public String unCompressionOpenFile(String filePath) {
		String tmpFilePath = null;
		if (zipFileElementList == null)
			return null;
		for (int i = 0; i < zipFileElementList.size() && !bIsCancel; i++) {
			if (!zipFileElementList.get(i).mZipEntry.isDirectory()) {
				String fp = zipFileElementList.get(i).filePath;
				if (filePath.equals(fp)) {
					mZipEntry = zipFileElementList.get(i).mZipEntry;
					String entryName = mZipEntry.getName();
					mItemBase = "/mnt/sdcard/.ThemeCenter/";
					tmpFilePath = new String(
							"/mnt/sdcard/.ThemeCenter/"+ entryName);
					mItemPath = tmpFilePath;
					unCompressionNext();
					break;
				}
			}
		}
		return tmpFilePath;
	}
}
