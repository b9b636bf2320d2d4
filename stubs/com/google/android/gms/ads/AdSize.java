/*
 * Only BANNER exists, with no dimensions.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (the legacy Mobile Ads API is not served by
 * Maven Central). Only the banner size BannerAd asks for.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
