/*
 * Reports events to Flurry and gathers the device facts the promotion server is sent. Getters that
 * need a context take the activity from AdManager and answer an empty string when there is none.
 * start and stop only set the flag that isRegistered reads.
 */
package com.ixtebex.mobile.platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Locale;

/**
 * The platform's own event reporting and the device facts the promotion server is sent.
 * Events go to Flurry.
 */
public class Analytics {
    /** 1 reports the promotion pages as "moreapps", otherwise as "moregames". */
    public static int variant = 0;
    private static boolean registered = false;

    public static void start(Activity activity) {
        registered = true;
    }

    public static void stop(Activity activity) {
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * Flurry receives category as the event name and a one-entry map from action to label, so
     * action "Appear" with label "FeatureView" arrives as {Appear=FeatureView}. type and
     * interactive are not passed on.
     */
    public static void trackEvent(int type, String category, String action, String label, boolean interactive) {
        FlurryAgent.logEvent(category, Collections.singletonMap(action, label));
    }

    public static String getDeviceId() {
        Activity activity = AdManager.getActivity();
        if (activity == null) {
            return "";
        }
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The installed apps of this app's maker (same first two package name parts), comma separated. */
    public static String getInstalledGames() {
        Activity activity = AdManager.getActivity();
        if (activity == null) {
            return "";
        }
        String[] parts = activity.getPackageName().split("\\.");
        // For "com.zaldetec.game" the prefix is "com.zaldetec.", which also matches this app
        // itself. The trailing dot keeps "com.zaldetecx.game" out. A name without a dot is matched
        // whole.
        String maker = parts.length > 1 ? parts[0] + "." + parts[1] + "." : activity.getPackageName();
        StringBuilder games = new StringBuilder();
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(maker)) {
                // A comma goes before every name but the first, so three matches give "a,b,c" and
                // none gives an empty string.
                games.append(games.length() > 0 ? "," : "").append(info.packageName);
            }
        }
        return games.toString();
    }

    public static String getChannel() {
        return "GooglePlay";
    }
}
