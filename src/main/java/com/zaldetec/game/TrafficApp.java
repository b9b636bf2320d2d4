/*
 * Application start-up that loads the shared typeface, falling back to the bold default when the
 * asset cannot be loaded. It then initializes sound and settings with the application context and
 * applies the volume.
 */
package com.zaldetec.game;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

public class TrafficApp extends Application {
	public static Typeface appTypeface;

    @Override
    public void onCreate() {
    	super.onCreate();
    	try {  
    	    appTypeface = Typeface.createFromAsset(getAssets(), "TITILLIUMTEXT25L.OTF");  
    	    
    	} catch (Exception e) {  
    		appTypeface = Typeface.DEFAULT_BOLD;
    	}
    	
    	SoundManager.init(getApplicationContext());
    	GameSettings.init(getApplicationContext());
    	SoundManager.applyVolume();

    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	SoundManager.releaseSounds();
		SoundManager.stopMusic();
    }


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs in attachBaseContext so that it comes before onCreate.
        super.attachBaseContext(base);

        // Needed for MultiDex.
        MultiDex.install(this);
    }
}
