/*
 * Uninstalls a list of package names one by one on the worker thread. After each
 * PackageManager.deletePackage call it blocks until the observer's callback sets installFinish and
 * notifies mLock. For each package the observer posts UNINSTALL_COMPLETE with the name and return
 * code to the inherited handler, plus a delayed UNINSTALL_ALL_COMPLETE after the last one. Cancel
 * and background requests are atomic flags checked between packages, and progress updates are
 * dropped while backgrounded. setWorkItems must be called before work, and progress updates must
 * end before onFinish, which nulls both flags.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.themecenter.model.base.ListItem;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileUnInstallWorker extends FBProgressWorker {
    /**
     * Handler message codes: for UNINSTALL_COMPLETE, arg1 carries the deletePackage return code
     * and obj the package name.
     */
    public static final int UNINSTALL_COMPLETE = 602;
    public static final int UNINSTALL_ALL_COMPLETE = 603;
    /**
     * mLock guards the hand-off between the observer callback and waitForResult; installFinish
     * stays true from the callback until waitForResult consumes it.
     */
    private Object mLock = new Object();
    private boolean installFinish = false;
    private List <String> mItems;

    private int mMaxEntry; // total number of packages
    private AtomicBoolean mCancelAtomic = new AtomicBoolean(false);
    private AtomicBoolean mBackgroudAtomic = new AtomicBoolean(false);

    private int mItemCount; // number of packages processed so far

    public boolean isBackgroud(){
        boolean bResult = false;
        if(mBackgroudAtomic != null)
                bResult = mBackgroudAtomic.get();
        return bResult;
    }

    public boolean isCancel(){
        boolean bResult = false;
        if(mCancelAtomic != null)
                bResult = mCancelAtomic.get();
        return bResult;
    }

    @Override
    public void onBackgroud(){
        if(mBackgroudAtomic != null)
                mBackgroudAtomic.set(true);
    }

    @Override
    public void onCancel() {
        if(mCancelAtomic != null)
                mCancelAtomic.set(true);
    }

    @Override
    public void onFinish() {
        // After this, isCancel and isBackgroud fall back to false through their null checks, but
        // the progress overrides read mBackgroudAtomic directly, so they belong before this call.
        mCancelAtomic = null;
        mBackgroudAtomic = null;
        sendOverState();

    }

    @Override
    public void updateProgressMax(int max) {
        if (!mBackgroudAtomic.get())
        super.updateProgressMax(max);
    }

    @Override
    public void updateProgressText(String text) {
        if(!mBackgroudAtomic.get())
        super.updateProgressText(text);
    }

    @Override
    public void updateProgressValue(int value) {
        if(!mBackgroudAtomic.get())
        super.updateProgressValue(value);
    }

    @Override
    protected void sendOverState(){
        sendBundle("update_over", "UninstallFinish");
    }

    public void setWorkItems(List <String> items){
        mItems = items;
    }

    public void prepareFileList(){
        for (int i = 0; i < mItems.size()&&!isCancel(); i++) {
                    }
        mMaxEntry = mItems.size();
    }

    public void startUpdateProgressValue1by1(){
        mItemCount = 0;
    }

    public void updateProgressValue(){
        // Reports the count of packages already handled, so with three packages the values 0, 1
        // and 2 are sent, each before its package starts.
        if (!mBackgroudAtomic.get())
                updateProgressValue(mItemCount);
    }

    @Override
    public void work(Context c) {
        mMaxEntry = mItems.size();
        // Cancel is checked only between packages; an uninstall already requested is still awaited
        // to its result.
        if (!isCancel()) {
            updateProgressMax(mMaxEntry);
            startUpdateProgressValue1by1();
            Iterator <String> itor = mItems.iterator();
            updateProgressMax(mItems.size());
            mItemCount = 0;
            while (itor.hasNext() && !isCancel()) {
                updateProgressValue();
                String listItem = itor.next();
                if (listItem !=null&&c != null) {
                    PackageManager pm = c.getPackageManager();
                    try{
                    Log.v("LocalUtils", "UninstallAppHandler->" + listItem + "step 1: uninstall");
                    // The observer must know the current name before deletePackage, because its
                    // callback reports whatever name was set last.
                    observer.setCurrentListItem(listItem);
                    pm.deletePackage(listItem, observer, 0);
                    Log.v("LocalUtils", "UnInstallWorker->" + listItem + "step 2: waitforResult begin");
                    waitForResult();
                    Log.v("LocalUtils", "UninstallWorker->" + listItem + "step final!! UnInstallWorker end!!");
                    }catch(Exception e){
                        Log.e("LocalUtils", "UninstallWorker->" + listItem + " uninstall failed", e);
                        try {
                            // When the request throws, the observer is called directly with an
                            // internal-error code, so the handler still gets UNINSTALL_COMPLETE
                            // and installFinish is set before waitForResult runs.
                            observer.packageDeleted(listItem, PackageManager.DELETE_FAILED_INTERNAL_ERROR);
                            waitForResult();
                        } catch (RemoteException re) {
                            Log.e("LocalUtils", "UninstallWorker->" + listItem + " report failed", re);
                        }
                    }
                } else {
                    Log.e("LocalUtils", "error!");
                }
                // Counted even for null names or failures, so progress advances once per list
                // entry.
                mItemCount++;
            }
        }
    }

    public void waitForResult() {
        try {
            // Wait uninstall over then process next.
            synchronized (mLock) {
                // The flag is tested before waiting, so a callback that finishes before this
                // thread arrives is not lost, and a wakeup without it waits again; resetting it
                // afterwards arms the wait for the next package.
                while (!installFinish) {
                    Log.v("LocalUtils", "UninstallWorker->----waitting for uninstall result");
                    mLock.wait();
                    Log.v("LocalUtils", "UninstallWorker->----awake cause uninstall complete");
                }
                installFinish = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        String mItem;
        public void setCurrentListItem(String item)
        {
                mItem = item;
        }

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            // indexOf finds the first equal name, so the all-complete message is scheduled only
            // when that first match sits at the last list position; a last name that also appears
            // earlier does not trigger it.
            final int curIndex = mItems.indexOf(mItem);
            Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
            msg.obj = mItem;
            msg.arg1 = returnCode;
            mHandler.sendMessage(msg);

            // after the last package, report that all uninstalls are done
            if (curIndex == (mItems.size()-1)&&!mHandler.hasMessages(UNINSTALL_ALL_COMPLETE)) {
                // hasMessages keeps a second callback from queuing another UNINSTALL_ALL_COMPLETE
                // while one is pending, and the 500 ms delay places it after the per-package
                // message already sent.
                mHandler.sendEmptyMessageDelayed(UNINSTALL_ALL_COMPLETE,500);
            }
            /*
             * Wake up the worker thread waiting in waitForResult().
             */
            installFinish = true;
            // installFinish is set before notifying, and the notify runs under mLock on a new
            // thread, so the callback thread returns without taking the lock itself.
            Thread notifyThread = new Thread() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        mLock.notify();
                    }
                }
            };
            notifyThread.start();
        }
    };

    final PackageDeleteObserver observer =  new PackageDeleteObserver();

    private boolean canInstallSD(ListItem li) {
        return false;
    }

    private boolean hasSdCard()
    {
            // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and returns
            // false.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
