/*
 * Keeps each key as a file in the app's private files directory through Context. A key must be a
 * bare file name, since openFileOutput rejects path separators. read returns null when the file is
 * absent or on any error, and write replaces the contents, deleting the file if writing fails.
 */
package com.ixtebex.mobile.platform.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InternalFileStorage implements Storage {

    private Context context = null;

    public InternalFileStorage(Context context) {
        this.context = context;
    }

    @Override
    public boolean exists(String key) {
        File file = context.getFileStreamPath(key);
        return file.exists();
    }

    @Override
    public byte[] read(String key) {
        if (exists(key)) {
            try {
                FileInputStream fis = context.openFileInput(key);
                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void write(String key, byte[] data) {
        // Mode 0 is MODE_PRIVATE, which truncates an existing file instead of appending to it.
        try (FileOutputStream fos = context.openFileOutput(key, 0)) {
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            // The possibly partial file is removed before the error is printed.
            delete(key);
            e.printStackTrace();
        }
    }

    public void delete(String key) {
        try {
            if (exists(key))
                context.deleteFile(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
