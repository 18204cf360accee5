package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

/**
 * Keeps the media store in step with files the app writes or deletes. With a handler, the end of
 * a scan is reported to it as a message whose data holds the path under
 * FileGlobal.FILEBROWSER_SCANNER_FINISHED.
 */
public class MediaStoreHelper {
    private Context mContext;
    private Handler mHandler;

    public MediaStoreHelper(Context context) {
        this(context, null);
    }

    public MediaStoreHelper(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Asks the media scanner to add or refresh the file at path.
     */
    public void scanPathforMediaStore(String path) {
        MediaScannerConnection.scanFile(mContext, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        if (mHandler != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FileGlobal.FILEBROWSER_SCANNER_FINISHED, scannedPath);
                            Message msg = mHandler.obtainMessage();
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Removes the media store's row for the file at path.
     */
    public void deleteFileInMediaStore(String path) {
        mContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[] { path });
    }
}
