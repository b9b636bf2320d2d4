/*
 * Adds one bottom-centered AdMob banner to a given layout, starts loading it at once, and keeps it
 * hidden until a load succeeds. The listener records whether an ad is loaded, and show() makes the
 * banner visible only after that. hide() hides it again, and pause() and resume() pass lifecycle
 * calls on to the AdView.
 */
package com.ads.banner;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.game.GameFlags;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {
    private boolean bannerShown = false;
    private boolean bannerLoaded = false;
    private final AdView adView;


    private String testUnitId = "ca-app-pub-3940256099942544/6300978111";
    AdListener adListener = new AdListener() {
        public void onAdClosed() {
            super.onAdClosed();
        }

        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.i("ads", "admob banner failed to load");
            if (GameFlags.useTestAds){

            }
            // After a failed load, show() returns false until a later load succeeds.
            bannerLoaded = false;
        }

        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        public void onAdOpened() {
            super.onAdOpened();
        }

        // Makes the banner visible as soon as a load succeeds, regardless of any earlier hide()
        // call.
        public void onAdLoaded() {
            super.onAdLoaded();
            bannerLoaded = true;
            Log.i("ads", "admob banner success to load");
            adView.setVisibility(View.VISIBLE);
        }
    };



    /**
     * The alignment rules below apply when wrapperView is a RelativeLayout.
     */
    public BannerAd(final ViewGroup wrapperView, final String unitId) {
        adView = new AdView(wrapperView.getContext());
        AdRequest request = new AdRequest.Builder().build();

        // When GameFlags.useTestAds is set, the fixed test unit id is used and unitId is ignored.
        if (GameFlags.useTestAds){
            adView.setAdUnitId(testUnitId);
        }else{
            adView.setAdUnitId(unitId);
        }

        adView.setAdListener(adListener);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        wrapperView.addView(adView, layoutParams);
        adView.loadAd(request);
        // Hidden right after the load request; onAdLoaded makes it visible again.
        adView.setVisibility(View.GONE);
    }


    /**
     * Returns false and changes nothing while no ad is loaded.
     */
    public boolean show() {
        if (bannerLoaded) {
            adView.setVisibility(View.VISIBLE);
            bannerShown = true;
            return true;
        }
        return false;
    }

    public void hide() {
        adView.setVisibility(View.GONE);
        bannerShown = false;
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
