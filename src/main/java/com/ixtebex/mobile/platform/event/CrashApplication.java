/*
 * Installs the crash handler with the application context when the Application is created.
 */
package com.ixtebex.mobile.platform.event;

import android.app.Application;

public class CrashApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler.getInstance().init(getApplicationContext());
	}
}
