/*
 * Runs posted Runnables one after another on a single background thread. The thread and its
 * Handler are both created lazily on the first post.
 */
package com.ixtebex.mobile.platform.event;

import android.os.Handler;
import android.os.HandlerThread;

public class LogThread extends HandlerThread {
	private static LogThread thread = null;
	private static Handler handler = null;

	private LogThread(String name) {
		super(name);
	}

	private static LogThread getThread() {
		if (thread == null) {
			thread = new LogThread("dm_log_thread");
		}

		if (thread != null && !thread.isAlive()) {
			thread.start();
		}

		return thread;
	}

	private static Handler getHandler() {
		if (handler == null) {
			// getLooper waits until the just-started thread has prepared its looper.
			handler = new Handler(getThread().getLooper());
		}
		return handler;
	}

	/**
	 * Synchronized, so concurrent first posts create only one thread and one Handler.
	 */
	public static synchronized void post(Runnable r){
		getHandler().post(r);
	}
}
