/*
 * Preloads two Facebook and three AdMob interstitials, shows one on request, and can also show one
 * automatically right after init. init creates every ad, starts loading each one, and arms a
 * six-second deadline. If an ad finishes loading before that deadline, its listener shows it at
 * once. showInterstitial tries the Facebook ads first, then rotates through the AdMob array, and
 * requests fresh loads when nothing is ready. Closing any ad reloads the one just shown and
 * refills the others, and load times and errors go to Flurry through logEvent. init must run
 * before showInterstitial, which reads the array init builds.
 */
package com.ads;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;

public class AdManager {
    /**
     * Eagerly created shared instance; the constructor is private, so every caller goes through
     * this field.
     */
    public static AdManager instance = new AdManager();
    private Context context;

    private com.facebook.ads.InterstitialAd fbInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial2;
    private InterstitialAd admobInterstitial3;
    private InterstitialAd admobInterstitial;

    private InterstitialAd admobInterstitial2;

    /**
     * AdMob ads in the order showInterstitial rotates through; assigned only at the end of init,
     * so it is null before then.
     */
    private InterstitialAd[] interstitials;

    /**
     * One request, built once in the constructor and reused for every AdMob load.
     */
    private AdRequest adRequest;

    /**
     * Start time from SystemClock.elapsedRealtime for the first load of an ad; 0 means nothing is
     * being timed, so each timed load is logged at most once.
     */
    private long admobLoadStart;

    private long admobLoadStart2;

    private long admobLoadStart3;

    private long fbLoadStart;
    /**
     * Wall-clock time until which a freshly loaded ad is shown automatically; 0 means no automatic
     * show is pending. Only init arms it, and every successful show clears it.
     */
    private long showDeadline = 0;

    private AdManager() {
        adRequest = new AdRequest.Builder().build();
    }
    /**
     * Counts AdMob show attempts; its value mod 3 picks where the next search of interstitials
     * begins.
     */
    private int rotationIndex = 0;

    /**
     * The context must be set before any ad is created, because every ad constructor below uses
     * it. The 6000 ms window is armed before loading starts, so an ad that loads quickly can still
     * be shown.
     */
    public void init(Context context) {
        this.context = context;
        setDeadline(6000);

        createFbInterstitial();
        createFbInterstitial2();
        loadAdmobInterstitial();
        loadAdmobInterstitial3();
        loadAdmobInterstitial2();
        // Built after all three AdMob ads exist, because it stores the references the load methods
        // just assigned.
        interstitials = new InterstitialAd[3];
        interstitials[0] = admobInterstitial;
        interstitials[1] = admobInterstitial2;
        interstitials[2] = admobInterstitial3;
    }

    private void loadAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID_1");
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Refills every ad that is not loaded. The ad just closed gets force=true, so it
                // is requested again without checking isLoaded. Each listener follows this
                // pattern, with force on its own ad.
                loadIfNeeded(admobInterstitial3);
                loadIfNeeded(admobInterstitial2);
                loadIfNeeded(fbInterstitial);
                loadIfNeeded(fbInterstitial2);
                loadIfNeeded(admobInterstitial, true);
            }

            @Override
            public void onAdLoaded() {
                // Shows this ad right away only while the startup deadline is still armed, then
                // logs the first load time.
                showAdmobOnLoaded(admobInterstitial);
                logAdmobLoadTime();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                logAdmobLoadFailed();
                logEvent("ad", "interstitial_error_code", String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
            }
        });
        // The timer starts before loadIfNeeded, so the logged time covers the whole request.
        startAdmobTimer();
        loadIfNeeded(admobInterstitial);
    }

    private void loadAdmobInterstitial2() {
        admobInterstitial2 = new InterstitialAd(context);
        admobInterstitial2.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID_2");
        admobInterstitial2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadIfNeeded(admobInterstitial3);
                loadIfNeeded(admobInterstitial2, true);
                loadIfNeeded(admobInterstitial);
                loadIfNeeded(fbInterstitial);
                loadIfNeeded(fbInterstitial2);
            }

            @Override
            public void onAdLoaded() {
                showAdmobOnLoaded(admobInterstitial2);
                logAdmobLoadTime2();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                logAdmobLoadFailed2();
                logEvent("ad", "interstitial_error_code_2", String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
            }
        });
        startAdmobTimer2();
        loadIfNeeded(admobInterstitial2);
    }
        private void loadAdmobInterstitial3() {
            admobInterstitial3 = new InterstitialAd(context);
            admobInterstitial3.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID_3");
            admobInterstitial3.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadIfNeeded(admobInterstitial3, true);
                    loadIfNeeded(admobInterstitial2);
                    loadIfNeeded(fbInterstitial);
                    loadIfNeeded(fbInterstitial2);
                    loadIfNeeded(admobInterstitial);
                }

                @Override
                public void onAdLoaded() {
                    showAdmobOnLoaded(admobInterstitial3);
                    logAdmobLoadTime3();
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    logAdmobLoadFailed3();
                    logEvent("ad", "interstitial_error_code_3", String.valueOf(errorCode));
                }

                @Override
                public void onAdOpened() {
                }
            });
            startAdmobTimer3();
            loadIfNeeded(admobInterstitial3);
        }
    private void createFbInterstitial() {
        // Facebook ads are skipped below ICE_CREAM_SANDWICH_MR1, which leaves the field null; each
        // Facebook helper here checks for null or repeats this version test.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        fbInterstitial = new com.facebook.ads.InterstitialAd(context, "YOUR_FB_PLACEMENT_ID_1");
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                logFbLoadFailed();
                logEvent("ad", "interstitial_error_code_fb", String.valueOf(error.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showFbOnLoaded(fbInterstitial);
                logFbLoadTime();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadIfNeeded(admobInterstitial3);
                loadIfNeeded(admobInterstitial2);
                loadIfNeeded(fbInterstitial, true);
                loadIfNeeded(fbInterstitial2);
                loadIfNeeded(admobInterstitial);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        startFbTimer();
        try {
            fbInterstitial.loadAd();
        } catch (IllegalStateException ignored) {
            logEvent("ad", "interstitial_error_code", "facebook_interstitialAd loaded error on createFbAd()");
        }
    }

    private void createFbInterstitial2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        fbInterstitial2 = new com.facebook.ads.InterstitialAd(context, "YOUR_FB_PLACEMENT_ID_2");
        fbInterstitial2.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                logFbLoadFailed();
                logEvent("ad", "interstitial_error_code_fb", String.valueOf(error.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showFbOnLoaded(fbInterstitial2);
                logFbLoadTime();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadIfNeeded(admobInterstitial3);
                loadIfNeeded(admobInterstitial2);
                loadIfNeeded(fbInterstitial);
                loadIfNeeded(fbInterstitial2, true);
                loadIfNeeded(admobInterstitial);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // fbLoadStart is shared by both Facebook ads. This call overwrites the start set for the
        // first ad, and only the Facebook ad that completes first is logged.
        startFbTimer();
        try {
            fbInterstitial2.loadAd();
        } catch (IllegalStateException ignored) {
            logEvent("ad", "interstitial_error_code", "facebook_interstitialAd loaded error on createFbAd()");
        }
    }


    /**
     * Requests every ad that is not already loaded; reached only when showInterstitial finds
     * nothing to show.
     */
    private void loadFallbacks() {
        for (InterstitialAd ad : interstitials) {
            loadIfNeeded(ad);
        }
        loadIfNeeded(fbInterstitial);
        loadIfNeeded(fbInterstitial2);
    }

    /**
     * A null ad is ignored; force=true requests a new ad even when one is already loaded.
     */
    private void loadIfNeeded(InterstitialAd ad, boolean force) {
        if (ad != null && (force || !ad.isLoaded())) {
            ad.loadAd(adRequest);
        }
    }

    private void loadIfNeeded(InterstitialAd ad) {
        loadIfNeeded(ad, false);
    }

    /**
     * Same rule for Facebook ads, plus the version guard. An IllegalStateException from isAdLoaded
     * or loadAd is swallowed.
     */
    private void loadIfNeeded(com.facebook.ads.InterstitialAd ad, boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        if (ad != null) {
            try {
                if (force || !ad.isAdLoaded()) {
                    ad.loadAd();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void loadIfNeeded(com.facebook.ads.InterstitialAd ad) {
        loadIfNeeded(ad, false);
    }

    /**
     * Returns true only when a loaded ad was shown, which also cancels any pending automatic show.
     */
    private boolean showAdmob(InterstitialAd ad) {
        if (ad != null && ad.isLoaded()) {
            ad.show();
            clearDeadline();
            return true;
        }
        return false;
    }

    /**
     * Counts as shown as soon as isAdLoaded is true. If show() throws IllegalStateException, the
     * error is logged and the method still returns true, so showInterstitial tries no other ad.
     */
    private boolean showFb(com.facebook.ads.InterstitialAd ad) {
        if (ad != null && ad.isAdLoaded()) {
            try {
                ad.show();
            } catch (IllegalStateException ignored) {
                logEvent("ad", "interstitial_error_code", "facebook_interstitialAd3 show error on show()");
            }
            clearDeadline();
            return true;
        }
        return false;
    }

    /**
     * fbInterstitial is tried before fbInterstitial2. The loop then makes at most three AdMob
     * attempts, starting at rotationIndex mod 3 and advancing on each try. Example: with
     * rotationIndex 0, interstitials[0] not loaded and interstitials[1] loaded, the second ad
     * shows and rotationIndex ends at 2, so the next call starts at interstitials[2].
     */
    public void showInterstitial() {
        if (showFb(fbInterstitial) || showFb(fbInterstitial2)) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (showAdmob(interstitials[(rotationIndex++) % 3])) {
                return;
            }
        }

        // Nothing was ready, so loads are requested for later calls; no ad is shown now.
        loadFallbacks();
    }

    private void setDeadline(long millis) {
        showDeadline = System.currentTimeMillis() + millis;
    }

    private void clearDeadline() {
        showDeadline = 0;
    }

    /**
     * Called from onAdLoaded. With the deadline at 0 nothing happens; past the deadline, the
     * deadline is cleared and a timeout is logged; otherwise the ad is shown at once. The first
     * show clears the deadline, so at most one ad is shown this way.
     */
    private void showAdmobOnLoaded(final InterstitialAd ad) {
        if (showDeadline == 0) {
            return;
        }
        if (System.currentTimeMillis() > showDeadline) {
            clearDeadline();
            logEvent("ad", "show_interstitial_on_loaded", "admob_timeout");
        } else {
            ad.show();
            clearDeadline();
            logEvent("ad", "show_interstitial_on_loaded", "admob_deferred");
        }
    }

    /**
     * Works like showAdmobOnLoaded, except the deadline is cleared only when show() succeeds. A
     * null or throwing ad leaves it armed for the next load, and fb_deferred is logged either way.
     */
    private void showFbOnLoaded(final com.facebook.ads.InterstitialAd ad) {
        if (showDeadline == 0) {
            return;
        }
        if (System.currentTimeMillis() > showDeadline) {
            clearDeadline();
            logEvent("ad", "show_interstitial_on_loaded", "fb_timeout");
        } else {
            if (ad != null) {
                try {
                    ad.show();
                    clearDeadline();
                } catch (IllegalStateException ignored) {
                }
            }
            logEvent("ad", "show_interstitial_on_loaded", "fb_deferred");
        }
    }

    private void startAdmobTimer() {
        admobLoadStart = SystemClock.elapsedRealtime();
    }

    /**
     * Rounds up to the next half second: (time + 499) / 500 counts started 500 ms steps, and / 2.0
     * turns them into seconds. So 1234 ms gives 1733 / 500 = 3, logged as 1.5s, while exactly 1000
     * ms gives 1.0s. Only init starts the timer, so later reloads are not timed.
     */
    private void logAdmobLoadTime() {
        if (admobLoadStart != 0) {
            long time = SystemClock.elapsedRealtime() - admobLoadStart;
            admobLoadStart = 0;
            logEvent("ad", "interstitial_load_time", (time + 499) / 500 / 2.0 + "s");
        }
    }

    /**
     * Logs a failure only while the first load is still being timed, then stops timing.
     */
    private void logAdmobLoadFailed() {
        if (admobLoadStart != 0) {
            admobLoadStart = 0;
            logEvent("ad", "interstitial_load_time", "failed");
        }
    }

    private void startAdmobTimer2() {
        admobLoadStart2 = SystemClock.elapsedRealtime();
    }

    private void logAdmobLoadTime2() {
        if (admobLoadStart2 != 0) {
            long time = SystemClock.elapsedRealtime() - admobLoadStart2;
            admobLoadStart2 = 0;
            logEvent("ad", "interstitial_load_time_2", (time + 499) / 500 / 2.0 + "s");
        }
    }

    private void logAdmobLoadFailed2() {
        if (admobLoadStart2 != 0) {
            admobLoadStart2 = 0;
            logEvent("ad", "interstitial_load_time_2", "failed");
        }
    }

    private void startAdmobTimer3() {
        admobLoadStart3 = SystemClock.elapsedRealtime();
    }

    private void logAdmobLoadTime3() {
        if (admobLoadStart3 != 0) {
            long time = SystemClock.elapsedRealtime() - admobLoadStart3;
            admobLoadStart3 = 0;
            logEvent("ad", "interstitial_load_time_3", (time + 499) / 500 / 2.0 + "s");
        }
    }

    private void logAdmobLoadFailed3() {
        if (admobLoadStart3 != 0) {
            admobLoadStart3 = 0;
            logEvent("ad", "interstitial_load_time_3", "failed");
        }
    }
    private void startFbTimer() {
        fbLoadStart = SystemClock.elapsedRealtime();
    }

    /**
     * Same half-second rounding as logAdmobLoadTime, measured from the start time both Facebook
     * ads share.
     */
    private void logFbLoadTime() {
        if (fbLoadStart != 0) {
            long time = SystemClock.elapsedRealtime() - fbLoadStart;
            fbLoadStart = 0;
            logEvent("ad", "interstitial_load_time_fb", (time + 499) / 500 / 2.0 + "s");
        }
    }

    private void logFbLoadFailed() {
        if (fbLoadStart != 0) {
            fbLoadStart = 0;
            logEvent("ad", "interstitial_load_time_fb", "failed");
        }
    }
    /**
     * Releases the two Facebook ads; the AdMob ads are not touched here.
     */
    public void destroy() {
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }

        if (fbInterstitial2 != null) {
            fbInterstitial2.destroy();
        }
    }

    /**
     * Sends one Flurry event named by category, whose only parameter maps key to value.
     */
    public void logEvent(String category, String key, String value) {
        FlurryAgent.logEvent(category, Collections.singletonMap(key, value));
    }
}
