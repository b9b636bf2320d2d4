/*
 * A plain View rather than the SDK's ViewGroup. It shows a grey strip 50 dp high at any width
 * offered, and its loads always succeed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's banner AdView (the legacy Mobile Ads API is not served
 * by Maven Central). A plain View, so it can be added to a layout; every load fills at once,
 * posted on the main looper, and calls onAdLoaded. It shows as a plain grey banner-high strip.
 */
public class AdView extends View {
    private AdListener listener;
    private String adUnitId;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The size is ignored here.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        listener = null;
    }
}
