/*
 * Static slots shared by FullScreenTask and the two popup views. The task stores the decoded
 * bitmaps and the views built from them here, then reports readiness through statusListener.
 * Because every field is static, only one prepared ad exists at a time, and each successful task
 * run overwrites the previous entries.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

import com.ixtebex.mobile.platform.store.BillingHelper;
import com.ixtebex.mobile.platform.store.Purchase;

public class FullScreenHolder {

    public static interface Marker {

    }

    public static interface OnDataListener {
        void onPurchase(BillingHelper helper, Purchase item, BillingHelper.CompletionListener listener);
    }

    public static FullScreenView fullView = null;
    public static FullScreenSmallView smallView = null;
    public static Bitmap fullBitmap = null;
    public static Bitmap smallBitmap = null;
    public static View overlayView = null;
    public static int pendingCount = 0;
    public static int shownCount = 0;
    public static String message = null;
    public static Marker netLoader = null;

    public static interface StatusListener {
        void onStatus(String message, int status);
    }

    public static interface DismissListener {
        void onRequest();
    }

    public static interface ShowListener {
        void onClosed();
    }

    public static interface HideListener {
        void onHide();
    }

    public static interface ClickListener {
        void onClosed();
    }

    /**
     * FullScreenTask.showResult calls this with "FullScreenReady" and status 0 once both views are
     * built; it is not called when loading yields no game.
     */
    public static StatusListener statusListener = null;

    public static DismissListener requestListener = null;

    public static ShowListener smallViewCloseListener = null;

    /**
     * FullScreenSmallView calls this before it opens the store link on a click.
     */
    public static HideListener closeHandler = null;

    public static ClickListener interstitialCloseListener = null;

    public static OnDataListener dataListener = null;


}
