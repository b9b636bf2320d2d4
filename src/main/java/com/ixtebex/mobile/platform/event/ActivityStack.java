/*
 * Keeps one process-wide list of activities. Callers drop an activity with remove, and finishAll
 * finishes each listed activity and then ends the process.
 */
package com.ixtebex.mobile.platform.event;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

	private static ActivityStack instance = new ActivityStack();

	private List<Activity> activities = new LinkedList<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	public void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}

		// This exits the process with status 0 once the loop ends, so no code after a finishAll
		// call runs.
		System.exit(0);
	}
}
