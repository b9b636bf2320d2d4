/*
 * Application subclass whose startup runs only the platform's default onCreate.
 */
package com.ads.game;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
