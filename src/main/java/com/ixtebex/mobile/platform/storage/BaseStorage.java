/*
 * Shared base for the file storages: it reports true only when the external storage state equals
 * MEDIA_MOUNTED, which a read-only mount does not match.
 */
package com.ixtebex.mobile.platform.storage;

import android.os.Environment;

public abstract class BaseStorage {

    protected boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }
}
