/*
 * The ad here fires only loaded, displayed and dismissed.
 */
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (the SDK is not served
 * by Maven Central). The six callbacks com.ads.AdManager implements.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onLoggingImpression(Ad ad);
}
