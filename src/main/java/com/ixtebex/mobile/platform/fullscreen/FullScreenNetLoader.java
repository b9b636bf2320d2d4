/*
 * Implements load() as network first, cache second. A network reply is parsed, clears the click
 * flag and is saved. A cached reply is only parsed. Either one is dropped when it is older than a
 * day.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.ixtebex.mobile.platform.storage.PrefsStore;

public class FullScreenNetLoader extends FullScreenLoader {

    public FullScreenNetLoader(Activity activity) {
        super(activity);
    }

    @Override
    public FullScreenGame load() {
        FullScreenGame game = null;
        Source src = Source.Nowhere;

        String gameStr = null;

        // load from net , else preference
        Log.i("FullScreen", "LOAD NET ELSE PREFERENCE");
        gameStr = fetchFromNetwork();
        if (gameStr == null) {
            Log.i("FullScreen", "return null from net, try to get from preference");
            gameStr = readFromCache();

            if (gameStr != null) {
                src = Source.Cache;
                Log.i("FullScreen", "get content from cache");
            }
        } else {
            // The server says every promoted game is installed: return null without touching the
            // cache or the click flag.
            if (gameStr.equals("you have installed all fs games.")) {
                return game;
            } else {
                Log.i("FullScreen", "get content from net");
                // The click has now been reported to the server, so the flag is reset.
                PrefsStore.getInstance(activity).remove("hasclicked");
                src = Source.Net;
            }
        }

        Log.i("FullScreen", "parse game json string");
        if (src != Source.Nowhere) {
            game = parseGame(gameStr);

            // An expired game yields null and is not saved; FullScreenTask then clears the cache.
            if (game.isExpired()) {
                game = null;
                return game;
            } else if (src == Source.Net) {
                saveGame(game);
            }
        }

        return game;
    }

    enum Source {
        Net,
        Cache,
        Nowhere
    }
}
