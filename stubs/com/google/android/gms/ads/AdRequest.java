/*
 * The builder offers only build(), and requests carry nothing.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (the legacy Mobile Ads API is not served by
 * Maven Central). A request carries nothing; every load through the stand-ins fills at once.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
