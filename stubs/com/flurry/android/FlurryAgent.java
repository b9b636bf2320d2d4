/*
 * Only counts sessions and lists events, ignoring apiKey, while the real agent sends them to
 * Flurry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the served 12.x lacks the two-argument
 * session call the project makes). Records sessions and events in memory and logs them.
 */
public final class FlurryAgent {
    public static final List<String> events = new ArrayList<String>();
    public static int sessions = 0;

    public static void onStartSession(Context context, String apiKey) {
        sessions++;
        Log.i("FlurryAgent", "start session " + context);
    }

    public static void onEndSession(Context context) {
        sessions--;
        Log.i("FlurryAgent", "end session " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId + " " + parameters);
        Log.i("FlurryAgent", eventId + " " + parameters);
    }
}
