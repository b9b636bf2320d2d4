/*
 * Singleton over the same ".dmgames_prefs" file that AppPrefs uses, so both see the same keys. A
 * single Editor is created once and reused, and each put or remove commits it synchronously.
 * Getters return fixed defaults ("none", 0 or false), so use contains to tell an absent key from a
 * stored default.
 */
package com.ixtebex.mobile.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PrefsStore instance = null;

    /**
     * The context is used only on the first call; later calls return the existing instance.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null)
            instance = new PrefsStore(context);
        return instance;
    }

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, "none");
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0l);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key).commit();
    }
}
