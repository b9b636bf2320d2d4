/*
 * Keeps one shared handler that becomes the process-wide default for uncaught exceptions once init
 * has run. Each crash is logged and appended to crash.log with its time and thread name. It is
 * then passed to whatever default handler was in place before init.
 */
package com.ixtebex.mobile.platform.event;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Records an uncaught exception's stack trace in the app's crash.log file, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping a repeat install keeps previous from pointing at this handler, which would make
		// uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		// A failed write is only printed, and so is a null context when init never ran, so the
		// earlier handler below is still reached.
		try {
			FileOutputStream fos = context.openFileOutput("crash.log", Context.MODE_APPEND);
			PrintStream out = new PrintStream(fos);
			out.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
