/*
 * Provides one shared, started HandlerThread, created on the first getInstance call. It returns
 * null if creating or starting the thread throws.
 */
package com.ixtebex.mobile.platform.event;

import android.os.HandlerThread;

public class LooperThread extends HandlerThread {
	private static LooperThread instance = null;

	public LooperThread(String name) {
		super(name);
	}

	public static LooperThread getInstance() {
		try {
			if (instance == null) {
				instance = new LooperThread("dm_handlerthread");
			}

			// The thread is started only if it is not alive yet, so callers can use its looper
			// right away.
			if (instance != null && !instance.isAlive()) {
				instance.start();
			}

			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
