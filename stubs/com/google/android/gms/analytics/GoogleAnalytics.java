/*
 * Only records and logs activities, unlike the library, which reports them to its service and has
 * no startedActivities list.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (the service it reported to has been shut down).
 * Records the activity starts and stops it is told of and logs them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public final List<Activity> startedActivities = new ArrayList<Activity>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
        Log.i("GoogleAnalytics", "start " + activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
        Log.i("GoogleAnalytics", "stop " + activity);
    }
}
