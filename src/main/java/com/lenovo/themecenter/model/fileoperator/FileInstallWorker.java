/*
 * Installs a list of APK items one at a time on the calling thread. Each item is handed to
 * PackageManager.installPackage through reflection, and the worker then blocks in waitForResult
 * until the install observer sets installFinish and notifies mLock. For every item the observer
 * posts INSTALL_FINISH to the inherited mHandler; for the last item in the list it also posts
 * INSTALL_ALL_COMPLETE. Cancel and background requests arrive through AtomicBooleans; background
 * mode suppresses progress updates. setWorkItems must come before work(), and onFinish clears the
 * flags and sends the over state.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.model.base.ListItemApk;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileInstallWorker extends FBProgressWorker {
	/**
	 * Reports the result for one item. packageInstalled runs on the package manager's callback
	 * thread, or on the worker thread when work() calls it directly after a failed request.
	 */
	private class PackageInstallObserver extends IPackageInstallObserver.Stub {

		private ListItemApk mItem;

		public PackageInstallObserver(ListItem item) {
			mItem = (ListItemApk) item;
		}

		@Override
		public void packageInstalled(String packageName, int returnCode)
				throws RemoteException {
			if (mHandler != null) {
				Message msg = mHandler
						.obtainMessage(FileInstallWorker.INSTALL_FINISH);
				// arg1 carries the raw return code; obj pairs the worker's system-package flag
				// with the installed item.
				msg.arg1 = returnCode;
				msg.obj = new PackageMessage(bIsSystemPackage, mItem);

				mHandler.sendMessage(msg);
			}

			// Detects the last item by position: for items [a, b, c], only c's callback has index
			// 2 == 3 - 1 and queues INSTALL_ALL_COMPLETE.
			if (mItems.indexOf(mItem) == mItems.size() - 1) {
				// The hasMessages check keeps at most one INSTALL_ALL_COMPLETE pending; it is
				// delivered 500 ms after the INSTALL_FINISH posted just above.
				if (!mHandler.hasMessages(FileInstallWorker.INSTALL_ALL_COMPLETE)) {
					Message msg = mHandler
							.obtainMessage(FileInstallWorker.INSTALL_ALL_COMPLETE);
					msg.arg1 = returnCode;
					msg.obj = new PackageMessage(bIsSystemPackage, mItem);
					mHandler.sendMessageDelayed(msg, 500);
				}
			}

			// Set before notifying. waitForResult loops on this flag, so if the callback finishes
			// before the worker starts waiting, the worker sees true and never blocks.
			FileInstallWorker.this.installFinish = true;
			Log.v("LocalUtils", "InstallAppHandler->" + mItem.getPackageName()
					+ "step 3: install complete notify to wake up");
			// The notify runs on a new thread that takes mLock itself, so this callback returns
			// without waiting to acquire the lock.
			Thread notifyThread = new Thread() {
				@Override
				public void run() {
					synchronized (FileInstallWorker.this.mLock) {
						FileInstallWorker.this.mLock.notify();
					}
				}
			};

			notifyThread.start();
		}
	}

	public static final int INSTALL_FINISH = 501;

	public static final int INSTALL_ALL_COMPLETE = 502;

	private boolean bInstallLoc = false;
	private int mItemCount;
	private List<ListItem> mItems;

	private boolean bIsSystemPackage;
	private int mMaxEntry;
	/**
	 * mLock and installFinish form a handshake per item: the worker waits, the observer sets the
	 * flag to true and notifies, and the worker resets it to false.
	 */
	private Object mLock = new Object();
	private boolean installFinish = false;

	private AtomicBoolean mCancelAtomic;
	private AtomicBoolean mBackgroudAtomic;

	/**
	 * The flag given here is copied into every PackageMessage this worker posts.
	 */
	public FileInstallWorker(boolean isSystemPackage) {
		super();
		bIsSystemPackage = isSystemPackage;

		mCancelAtomic = new AtomicBoolean(false);
		mBackgroudAtomic = new AtomicBoolean(false);
	}

	/**
	 * 当前是否在后台运行.
	 * 
	 * @return true:当前后台运行 false:当前在前台运行
	 */
	public boolean isBackgroud() {
		// Returns false once onFinish has cleared the flag object.
		boolean bResult = false;

		if (null != mBackgroudAtomic) {
			bResult = mBackgroudAtomic.get();
		}
		return bResult;
	}

	/**
	 * 当前是否被取消.
	 * 
	 * @return true:当前被取消 false:当前未被取消
	 */
	public boolean isCancel() {
		boolean bResult = false;

		if (null != mCancelAtomic) {
			bResult = mCancelAtomic.get();
		}
		return bResult;
	}

	@Override
	public void onBackgroud() {
		if (null != mBackgroudAtomic) {
			mBackgroudAtomic.set(true);
		}
	}

	@Override
	public void onCancel() {
		if (null != mCancelAtomic) {
			mCancelAtomic.set(true);
		}
	}

	@Override
	public void onFinish() {
		// After this, isCancel and isBackgroud report false. The progress overrides below read
		// mBackgroudAtomic without a null check, so they must be called before onFinish.
		mCancelAtomic = null;
		mBackgroudAtomic = null;

		sendOverState();
	}

	@Override
	public void updateProgressMax(int value) {
		// In background mode, progress calls are dropped instead of being passed to the
		// superclass.
		if (!mBackgroudAtomic.get()) {
			super.updateProgressMax(value);
		}
	}

	@Override
	public void updateProgressText(String text) {
		if (!mBackgroudAtomic.get()) {
			super.updateProgressText(text);
		}
	}

	@Override
	public void updateProgressValue(int value) {
		if (!mBackgroudAtomic.get()) {
			super.updateProgressValue(value);
		}
	}

	@Override
	protected void sendOverState() {
		sendBundle(FileGlobal.UPDATE_OVER, "InstallFinish");
	}

	/**
	 * Must be called before work(), which reads mItems.size(); the list is stored by reference.
	 */
	public void setWorkItems(List<ListItem> items) {

		this.mItems = items;
	}

	/**
	 * 开始以每次加1的方式更新进度.
	 * 
	 */
	public void startUpdateProgressValue1by1() {

		mItemCount = 0;
	}

	/**
	 * 以每次加1的方式更新进度.
	 * 
	 */
	public void updateProgressValue() {
		if (!mBackgroudAtomic.get()) {

			// Reports the number of items already processed, so with three items the values sent
			// are 0, 1 and 2 before each install.
			updateProgressValue(mItemCount);
		}
	}

	@Override
	public void work(Context context) {
		// With an empty list the maximum becomes 0 and the loop body never runs.
		mMaxEntry = mItems.size();
		if (!isCancel()) {
			updateProgressMax(mMaxEntry);
			startUpdateProgressValue1by1();
			Iterator<ListItem> iterator = mItems.iterator();
			updateProgressMax(mItems.size());

			mItemCount = 0;

			// Cancellation is checked once per item; an install already requested still runs to
			// its callback.
			while (iterator.hasNext() && !isCancel()) {
				updateProgressValue();

				// Every element must be a ListItemApk, or this cast throws ClassCastException.
				ListItemApk item = (ListItemApk) iterator.next();
				// A null item or null context is only logged, and mItemCount still advances below.
				if (item == null || context == null) {
					Log.e("LocalUtils", "error!");
				} else {

					updateProgressText(item.getText());

					PackageManager pkgManager = context.getPackageManager();
					File file = new File(item.getCompleteText());
					// Allows reinstalling over an existing package. The extra bit is ORed in only
					// when both conditions hold, and canInstallSD returns false.
					int installFlags = PackageManager.INSTALL_REPLACE_EXISTING;
					// 是否支持安装到SD卡
					if (canInstallSD(item) && bInstallLoc) {
						installFlags |= 0x00000008; // PackageManager.INSTALL_EXTERNAL, gone from later platforms
					}

					// For a missing file nothing is requested, posted or awaited; the loop just
					// moves on.
					if (file.exists()) {
						try {
							Log.v("LocalUtils", "InstallAppHandler->"
									+ item.getPackageName()
									+ "step 1: install");
							// Hidden, gone from later platforms: reached by name (throws where missing).
							PackageManager.class.getMethod("installPackage", Uri.class,
									IPackageInstallObserver.class, int.class, String.class)
									.invoke(pkgManager, Uri.fromFile(file),
									new PackageInstallObserver(item),
									installFlags, item.getPackageName());
							Log.v("LocalUtils", "InstallWorker->"
									+ item.getPackageName()
									+ "step 2: waitforResult begin");
							// Blocks until this item's callback arrives, so at most one install is
							// outstanding at a time.
							waitForResult();

							Log.v("LocalUtils", "InstallWorker->"
									+ item.getPackageName()
									+ "step final!! InstallWorker end!!");
						} catch (Exception e) {
							Log.e("LocalUtils", "InstallWorker->"
									+ item.getPackageName()
									+ " install request failed", e);
							// A failed request is reported through the observer with
							// INSTALL_FAILED_INTERNAL_ERROR. This posts the failure to the handler
							// and sets installFinish, so the waitForResult that follows returns at
							// once.
							try {
								new PackageInstallObserver(item).packageInstalled(item.getPackageName(),
										PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
								waitForResult();
							} catch (RemoteException re) {
								Log.e("LocalUtils", "InstallWorker->" + item.getPackageName() + " report failed", re);
							}
						}
					}
				}
				mItemCount++;
			}
		}
	}

	public void waitForResult() {
		try {
			synchronized (mLock) {
				// Looping on the flag covers both spurious wakeups and a callback that arrived
				// before the wait began.
				while (installFinish != true) {
					Log.v("LocalUtils",
							"InstallWorker->----waitting for install result");
					mLock.wait();
					Log.v("LocalUtils",
							"InstallWorker->----awake cause install complete");
				}
				// Reset under the lock, so the next item waits for its own callback.
				installFinish = false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Installing to the SD card is never offered.
	private boolean canInstallSD(ListItem item) {
		item.getCompleteText();
		return false;
	}

	private boolean hasSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// Payload of the install result messages
	class PackageMessage {
		/**
		 * Read by the handler receiving INSTALL_FINISH or INSTALL_ALL_COMPLETE to identify the
		 * item and the system-package flag.
		 */
		public ListItemApk mMessage_item;
		public boolean mMessage_isSystemPackage;

		PackageMessage(boolean isSystemPackage, ListItemApk item) {
			mMessage_isSystemPackage = isSystemPackage;
			mMessage_item = item;
		}
	}
}
