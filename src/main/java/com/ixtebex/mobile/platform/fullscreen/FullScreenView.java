/*
 * Shows the promoted game as a full-screen view whose close and click areas are fixed fractions of
 * the screen, not tied to an image box. It is built hidden. Touches on the close area and the Back
 * key send message 1 to AdManager's handler. A click also stores "hasclicked", opens the plain
 * store link and hides the view.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtebex.mobile.platform.AdManager;
import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.storage.PrefsStore;

public class FullScreenView extends RelativeLayout {
    private Bitmap bitmap = null;

    private Activity activity;
    private FullScreenGame game;

    private DisplayMetrics metrics;

    private Rect closeRect;
    private Rect clickRect;

    private boolean hasClicked = false;

    public FullScreenView(Activity activity, FullScreenGame game, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.game = game;
        this.bitmap = bitmap;

        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Landscape means width exceeds height. On 1920x1080, close is (1728,0)-(1920,216) and
        // click is (320,720)-(960,1080); on 1080x1920, close is (864,0)-(1080,192) and click is
        // (0,1536)-(540,1920).
        if (isLandscape()) {
            closeRect = new Rect(metrics.widthPixels * 9 / 10, 0, metrics.widthPixels, metrics.heightPixels / 5);
            clickRect = new Rect(metrics.widthPixels / 6, metrics.heightPixels * 2 / 3, metrics.widthPixels / 2, metrics.heightPixels);
        } else {
            closeRect = new Rect(metrics.widthPixels * 4 / 5, 0, metrics.widthPixels, metrics.heightPixels / 10);
            clickRect = new Rect(0, metrics.heightPixels * 4 / 5, metrics.widthPixels / 2, metrics.heightPixels);
        }

        // Focus lets the view receive the Back key.
        setFocusableInTouchMode(true);
        requestFocus();
        this.setVisibility(View.GONE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method returns true for every event, so no touch reaches the views behind it; only
        // an ACTION_UP inside a rectangle acts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isInside(event, closeRect)) {
                if (AdManager.getActivity() != null) {
                    AdManager.getHandler(activity).sendEmptyMessage(1);
                }
            } else if (isInside(event, clickRect)) {
                // If the store activity fails to start, a toast is shown and the view stays
                // visible, but the Clicks event and message 1 are still sent.
                hasClicked = true;
                PrefsStore.getInstance(activity).putBoolean("hasclicked", hasClicked);
                try {
                    Uri uri = Uri.parse(game.getMarketUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(it);

                    this.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }

                Analytics.trackEvent(2, game.packageName, "Clicks", "FullScreen_" + game.packageName, false);
                AdManager.getHandler(activity).sendEmptyMessage(1);
            }
        }
        return true;
    }

    /**
     * Back acts on release when AdManager has an activity; onKeyDown consumes the press so it does
     * not reach the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && AdManager.getActivity() != null) {
            AdManager.getHandler(activity).sendEmptyMessage(1);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isLandscape() {
        return metrics.widthPixels > metrics.heightPixels;
    }

    /**
     * Strict comparisons leave edge pixels outside both areas.
     */
    private boolean isInside(MotionEvent event, Rect rect) {
        return event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom;
    }


}
