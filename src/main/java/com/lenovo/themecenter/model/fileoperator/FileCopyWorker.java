/*
 * Copies the files behind a list of ListItems into one theme resource folder and renames each to
 * mResId plus its extension. It reports progress and the result through the base worker's bundles.
 * work() waits for the destination folder, empties it, flattens the items into a file list via
 * prepareFileList, then copies each file with copyFile. Progress counts files when there are
 * several and bytes when there is only one. setWorkItems, setDstPath and setResId must run before
 * work. onFinish clears the cancel and background atomics, then sends copy_finish with the last
 * destination path or "failed".
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.util.AdapterUtils;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileCopyWorker extends FBProgressWorker {
	private static final String TAG = "FileCopyWorker";
	private boolean bCut;
	private List<ListItem> mItems;
	private List<String> mItemsDest;
	private List<String> mItemsFolder;
	private int mMaxEntry;
	private AtomicBoolean mCancelAtomic;
	private AtomicBoolean mBackgroudAtomic;
	private int mItemCount;
	private String mDstPath;
	private String mResId;
	private String mSrcFolderPath;
	public boolean bIsAsked;
	public boolean bAutoOverwrite=true;
	public boolean mSkipExisting=true;
	private String mDestFullPath=null;
	private Context mContext=null;
	private HashMap<String, String> mLockscreenInfoMap=null;
	
	public FileCopyWorker(boolean bCut, Context context)
	{
		this.bCut=bCut;
		mCancelAtomic=new AtomicBoolean(false);
		mBackgroudAtomic=new AtomicBoolean(false);
		mItemsDest=new ArrayList<String>();
		mItemsFolder=new ArrayList<String>();
		mContext=context;
	}
	
	//提示用户并等待处理结果
	public void alertUserAndWait()
	{
		this.setState(1);
		this.sendBundle("copy_alert", "");
		this.waitUntilFinish();
	}
	
	/**
	 * Flattens mItems into mItemsDest: plain files go in as they are, and folders are walked
	 * recursively. mMaxEntry ends as the number of files collected, so a cancel midway leaves a
	 * partial count.
	 */
	public void prepareFileList()
	{
		for(int i=0;i<mItems.size();i++)
		{
			if(isCancel())//中断
				break;
			
			String filePath=mItems.get(i).getCompleteText();
			if(mItems.get(i).getIsDir())
				prepareFileFromDir(filePath);
			else
			{
				mItemsDest.add(filePath);
			}
		}
		mMaxEntry=mItemsDest.size();
	}
	
	
	/**
	 * Recurses through a folder, adding each file path to mItemsDest and creating the matching
	 * folder under the app files directory plus mDstPath. The relative part comes from cutting
	 * mSrcFolderPath's length off the folder path: root /sdcard/t and folder /sdcard/t/a give
	 * <filesDir>/<mDstPath>/a. For a cut, each visited folder is also recorded in mItemsFolder.
	 */
	private void prepareFileFromDir(String folder)
	{
		//先把拷到的目标文件夹创建起来，不然空文件夹无法复制的
		int indexFrom=mSrcFolderPath.length();
		String fileFolderNew = this.mContext.getFilesDir() +"/"+mDstPath + folder.substring(indexFrom);
		
		if(!isCancel())
		{
			//记录需要删除的文件夹
			if(bCut)
				mItemsFolder.add(folder);
			if(!FileOperation.isExists(fileFolderNew))
				LocalUtils.newFolder(fileFolderNew);

			List<FileEx.fileInfo> fileInfos=FileOperation.list2(folder, false);
			if(fileInfos!=null&&fileInfos.size()>0)
			{
				for(int i=0;i<fileInfos.size();i++)
				{
					if(isCancel())
						break;
					
					FileEx.fileInfo item=fileInfos.get(i);
					String childPath=item.filePath;
					if(!item.bIsDir)//文件
					{
						mItemsDest.add(childPath);
						
					}
					else//文件夹
						prepareFileFromDir(childPath);
				}
			}
		}
	}
	
	public boolean isBackgroud()
	{
		boolean bResult=false;
		if(mBackgroudAtomic!=null)
		{
			bResult=mBackgroudAtomic.get();
		}
		return bResult;
	}

	public boolean isCancel()
	{
		boolean bResult=false;
		if(mCancelAtomic!=null)
		{
			bResult=mCancelAtomic.get();
		}
		return bResult;
	}

	@Override
	public void onBackgroud() {
		if(mBackgroudAtomic!=null)
			mBackgroudAtomic.set(true);
	}

	@Override
	public void onCancel() {
		if(mCancelAtomic!=null)
			mCancelAtomic.set(true);
	}

	/**
	 * Nulls both flags, so isCancel and isBackgroud report false from here on, then sends the
	 * finish bundle.
	 */
	@Override
	public void onFinish() {
		mCancelAtomic=null;
		mBackgroudAtomic=null;
		this.sendOverState();
	}

	public void setDstPath(String path)
	{
		this.mDstPath=path;
	}
	
	public void setResId(String resId){
		this.mResId = resId;
	}
	
	public void setLockscreenInfo (HashMap<String, String> lockscreenInfoMap){
		this.mLockscreenInfoMap = lockscreenInfoMap;
	}
	
	public HashMap<String, String> getLockscreenInfo (){
		return this.mLockscreenInfoMap;
	}
	
	/**
	 * The source root is the parent of the first item, and relative paths later strip its length,
	 * so every item is expected to sit directly in that parent. An empty list throws on get(0).
	 */
	public void setWorkItems(List<ListItem> items)
	{
		this.mItems=items;
		String filePath=mItems.get(0).getCompleteText();
		this.mSrcFolderPath=FileOperation.getParent(filePath);
	}
	
	
	/**
	 * Resets the file counter that updateProgressValue() reports.
	 */
	public void startUpdateProgressValue1by1()
	{
		mItemCount=0;
	}
	
	/**
	 * This and the progress and error updates below are dropped once onBackgroud has set the flag,
	 * so a backgrounded copy keeps running silently. They read mBackgroudAtomic directly, so they
	 * belong before onFinish.
	 */
	@Override
	public void updateProgressMax(int max)
	{
		if(!this.mBackgroudAtomic.get())
			super.updateProgressMax(max);
	}

	@Override
	public void updateProgressText(String text)
	{
		if(!this.mBackgroudAtomic.get())
			super.updateProgressText(text);
	}
	
	/**
	 * Reports the files handled so far. work calls it before incrementing mItemCount, so three
	 * files show 0, 1 and 2.
	 */
	public void updateProgressValue()
	{
		if(!this.mBackgroudAtomic.get())
			updateProgressValue(this.mItemCount);
	}
	
	@Override
	public void updateProgressValue(int value)
	{
		if(!this.mBackgroudAtomic.get())
			super.updateProgressValue(value);
	}

	public void updateProgressValueMax()
	{
		if(!this.mBackgroudAtomic.get())
			updateProgressValue(this.mMaxEntry);
	}
	
	
	public void updateCopyErrorSubdir()
	{
		if(!this.mBackgroudAtomic.get())
			super.sendBundle("copy_error_subdir", "1111");
	}
	
	public void updateCopyError()
	{
		if(!this.mBackgroudAtomic.get())
			super.sendBundle("copy_error", "1111");
	}
	
	public void updateNoMemory()
	{
		if(!this.mBackgroudAtomic.get())
			super.sendBundle("NO_ENOUGHMEMEORY", "1111");
	}

	/**
	 * Sends the last successfully copied destination path, or "failed" if no copy succeeded or the
	 * destination folder never appeared.
	 */
	@Override
	protected void sendOverState()
	{
		if(mDestFullPath == null){
			mDestFullPath = "failed";
		}
		this.sendBundle("copy_finish",mDestFullPath);
	}

	
	//***************************************  Work
	
	public void setIsCategory(boolean isC){
	}
	
	@Override
	public void work(Context context)
	{
		super.work(context);
		this.updateProgressText("copying");
		File des = null;
		// The destination root depends on the AdapterUtils check; copyFile and the recorded result
		// path make the same choice.
		if(AdapterUtils.isLenovoAppIconIntegrationSupport(mContext)){
			des = new File("/data/local/theme_new"+File.separator+mDstPath);
		} else {
			des = new File("/data/local/theme"+File.separator+mDstPath);
		}
		int i = 0;
		// Polls for the destination folder. After four 300 ms sleeps (about 1.2 s) without it
		// appearing, work stops and the result becomes "failed".
		while(!des.exists()){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(i++ > 2){//目标文件夹不存在，拷贝失败
				Log.e("FileCopyWorker", "target dir not exist, copy failed");
				mDestFullPath = "failed";
				return;
			}
		}
		// Deletes the folder's existing entries first, so only the new resource remains;
		// File.delete leaves non-empty subfolders in place.
		if(des.listFiles() != null){
			for(File file : des.listFiles()){
				if(file.exists()){
					file.delete();
				}
			}
		}
		prepareFileList();//获得复制内容
		// A cancel during listing stops before any copy, leaving mDestFullPath null, so
		// copy_finish carries "failed".
		if(isCancel())
			return;
		
		if(mMaxEntry>1)//如果多个文件，就应该用进度条了
			this.updateProgressMax(this.mMaxEntry);
		this.startUpdateProgressValue1by1();
		
		for(String srcPath : mItemsDest){
			if(isCancel())
				break;
			if(mMaxEntry > 1)
				this.updateProgressValue();
			int mIndexFrom=mSrcFolderPath.length();
			// Example: root "/sdcard/t" and "/sdcard/t/wall.jpg" give "wall.jpg", then ".jpg",
			// then mDstPath + "/" + mResId + ".jpg". A name without a dot gets no extension. Every
			// file maps to the same name for its extension, so a later file replaces an earlier one.
			String fullResName = srcPath.substring(mIndexFrom+1);
			int dotIndex = fullResName.lastIndexOf(".");
			String resExt = dotIndex >= 0 ? fullResName.substring(dotIndex) : "";
			String destPath = mDstPath+"/"+mResId + resExt;
			// A source that vanished after listing ends the whole copy after a copy_error bundle.
			// Files copied before it stay, and the last one's path is still reported.
			if(!FileOperation.isExists(srcPath)){
				Log.v(TAG, "There is no source file");
				updateCopyError();
				return;
			}
			
			try {
				// The destination path is recorded only when copyFile returns true.
				if(this.copyFile(srcPath, destPath, mHandler)){
					if(AdapterUtils.isLenovoAppIconIntegrationSupport(mContext)){
						mDestFullPath = "/data/local/theme_new"+File.separator+destPath;
					} else {
						mDestFullPath = "/data/local/theme"+File.separator+destPath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Counts every attempted file, whether its copy succeeded or not.
			this.mItemCount++;//更新已处理的文件数
		}
				
	}
	
	/**
	 * Returns false when the source is missing, an open fails or an IO error occurs; otherwise it
	 * returns true, even after a cancel.
	 */
	private boolean copyFile(String srcFullPath,String destFullPath,Handler handler)
	{
		boolean bResult=false;
		File fsrc=new File(srcFullPath);
		File fdst=null;
		if(AdapterUtils.isLenovoAppIconIntegrationSupport(mContext)){
			fdst=new File("/data/local/theme_new"+File.separator+destFullPath);
		} else {
			fdst=new File("/data/local/theme"+File.separator+destFullPath);
		}
		InputStream in=null;
		OutputStream out=null;
		if(!fsrc.exists())//原文件不存在
			return bResult;
		if(mMaxEntry==1)//如果只有一个文件，进度条按字节数显示
			this.updateProgressMax((int)fsrc.length());
		// Byte-mode example: a 20000-byte file sets max 20000 and reports 8192, 16384 and 20000
		// when each read fills the buffer.
		int copyed=0;
		byte[] buf = new byte[8192];
		int n = 0;
		boolean doError = false;  
		try {  
			// doError starts false, so the input is always opened; a failed open sets doError and
			// the copy block below is skipped.
			if(!doError)
			{
				in=new FileInputStream(fsrc);
				in = new BufferedInputStream(in);
			}
		} catch (FileNotFoundException e) {  
			e.printStackTrace();
			doError=true;
		} catch (IOException e) {
			e.printStackTrace();
			doError=true;
		} 
		
		try {
			if(!doError)
			{
				out = new FileOutputStream(fdst);
				out = new BufferedOutputStream(out);

				// A cancel breaks out of the loop but still flushes and closes, leaving a partial
				// destination file and a true result.
				while((n=in.read(buf))!=-1) 
				{						
					if(isCancel())
						break;
					
					out.write(buf, 0, n);
					
					if(mMaxEntry==1)//如果只有一个文件，那进度条就应该根据复制的情况来显示
					{
						copyed+=n;
						this.updateProgressValue(copyed);
					}
				}
				out.flush();
		       	if (in != null) 
				{  
		            in.close();  
		        }  
		        if (out != null) 
				{  
		            out.close();  
		        }  
			}
		} catch (FileNotFoundException e) {  
			e.printStackTrace();
			doError=true;
		} catch (IOException e) {
			e.printStackTrace();
			doError=true;
		} 
		bResult = !doError;
		return bResult;
	}

}
