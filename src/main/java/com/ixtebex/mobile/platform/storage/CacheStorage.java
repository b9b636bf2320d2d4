/*
 * Singleton cache that chooses its backing Storage once, on the first getInstance: the external
 * directory when it is mounted and the AppPrefs flag allows it, otherwise internal app files.
 * AppPrefs must therefore be constructed first. Every key is passed through ByteEncoder.encode
 * before reaching the Storage, so callers can use plain keys.
 */
package com.ixtebex.mobile.platform.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtebex.mobile.platform.util.ByteEncoder;

public class CacheStorage extends BaseStorage {

    Storage storage = null;

    private static CacheStorage instance = null;

    private CacheStorage(Context context) {
        if (isExternalStorageMounted() && AppPrefs.isWriteExternalStorage()) {
            storage = new ExternalFileStorage();
        } else {
            storage = new InternalFileStorage(context);
        }
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static CacheStorage getInstance(Context context) {
        if (instance == null)
            instance = new CacheStorage(context);
        return instance;
    }

    public boolean exists(String key) {
        // getBytes and new String both use the platform default charset.
        String cacheKey = new String(ByteEncoder.encode(key.getBytes()));
        return storage.exists(cacheKey);
    }

    public void write(String key, byte[] data) {
        String cacheKey = new String(ByteEncoder.encode(key.getBytes()));
        storage.write(cacheKey, data);
    }

    public Bitmap readBitmap(String key) {
        Bitmap bitmap = null;
        try {
            String cacheKey = new String(ByteEncoder.encode(key.getBytes()));
            byte[] data = storage.read(cacheKey);
            // Missing data throws inside the try and yields null, and BitmapFactory also returns
            // null for bytes it cannot decode.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
