/*
 * Deletes the files and folders named by a list of ListItems, folders recursively, and reports
 * completion with an update_over bundle. work() walks the items once, deleting files through
 * FileOperation.delete and folders through deleteFolder. It checks the cancel flag between items
 * and between a folder's children. An exception on one item is logged and the loop moves on to the
 * next.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.util.Log;

import com.lenovo.themecenter.model.base.ListItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDeleteWorker extends FBProgressWorker {
	private static final String TAG = "FileDeleteWorker";
	private List<ListItem> mItems;
	private int mMaxEntry;
	private AtomicBoolean mCancelAtomic;
	private AtomicBoolean mBackgroudAtomic;
	private int mItemCount;
	
	public FileDeleteWorker()
	{
		mCancelAtomic=new AtomicBoolean(false);
		mBackgroudAtomic=new AtomicBoolean(false);
		
		mMaxEntry=0;
		mItemCount=0;
	}
	
	/**
	 * Adds one per file to mMaxEntry, and through getSizeFromFolder one per folder plus all its
	 * contents; it adds to the existing total rather than resetting it.
	 */
	public void getItemSize()
	{
		for(int i=0;i<mItems.size();i++)
		{
			if(isCancel())//中断
				break;
			
			if(mItems.get(i).getIsDir())
				mMaxEntry+=getSizeFromFolder(mItems.get(i).getCompleteText());
			else
			{
				mMaxEntry++;
			}
		}
	}
	
	/**
	 * Example: a folder with two files and one subfolder holding one file counts 1 + 2 + (1 + 1) =
	 * 5. A cancel before entry returns 0, and a cancel inside returns the count so far.
	 */
	private int getSizeFromFolder(String folder)
	{
		int nSize=0;
		
		if(!isCancel())
		{
			nSize++;//自己也是需要作为一个文件夹去完成删除的操作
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
						nSize++;
					else//文件夹
						nSize+=getSizeFromFolder(childPath);
				}
			}
		}
		
		return nSize;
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

	@Override
	public void onFinish() {
		mCancelAtomic=null;
		mBackgroudAtomic=null;
		this.sendOverState();
	}

	@Override
	protected void sendOverState()
	{
		this.sendBundle("update_over", "DeleteFinish");
	}
	
	public void setWorkItems(List<ListItem> items)
	{
		this.mItems=items;
	}
	
	public void startUpdateProgressValue1by1()
	{
		mItemCount=0;
	}
	
	/**
	 * Progress updates are dropped while in background; they read mBackgroudAtomic directly, so
	 * they belong before onFinish.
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

		
	@Override
	public void work(Context context)
	{
		super.work(context);

		for(ListItem item:mItems)
		{
			if(isCancel())//中断
				break;
			
			try
			{
				if(item.getIsDir())
				{
					String path=item.getCompleteText();
					this.deleteFolder(context, path);
				}
				else
				{
					FileOperation.delete(item.getCompleteText());
				}
			}
			catch(Exception e)
			{
				Log.d(TAG, "e ="+e);
			}
		}
	}
	
	/**
	 * Deletes the children first, then the folder. It stops at the first child that fails and
	 * returns false, yet still tries to delete the folder itself, and that attempt does not change
	 * the result. An empty or unlistable folder returns whether deleting it succeeded. A cancel
	 * returns false at once, leaving the folder and any remaining children. Any exception also
	 * yields false.
	 */
	public boolean deleteFolder(Context context,String folder)
	{
		boolean bResult=false;
		try
		{
			List<FileEx.fileInfo> fileInfos=FileOperation.list2(folder, false);
			
			if(fileInfos!=null&&fileInfos.size()>0)
			{
				for(int i=0;i<fileInfos.size();i++)
				{
					if(isCancel())//中断
						return false;
					
					FileEx.fileInfo item=fileInfos.get(i);
					String childPath=item.filePath;
					if(!item.bIsDir)//文件
						if(FileOperation.delete(childPath))
							bResult=true;
						else
						{
							bResult=false;
							break;
						}
					else//文件夹
					{
						if(deleteFolder(context, childPath))
							bResult=true;
						else
						{
							bResult=false;
							break;
						}
					}
				}
				
				FileOperation.delete(folder);
			}
			else
			{
				if(FileOperation.delete(folder))
					bResult=true;
			}
		}
		catch(Exception e)
		{
			bResult=false;
			Log.e(TAG,"deleteFolder error, e="+e);
		}
		
		return bResult;
	}

}
