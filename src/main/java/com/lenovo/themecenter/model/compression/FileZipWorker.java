/*
 * Runs one archive job on a worker thread: it either packs a list of files and folders into one
 * archive, or opens an archive to list its entries, extract everything, extract chosen subpaths,
 * extract one entry to open, or import. Before work runs, callers set the work items and
 * destination, and for unpacking also the operation and selected paths, which are stored relative
 * to the archive. work then dispatches on the zip flag and the operation, and onFinish reports the
 * outcome to the handler as a bundle whose key names the operation. Cancel and background are
 * atomic flags that the loops check between entries. Progress is counted in entries: mMaxEntry
 * holds the total and mItemCount the running count.
 */
package com.lenovo.themecenter.model.compression;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ResourceUtils;
import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.model.fileoperator.FBProgressWorker;
import com.lenovo.themecenter.model.fileoperator.FileEx;
import com.lenovo.themecenter.model.fileoperator.FileOperation;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileZipWorker extends FBProgressWorker implements FileCompressionBase.progressCallback {
    /**
     * Chooses what work does on the unpacking path; zipUnknow is the starting value, and under it
     * work only initialises the archive and updates the text.
     */
    public enum zipOperation {
        zipFun, unZipFun, listFun, unZipSubDir, openFile, zipUnknow,importFun;
    }
    /**
     * Holds the entries found by a listFun run; getResultList hands it out only while the
     * operation is still listFun.
     */
    private List<ListItem> mResultList = null;
    /**
     * Progress total: for packing, one per plain file and one per folder including nested ones;
     * for unpacking, the helper's item count.
     */
    private int mMaxEntry;
    private int mItemCount;
    private List<String> mItems;
    private String mDstPath;
    private String mOpenFilePath;
    public boolean bSkipExisting = true;
    /**
     * With the default true, unZipWork never stops to alert; when false, an existing target file
     * triggers alertUserAndWait.
     */
    public boolean bIsAsked = true;
    /**
     * When false, existing regular files are skipped but still counted, so the bar still reaches
     * the total.
     */
    public boolean bAutoOverwrite = true;
    private boolean bIsZip;
    /**
     * Set when unZipInit fails, including for an encrypted archive; onFinish then sends a failure
     * key instead of a done key.
     */
    private boolean bIsFaildFile = false;
    /**
     * Reset to true at the start of each zip work and overwritten with the final compression
     * result.
     */
    private boolean bIsZipSuccess = true;
    public boolean bIsCategory = false;
    private boolean bIsEncrypted = false;
    private Context mContext;


    private zipOperation mZipFun = zipOperation.zipUnknow;
    /**
     * Archive-relative paths built by setZipOperation, with "/" standing for the archive root.
     */
    private List<String> mZipFunPathList;

    /**
     * Created fair and with zero permits, so any acquire blocks until another thread releases a
     * permit.
     */
    protected Semaphore mSemaphore;
    /**
     * Kept in a field so onCancel can forward the cancel into a helper call that is already
     * running.
     */
    private FileCompressionBase mFileZipCom;
    private AtomicBoolean mCancelAtomic;
    private AtomicBoolean mBackgroudAtomic;

    /**
     * The flag fixes, for this worker's lifetime, whether work packs or unpacks.
     */
    public FileZipWorker(boolean bZip) {
        super();
        mSemaphore = new Semaphore(0, true);
        mCancelAtomic = new AtomicBoolean(false);
        mBackgroudAtomic = new AtomicBoolean(false);
        bIsZip = bZip;
        mZipFunPathList = new ArrayList<String>();
    }

    /**
     * Called from the extraction loop for a file that already exists; it marks state 1, posts
     * "unzip_alert" to the UI, then calls waitUntilFinish before extraction goes on.
     */
    public void alertUserAndWait() {
        setState(1);
        sendBundle("unzip_alert", "");
        waitUntilFinish();
    }

    /**
     * Adds to mMaxEntry without resetting it. Example: items a.txt and dir, where dir holds b.txt
     * and sub/c.txt, give 1 + (1 + 1 + (1 + 1)) = 5, the same number of increments zipWork later
     * makes.
     */
    public void getItemSize() {
        int nCount = mItems.size();
        for (int i = 0; i < nCount; i++) {
            if(isCancel()){
                break;
            }
            String item = mItems.get(i);
            if (FileOperation.isDirectory(item)) {
                mMaxEntry += getSizeFromFolder(item);
            } else {
                mMaxEntry += 1;
            }
        }
    }

    /**
     * Counts the folder itself plus every entry below it, recursively; on cancel it returns the
     * partial count gathered so far.
     */
    private int getSizeFromFolder(String sRootPath) {
        int nCount = 0;
        if(isCancel()){
            return nCount;
        }
        ++nCount; // count folder
        List<FileEx.fileInfo> fileList = FileOperation.list2(sRootPath, false);
        if (fileList != null && fileList.size() > 0) {
            int nListCount = fileList.size();
            for (int i = 0; i < nListCount; i++) {
                if(isCancel()){
                    break;
                }
                FileEx.fileInfo info = fileList.get(i);
                String sPathName = info.filePath;
                if (!info.bIsDir) {
                    ++nCount;
                } else {
                    nCount += getSizeFromFolder(sPathName);
                }
            }
        }
        return nCount;
    }

    @Override
    public void onCancel() {
        // The null checks let this run safely no matter which thread or constructor state it
        // meets.
        if (mCancelAtomic != null) {
            mCancelAtomic.set(true);
        }
        if(mFileZipCom != null){
            mFileZipCom.setCancel(true);
        }
    }

    public boolean isBackgroud() {
        boolean bResult = false;
        if (mBackgroudAtomic != null) {
            bResult = mBackgroudAtomic.get();
        }
        return bResult;
    }

    public boolean isCancel() {
        boolean bResult = false;
        if (mCancelAtomic != null) {
            bResult = mCancelAtomic.get();
        }
        return bResult;
    }

    @Override
    public void onBackgroud() {
        // Once set, every progress override below drops its update; no code in this class clears
        // the flag.
        if (mBackgroudAtomic != null) {
            mBackgroudAtomic.set(true);
        }
    }

    /**
     * When packing, success sends the base class's over-state, and failure deletes the partial
     * archive before sending update_zipFail. When unpacking, it picks a key per operation and
     * always posts one message, which is empty for zipUnknow.
     */
    @Override
    public void onFinish() {
        Bundle bundle = new Bundle();
        if (bIsZip) {
            if(bIsZipSuccess){
                super.sendOverState();
            }else{
                FileOperation.delete(mDstPath);
                bundle.putString("update_zipFail", "test");
                Message m = mHandler.obtainMessage();
                m.setData(bundle);
                mHandler.sendMessage(m);
            }
        } else {
            // The cancel state is captured before it is cleared, so the branches below can still
            // report "cancel" while the worker and helper become usable again.
            boolean bIsCancel = isCancel();
            if (isCancel()) {
                mCancelAtomic.set(false);
                if (mFileZipCom != null) {
                    mFileZipCom.setCancel(false);
                }
            }
            if (bIsFaildFile) {
                // This default name also covers failed list, subdir and open runs; only import
                // gets a separate key.
                String name = "update_unzipFail";
                if (mZipFun == zipOperation.unZipFun) {
                    name = "update_unzipFail";
                } else if (mZipFun == zipOperation.importFun) {
                    name = "update_importFail";
                }
                // The receiver tells an encrypted archive apart from other failures by the value
                // "Encrypted" instead of the destination path.
                if(bIsEncrypted){
                    bundle.putString(name, "Encrypted");
                }else{
                    bundle.putString(name, mDstPath);
                }
            } else {
                if (mZipFun == zipOperation.unZipFun) {
                    bundle.putString("update_unzipover", mDstPath);
                } else if (mZipFun == zipOperation.importFun){
                    bundle.putString("update_importover", mDstPath);
                } else if (mZipFun == zipOperation.listFun) {
                    if (bIsCancel)
                        bundle.putString("update_unzipfunlistover", "cancel");
                    else
                        bundle.putString("update_unzipfunlistover", mDstPath);
                } else if (mZipFun == zipOperation.unZipSubDir) {
                    bundle.putString("update_unzipfunsubtover", mDstPath);
                } else if (mZipFun == zipOperation.openFile) {
                    if (!bIsCancel && !bIsEncrypted) {
                        bundle.putString("update_unzipfunopentover", mOpenFilePath);
                    } else {
                        bundle.putString("update_unzipfunopentover", "cancel");
                    }
                }
            }
            Message m = mHandler.obtainMessage();
            m.setData(bundle);
            mHandler.sendMessage(m);
        }
    }


    public void setDstPath(String sPath) {
        mDstPath = sPath;
    }

    public void setIsCategory(boolean isCategory) {
        bIsCategory = isCategory;
    }

    /**
     * setWorkItems must be called first, because mItems.get(0) is the archive path. Example:
     * archive /sd/a.zip with selection /sd/a.zip/img/x.png gives "img/x.png", and selecting
     * /sd/a.zip itself gives "/". Earlier paths are cleared.
     */
    public void setZipOperation(zipOperation zf, List<ListItem> fpList) {
        mZipFun = zf;

        mZipFunPathList.clear();
        int nCount = fpList.size();
        for (int i = 0; i < nCount; i++) {
            String fp = fpList.get(i).getCompleteText();
            if (fp.equals(mItems.get(0))) {
                String zipPath = "/";
                mZipFunPathList.add(zipPath);
            } else {
                String zipPath = fp.substring(mItems.get(0).length() + 1, fp.length());
                mZipFunPathList.add(zipPath);
            }
        }
    }

    /**
     * Stores each item's complete text; for unpacking, the first entry is the archive path.
     */
    public void setWorkItems(List<ListItem> items) {
        mItems = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i).getCompleteText();
            mItems.add(item);
        }
    }

    /**
     * Resets only the running count; mMaxEntry is set separately by the caller.
     */
    public void startUpdateProgressValue1by1() {
        mItemCount = 0;
    }


    @Override
    public void updateProgressMax(int max) {
        if (!mBackgroudAtomic.get()) {
            super.updateProgressMax(max);
        }
    }

    @Override
    public void updateProgressText(String sText) {
        if (!mBackgroudAtomic.get()) {
            super.updateProgressText(sText);
        }
    }

    /**
     * Sends the running count, which the unzip and zip loops advance before calling this.
     */
    public void updateProgressValue() {
        if (!mBackgroudAtomic.get()) {
            updateProgressValue(mItemCount);
        }
    }

    @Override
    public void updateProgressValue(int curSize) {
        if (!mBackgroudAtomic.get()) {
            super.updateProgressValue(curSize);
        }
    }


    /**
     * Sends the total as the current value, filling the bar.
     */
    public void updateProgressValueMax() {
        if (!mBackgroudAtomic.get()) {
            updateProgressValue(mMaxEntry);
        }
    }

    @Override
    public void work(Context context) {
        mContext = context;
        // With no destination set, nothing runs, though onFinish still reports.
        if (mDstPath != null) {
            if (bIsZip) {
                bIsZipSuccess = true;
                zipWork(context);
            } else {
                // On init failure only the flag is set; onFinish turns it into the failure
                // message.
                if (!unZipInit()) {
                    bIsFaildFile = true;
                    return;
                }
                updateProgressText(context.getString(R.string.File_UnZiping));
                if (mZipFun == zipOperation.listFun) {
                    if (mZipFunPathList.size() > 0) {
                        // Only the first selected path is listed; after a cancel the helper is
                        // closed here.
                        mResultList = mFileZipCom.unCompressionList(mZipFunPathList.get(0));
                        if(isCancel()){
                            mFileZipCom.unCompressionOver();
                        }
                    }
                } else if (mZipFun == zipOperation.unZipSubDir) {
                    int nCount = mZipFunPathList.size();
                    for (int i = 0; i < nCount; i++) {
                        if(isCancel()){
                            break;
                        }
                        // Subpaths are extracted in order; an encrypted entry sends the message
                        // and stops the whole run at once.
                        mFileZipCom.unCompressionSubFile(mZipFunPathList.get(i));
                        if (mFileZipCom.getIsEncrypted()) {
                            sendBundle("update_Encrypted_message", "");
                            return;
                        }
                    }
                } else if (mZipFun == zipOperation.openFile) {
                    if (mZipFunPathList.size() > 0) {
                        // Only the first path is opened; onFinish reports the returned path unless
                        // the run was cancelled or hit encryption.
                        mOpenFilePath = mFileZipCom.unCompressionOpenFile(mZipFunPathList.get(0));
                        if (mFileZipCom.getIsEncrypted()) {
                            sendBundle("update_Encrypted_message", "");
                            bIsEncrypted = true;
                        }
                    }
                } else if(mZipFun == zipOperation.unZipFun || mZipFun == zipOperation.importFun){
                    unZipWork();
                }
            }
        }
    }

    public List<ListItem> getResultList() {
        if (mZipFun == zipOperation.listFun) {
            return mResultList;
        }
        return null;
    }

    /**
     * Does its setup only when no helper exists yet, and later calls return true. It returns false
     * when FileStr rejects the path as a zip, when initUnCompression fails, or when the archive is
     * encrypted. The destination root is created only for extract and import.
     */
    private boolean unZipInit() {
        boolean bResult = true;
        if (mFileZipCom == null) {
            String zipPath = mItems.get(0);
            if (!FileStr.isZipFile(zipPath)) {
                return false;
            }
            mFileZipCom = new FileZipCom(mContext);
            bResult = mFileZipCom.initUnCompression(zipPath, this);
            bIsEncrypted = mFileZipCom.getIsEncrypted();
            if(bIsEncrypted){
                bResult = false;
            }
            mFileZipCom.setDestPath(mDstPath);
            if (mZipFun == zipOperation.unZipFun || mZipFun == zipOperation.importFun) {
                if (!FileOperation.isExists(mDstPath)) {
                    FileOperation.newDir(mDstPath); // create root dir
                }
            }
        }
        return bResult;
    }

    private void unZipWork() {
        // reInit runs after the size query so that the iteration starts from the first entry.
        mMaxEntry = mFileZipCom.getUnCompressionItemsSize();
        updateProgressMax(mMaxEntry);
        startUpdateProgressValue1by1();
        mFileZipCom.reInit();
        while (mFileZipCom.unCompressionhasMoreElements()) {
            if(isCancel()){
                break;
            }
            String filePath = mFileZipCom.getNextPath();
            // Only existing regular files are checked; existing folders are always passed on to
            // unCompressionNext.
            if(FileOperation.isExists(filePath) && (!FileOperation.isDirectory(filePath)))
            {
                Log.v("FileGlobal", "exist filePath = "+filePath);
                if (!bIsAsked) {
                    this.alertUserAndWait();
                }
                if(!bAutoOverwrite)
                {
                    mItemCount++;
                    continue;
                }
            }
            // The helper returns how many entries this step consumed, and that number is added to
            // the running count.
            mItemCount += mFileZipCom.unCompressionNext();
            if (mFileZipCom.getIsEncrypted()) {
                sendBundle("update_Encrypted_message", "");
                break;
            }
            updateProgressText(FileOperation.getName(filePath));
            updateProgressValue();
        }
        mFileZipCom.unCompressionOver();
    }
    /**
     * Counting happens first so the maximum is known before any progress value is sent. The loop
     * stops at the first failed compression or at cancel, compressionOver runs on both paths, and
     * the new archive is then handed to the media scanner.
     */
    private void zipWork(Context context) {
        updateProgressText(context.getString(R.string.File_PrepareZip));
        getItemSize();
        updateProgressText(context.getString(R.string.File_Ziping));
        updateProgressMax(mMaxEntry);
        startUpdateProgressValue1by1();
        boolean bResult = true;
        mFileZipCom = new FileZipCom(mContext);
        mFileZipCom.initCompression(mDstPath, "lenovo");
        mFileZipCom.setIsCategory(bIsCategory);
        int nCount = mItems.size();
        for (int i = 0; i < nCount && !isCancel() && bResult; i++) {
            String item = mItems.get(i);
            if (FileOperation.isDirectory(item)) {
                bResult = zipFromDir(item);
            } else {
                // Skips the destination archive if it is among the items, but still counts it so
                // progress matches getItemSize.
                if (!mDstPath.equals(item)) {
                    bResult = mFileZipCom.compressionfile(item);
                    updateProgressText(FileOperation.getName(item));
                }
                mItemCount++;
                updateProgressValue();
            }
        }
        mFileZipCom.compressionOver();
        MediaStoreHelper mMediaStoreHelper = new MediaStoreHelper(context, mHandler);
        mMediaStoreHelper.scanPathforMediaStore(mDstPath);
        bIsZipSuccess = bResult;
    }

    /**
     * Adds the folder entry and then its contents depth first, mirroring getSizeFromFolder's
     * counting. A cancel returns true, so only a compression failure makes the result false.
     */
    private boolean zipFromDir(String sRootPath) {
        boolean bResult = true;
        if(isCancel()){
            return bResult;
        }
        mFileZipCom.compressionFolder(sRootPath);
        mItemCount++;
        updateProgressValue();
        List<FileEx.fileInfo> filelist = FileOperation.list2(sRootPath, false);
        if (filelist != null && filelist.size() > 0) {
            int nListCount = filelist.size();
            for (int i = 0; i < nListCount && !isCancel() && bResult; i++) {
                FileEx.fileInfo item = filelist.get(i);
                String sPathName = item.filePath;
                if (!item.bIsDir) {
                    bResult = mFileZipCom.compressionfile(sPathName);
                    mItemCount++;
                    updateProgressValue();
                    updateProgressText(item.fileName);
                } else {
                    bResult = zipFromDir(sPathName);
                }
            }
        }
        return bResult;
    }

    /**
     * Progress callback from the helper, routed through the background check.
     */
    @Override
    public void setUnzipSubDirProgress(int progress) {
        updateProgressValue(progress);
    }

    /**
     * Returns silently when the archive is missing; otherwise it builds a destination under the
     * external files dir in a Download/cate/id path and hands the archive, wrapped as one selected
     * item, to FileOperation to unzip.
     */
    public static void doUnZip(Context context, String id, String cate, File zipFile){
        if (!zipFile.exists()) {
            return;
        }
        String dest = ResourceUtils.getExternalFilesDir(null) +
                File.separator + "/Download" + File.separator + cate + File.separator + id;

        FileOperation fileOperator = new FileOperation(context);
        List<ListItem> list = new ArrayList<ListItem>();
        ListItem newItem = new ListItem(zipFile.getAbsolutePath(), null);
        list.add(newItem);
        fileOperator.setSelFile(list);
        fileOperator.prepareUnZip(dest);
    }

    /**
     * Same flow as doUnZip, but it takes a path string and calls prepareImport, so the worker
     * reports import keys.
     */
    public static void doImport(Context context, String id, String cate, String zipFilePath){
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            return;
        }
        String dest = ResourceUtils.getExternalFilesDir(null) +
                File.separator + "/Download" + File.separator + cate + File.separator + id;

        FileOperation fileOperator = new FileOperation(context);
        List<ListItem> list = new ArrayList<ListItem>();
        ListItem newItem = new ListItem(zipFile.getAbsolutePath(), null);
        list.add(newItem);
        fileOperator.setSelFile(list);
        fileOperator.prepareImport(dest);
    }
}
