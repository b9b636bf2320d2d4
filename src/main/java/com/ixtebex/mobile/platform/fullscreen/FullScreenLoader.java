/*
 * Fetches, caches and parses the description of one promoted game. A subclass's load() sets the
 * order of the steps. fetchFromNetwork posts device details and returns the server's game JSON.
 * readFromCache and saveGame read and write that JSON under the "fullscreen" preference, and
 * parseGame turns either source into a FullScreenGame. The "hasclicked" preference, which the
 * views set on a click, is sent with the next request.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.net.HttpUtil;
import com.ixtebex.mobile.platform.storage.PrefsStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json: fullscreengame对象需要的信息
 */

public abstract class FullScreenLoader {
    protected Activity activity;

    public FullScreenLoader(Activity activity) {
        this.activity = activity;
    }

    public abstract FullScreenGame load();

    /**
     * Returns the game object as a JSON string, or the literal "you have installed all fs games."
     * as a marker. Returns null when the request fails, retcode is negative, or the reply lacks
     * the expected JSON keys.
     */
    protected String fetchFromNetwork() {
        PrefsStore preference = PrefsStore.getInstance(activity);
        boolean hasClicked = false;
        // Sends "1" only after a view has stored a click; a missing key counts as not clicked.
        if (preference.contains("hasclicked")) {
            hasClicked = preference.getBoolean("hasclicked");
        }

        String result = HttpUtil.post("http://f2.gamesvc.example/feature_server/fullScreen/get.php"
                , new BasicNameValuePair("clicked", hasClicked ? "1" : "0"),
                new BasicNameValuePair("deviceId", Analytics.getDeviceId()),
                new BasicNameValuePair("language", Analytics.getLanguage()),
                new BasicNameValuePair("locale", Analytics.getLocale()),
                new BasicNameValuePair("sysversion", Analytics.getSysVersion()),
                new BasicNameValuePair("installedGames", Analytics.getInstalledGames()));
        Log.i("FullScreen", "game json str: " + result);

        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                int errorCode = json.getInt("retcode");
                if (errorCode < 0) {
                    Log.e("FullScreen", json.getString("message"));
                    return null;
                } else {
                    // The marker string is returned as is, so the caller can tell "nothing left to
                    // show" apart from a failure, which yields null.
                    if (json.getString("message").equals("you have installed all fs games.")) {
                        return "you have installed all fs games.";
                    }
                    return json.getJSONObject("game").toString();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the last JSON written by saveGame, or null if none is stored.
     */
    protected String readFromCache() {
        String gameStr = null;
        PrefsStore preference = PrefsStore.getInstance(activity);
        if (preference.contains("fullscreen")) {
            gameStr = preference.getString("fullscreen");
            Log.i("getFullScreenGame", "from SharedPreferences");
        }
        return gameStr;
    }

    /**
     * Writes the fields under the same keys parseGame reads, so a cached game round-trips. Keeping
     * lastmodified makes the one-day expiry count from the first parse, not from each reload.
     */
    protected void saveGame(FullScreenGame game) {
        JSONObject json = new JSONObject();
        String str;
        try {
            json.put("package", game.packageName);
            json.put("image", game.imageUrl);
            json.put("index", game.index);
            json.put("entiretimes", game.entireTimes);
            json.put("times", game.times);
            json.put("lastmodified", game.lastModified);

            str = json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("Platform", "JSONException when saving full screen game:" + ex.getMessage());
            str = null;
        }

        if (str != null) {
            PrefsStore.getInstance(activity).putString("fullscreen", str);
        }
    }

    //对game解析
    protected FullScreenGame parseGame(String gameStr) {
        // A null gameStr yields null. Missing optional keys fall back to index 0, times 1,
        // entireTimes 0 and lastModified set to now, so a server entry without a timestamp is not
        // expired when first loaded.
        FullScreenGame game = null;
        if (gameStr != null) {
            Log.i("getFullScreenGame", gameStr);
            try {
                JSONObject json = new JSONObject(gameStr);
                game = new FullScreenGame();
                game.packageName = json.getString("package");
                game.imageUrl = json.getString("image");
                game.index = json.has("index") ? json.getInt("index") : 0;
                game.times = json.has("times") ? json.getInt("times") : 1;
                game.entireTimes = json.has("entiretimes") ? json.getInt("entiretimes") : 0;
                game.lastModified = json.has("lastmodified") ? json.getLong("lastmodified") : System.currentTimeMillis();
            } catch (JSONException ex) {
                Log.e("getFullScreenGame", ex.getMessage());
                ex.printStackTrace();
            }
        }
        return game;
    }

    /**
     * Drops the cached JSON so that a later load without network finds nothing; FullScreenTask
     * calls this when no usable game came back.
     */
    public void clearCache() {
        PrefsStore.getInstance(activity).remove("fullscreen");
    }
}
