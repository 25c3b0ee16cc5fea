/*
 * Stands in for a ContentProvider whose real implementation is named by a class string that the
 * subclass passes in. The real provider is created by reflection on the first query, insert,
 * update, delete, getType or openFile call. It is attached with the same context and ProviderInfo
 * this one received, and each of those calls is then forwarded to it. If creation fails, the call
 * returns 0 or null and creation is tried again on the next call.
 */
package com.dorvalio.sdk.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

public abstract class BaseAdProvider extends ContentProvider {
    private static final String TAG = "BaseAdProvider";

    private final String mClazz;

    private ContentProvider mBase;
    private ProviderInfo mProviderInfo;

    public BaseAdProvider(String clazz) {
        this.mClazz = clazz;
    }

    private void init() {
        try {
            if (mBase == null) {
                mBase = (ContentProvider) (Class.forName(mClazz)).newInstance();
                // This uses mProviderInfo, which is set only in this class's attachInfo, so init
                // has to run after the system has attached this provider.
                mBase.attachInfo(getContext(), mProviderInfo);
            }
        } catch (Throwable e) {
            // The field is reset so that an instance whose attachInfo threw is never used, and the
            // next call tries again.
            mBase = null;
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "initContentProvider:" + mBase);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        mProviderInfo = info;
    }

    @Override
    public boolean onCreate() {
        // Returns true without creating the delegate, which defers loading the named class until
        // the first real request.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        init();
        return mBase != null ? mBase.delete(uri, selection, selectionArgs) : 0;
    }

    @Override
    public String getType(Uri uri) {
        init();
        return mBase != null ? mBase.getType(uri) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        init();
        return mBase != null ? mBase.insert(uri, cv) : null;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        init();
        return mBase != null ? mBase.openFile(uri, mode) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        init();
        return mBase != null ? mBase.query(uri, projection, selection, selectionArgs,
                sortOrder) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        init();
        return mBase != null ? mBase.update(uri, values, selection, selectionArgs) : 0;
    }
}
