/*
 * Process-wide static state for the ads, analytics and fullscreen overlay tied to one Activity.
 * pauseAds, resumeAds and destroy reach the AdView through FullScreenHolder.overlayView, which is
 * expected to be a RelativeLayout whose first child is a RelativeLayout whose first child may be
 * an AdView. setActivity must be called before startAnalytics, stopAnalytics or
 * cancelPendingMessages can act on an activity. destroy ends the session: it clears the activity
 * and handler, tears down the overlay and the FullScreenHolder fields, and shuts down HttpUtil.
 */
package com.ixtebex.mobile.platform;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.net.HttpUtil;
import com.ixtebex.mobile.platform.event.ActivityStack;
import com.ixtebex.mobile.platform.event.AdEventHandler;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

public class AdManager {

    public static boolean enabled = false;
    private static Activity activity = null;
    private static Handler handler = null;
    private static int orientation = 0;
    private static DisplayMetrics metrics = null;
    private static boolean landscape = false;
    public static int mode = 0;
    public static String adUnitId = null;
    public static String analyticsAppName = null;

    public static void pauseAds() {
        if (FullScreenHolder.overlayView != null) {
            // The overlay and its first child are both cast to RelativeLayout, so a different view
            // hierarchy throws ClassCastException here, and nothing in this method catches it.
            View adLayoutView = ((RelativeLayout) FullScreenHolder.overlayView).getChildAt(0);
            View view = ((RelativeLayout) adLayoutView).getChildAt(0);
            // Only an AdView in that slot is paused; any other view there is left untouched.
            if (view instanceof AdView)
                ((AdView) view).pause();
        }
    }

    public static void resumeAds() {
        if (FullScreenHolder.overlayView != null) {
            View adLayoutView = ((RelativeLayout) FullScreenHolder.overlayView).getChildAt(0);
            View view = ((RelativeLayout) adLayoutView).getChildAt(0);
            if (view instanceof AdView)
                ((AdView) view).resume();
        }
    }

    public static void startAnalytics() {
        // Below Gingerbread, starting reports nothing at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        if (activity != null) {
            try {
                // getInstance takes the application context, while the activity itself is what
                // gets reported as started.
                GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
            } catch (Exception e) {
                // A failure is only logged with some context checks; it never reaches the caller.
                e.printStackTrace();
                Log.w("GoogleAnalytics", "activity: " + activity);
                if (activity != null) {
                    if (activity.getApplicationContext() != null) {
                        Log.w("GoogleAnalytics", "getApplicationContext is not null ");
                    }
                    if (GoogleAnalytics.getInstance(activity.getApplicationContext()) != null) {
                        Log.w("GoogleAnalytics", "GoogleAnalytics.getInstance is not null ");
                    }
                }
            }
        }
    }

    public static void stopAnalytics() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // On old platforms Analytics.stop is the only step; on newer ones it still runs at the
            // end, so both paths call it.
            Analytics.stop(activity);
            return;
        }

        if (activity != null) {
            try {
                GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
            } catch (Exception e) {
                Log.w("GoogleAnalytics", "activity: " + activity);
                if (activity.getApplicationContext() != null) {
                    Log.w("GoogleAnalytics", "getApplicationContext is not null ");
                }
                if (GoogleAnalytics.getInstance(activity.getApplicationContext()) != null) {
                    Log.w("GoogleAnalytics", "GoogleAnalytics.getInstance is not null ");
                }
            }

        }
        Analytics.stop(activity);
    }

    public static void destroy() {
        try {
            // Order matters: pending messages are cancelled while the activity is still set, and
            // the activity is removed from ActivityStack before the reference is cleared.
            // cancelPendingMessages goes through getHandler, which creates an AdEventHandler if
            // none exists; that handler is then dropped on the next lines.
            enabled = false;
            cancelPendingMessages();
            ActivityStack.getInstance().remove(activity);
            handler = null;
            activity = null;

            if (FullScreenHolder.overlayView != null) {
                View adLayoutView = ((RelativeLayout) FullScreenHolder.overlayView).getChildAt(0);
                View view = ((RelativeLayout) adLayoutView).getChildAt(0);
                if (view instanceof AdView)
                    ((AdView) view).destroy();
                ((ViewManager) FullScreenHolder.overlayView.getParent()).removeView(FullScreenHolder.overlayView);
                FullScreenHolder.overlayView = null;
            }

            // Counters, listeners and views in FullScreenHolder are reset so that the next session
            // starts from zero.
            FullScreenHolder.pendingCount = 0;
            FullScreenHolder.shownCount = 0;
            FullScreenHolder.netLoader = null;
            FullScreenHolder.smallViewCloseListener = null;
            FullScreenHolder.fullView = null;
            FullScreenHolder.smallView = null;
            // Each bitmap is recycled only if it has not already been recycled, and then both
            // references are cleared.
            if (FullScreenHolder.fullBitmap != null && !FullScreenHolder.fullBitmap.isRecycled())
                FullScreenHolder.fullBitmap.recycle();
            if (FullScreenHolder.smallBitmap != null && !FullScreenHolder.smallBitmap.isRecycled())
                FullScreenHolder.smallBitmap.recycle();
            FullScreenHolder.fullBitmap = null;
            FullScreenHolder.smallBitmap = null;
            FullScreenHolder.message = null;

            HttpUtil.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void cancelPendingMessages() {
        // message ids handled by the ad event handler
        int[] msgs = new int[]{0, 1, 4, 5, 6, 3, 2};
        // getHandler is called twice for each id, and both calls return the same handler once it
        // exists.
        for (int i = 0; i < msgs.length; i++) {
            if (getHandler(getActivity()) != null)
                getHandler(getActivity()).removeMessages(msgs[i]);
        }
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * The handler is created lazily on the first call and bound to the act passed then. Later
     * calls ignore act and return the same handler until destroy sets it to null.
     */
    public static Handler getHandler(Activity act) {
        if (handler == null) {
            handler = new AdEventHandler(act);
        }
        return handler;
    }


    public static boolean isBannerShowing() {
        // Returns true only when a small view exists and reports itself as showing.
        return FullScreenHolder.smallView != null && FullScreenHolder.smallView.isShowing();
    }

    public static int getOrientation() {
        // When landscape is set, the stored orientation is overwritten with ORIENTATION_LANDSCAPE
        // and keeps that value afterwards.
        if (landscape) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    public static DisplayMetrics getMetrics() {
        if (landscape) {
            // The shared metrics object is swapped in place, so width ends up at least as large as
            // height. For example, 720x1280 becomes 1280x720, and every holder of this object sees
            // the change. When landscape is false, the stored object is returned as it is.
            if (metrics.widthPixels < metrics.heightPixels) {
                int tempW = metrics.widthPixels;
                metrics.widthPixels = metrics.heightPixels;
                metrics.heightPixels = tempW;
            }
        }
        return metrics;
    }
}
