/*
 * Static cache of app-wide settings kept in the private preferences file ".dmgames_prefs". The
 * constructor must run first with a non-null context, because the static setters and
 * isWriteExternalStorage use appContext. It also loads every cached value. Setters update the
 * field and commit synchronously. Getters return the cached field without re-reading, except
 * isWriteExternalStorage, which reads the file on every call.
 */
package com.ixtebex.mobile.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private static Context appContext = null;

    private static String prefix = "";
    private static boolean writeExternal = false;

    private static boolean firstOpen = true;
    private static Integer versionCode = -1;
    private static String versionName = null;
    private static long moreGamesCacheTime = -1;
    private static boolean moreGamesShouldUpdate = false;

    private static int counter = 0;
    public static long lastUpdate;
    private static String moreGamesUpdateTime = null;
    private static int bonusCount = 0;
    private static long bonusTime = 0;

    /**
     * Everything it sets is static, so each new instance reloads all the values and replaces
     * appContext.
     */
    public AppPrefs(Context context) {
        if (context == null) {
            throw new RuntimeException("SharedPreferences init failed: context can't be null");
        }
        appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        // read the stored flag first, then store that later opens are not the first
        firstOpen = prefs.getBoolean("isfirstopen", true);
        // isFirstOpen keeps returning true for the rest of this run, even though the stored value
        // is now false.
        if (AppPrefs.isFirstOpen())
            prefs.edit().putBoolean("isfirstopen", false).commit();
        // -1 and null mean the value has never been stored.
        versionCode = prefs.getInt("appversioncode", -1);
        versionName = prefs.getString("appversionname", null);
        moreGamesCacheTime = prefs.getLong("moregamescachetime", -1);
        moreGamesShouldUpdate = prefs.getBoolean("moregamesshouldupdate", false);
        moreGamesUpdateTime = prefs.getString("moregamesupdatetime", null);
        bonusCount = prefs.getInt("BonusCount", 0);
        bonusTime = prefs.getLong("BonusTime", 0);
        // lastUpdate is not persisted and is reset to 0 on every construction.
        lastUpdate = 0;
    }


    /**
     * Passing true makes the next construction report a first open again.
     */
    public static void setFirstOpen(boolean isFirstOpen) {
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        firstOpen = isFirstOpen;
        prefs.edit().putBoolean("isfirstopen", firstOpen).commit();
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }


    public static int getVersionCode() {
        return versionCode;
    }


    public static void setVersionCode(int code) {
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        versionCode = code;
        prefs.edit().putInt("appversioncode", versionCode).commit();
    }


    public static String getVersionName() {
        return versionName;
    }


    public static void setVersionName(String name) {
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        versionName = name;
        prefs.edit().putString("appversionname", versionName).commit();
    }

    public static long getMoreGamesCacheTime() {
        return moreGamesCacheTime;
    }

    public static void setMoreGamesCacheTime(long cacheTime) {
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        moreGamesCacheTime = cacheTime;
        prefs.edit().putLong("moregamescachetime", moreGamesCacheTime).commit();
    }

    public static boolean isWriteExternalStorage() {
        SharedPreferences prefs = appContext.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        // When the key is absent this returns false; CacheStorage reads it once to choose external
        // storage.
        writeExternal = prefs.getBoolean("writeexternalstorage", false);
        return writeExternal;
    }
}
