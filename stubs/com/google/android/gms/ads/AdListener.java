/*
 * The ads here call only onAdLoaded, onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (the legacy Mobile Ads API is not served by
 * Maven Central). Empty callbacks that the project's listeners override.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
