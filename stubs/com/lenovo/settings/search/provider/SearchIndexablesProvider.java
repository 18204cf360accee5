/*
 * Stand-in for the Settings app's search provider base (com.lenovo.settings.search.provider),
 * which the vendor Settings app provides and which is not available here: a read-only provider
 * that answers the three index paths with the subclass's cursors.
 */
package com.lenovo.settings.search.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public abstract class SearchIndexablesProvider extends ContentProvider {

    private static final int MATCH_RES_CODE = 1;
    private static final int MATCH_RAW_CODE = 2;
    private static final int MATCH_NON_INDEXABLE_KEYS_CODE = 3;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        mMatcher.addURI(info.authority, SearchIndexablesContract.INDEXABLES_XML_RES_PATH,
                MATCH_RES_CODE);
        mMatcher.addURI(info.authority, SearchIndexablesContract.INDEXABLES_RAW_PATH,
                MATCH_RAW_CODE);
        mMatcher.addURI(info.authority, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH,
                MATCH_NON_INDEXABLE_KEYS_CODE);
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (mMatcher.match(uri)) {
            case MATCH_RES_CODE:
                return queryXmlResources(null);
            case MATCH_RAW_CODE:
                return queryRawData(null);
            case MATCH_NON_INDEXABLE_KEYS_CODE:
                return queryNonIndexableKeys(null);
            default:
                throw new UnsupportedOperationException("Unknown Uri " + uri);
        }
    }

    public abstract Cursor queryXmlResources(String[] projection);

    public abstract Cursor queryRawData(String[] projection);

    public abstract Cursor queryNonIndexableKeys(String[] projection);

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI; the platform's
        // android.provider.SearchIndexablesProvider instead returns a MIME type for each of the
        // three index paths and throws IllegalArgumentException for any other URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
