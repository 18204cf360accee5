/*
 * Wraps the two media store calls the file jobs need: a scan after a file is written and a row
 * delete after a file is removed.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * Keeps the media store in step with files the app writes or deletes.
 */
public class MediaStoreHelper {
    private Context mContext;

    public MediaStoreHelper(Context context) {
        mContext = context;
    }

    /**
     * The handler is not used: nothing waits for the end of a scan.
     */
    public MediaStoreHelper(Context context, Handler handler) {
        this(context);
    }

    /**
     * Asks the media scanner to add or refresh the file at path.
     */
    public void scanPathforMediaStore(String path) {
        // No MIME types and no callback are given, so the scanner works out the type itself and
        // this call returns before the scan ends.
        MediaScannerConnection.scanFile(mContext, new String[] { path }, null, null);
    }

    /**
     * Removes the media store's row for the file at path.
     */
    public void deleteFileInMediaStore(String path) {
        // Matches the DATA column exactly against path on the external volume, so the path must be
        // spelled as the store holds it; when no row matches, nothing is deleted.
        mContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[] { path });
    }
}
