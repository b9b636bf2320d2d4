/*
 * Keeps each key as a file in a fixed hidden directory on shared external storage; the constructor
 * creates that directory if it is missing. read returns the whole file, or null on any error.
 * write overwrites the file and deletes it if writing fails, so a partial file is not left behind
 * for exists to report.
 */
package com.ixtebex.mobile.platform.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ExternalFileStorage implements Storage {

    private String basePath = "";

    public ExternalFileStorage() {
        basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".dmplatform/.dmgames" + File.separator;
        File dir = new File(basePath);
        if (!dir.exists())
            dir.mkdirs();
    }

    @Override
    public boolean exists(String key) {
        File file = new File(basePath + key);
        return file.exists();
    }

    @Override
    public byte[] read(String key) {
        byte[] data = null;
        try {
            FileInputStream is = new FileInputStream(basePath + key);
            // available() serves as the file size for this local file stream.
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void write(String key, byte[] data) {
        // try-with-resources closes the stream before the catch runs, so the delete acts on a
        // closed file.
        try (FileOutputStream fos = new FileOutputStream(basePath + key)) {
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            new File(basePath + key).delete();
        }
    }
}
