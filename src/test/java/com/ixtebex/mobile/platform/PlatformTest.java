/*
 * Drives the platform layer under Robolectric, mostly by sending numbered messages to the handler
 * AdManager gives for a live activity. Each test then checks views, listeners, intents and logs.
 * Work that ends on a background task is awaited with runUntil, while main-thread messages need
 * one idle of the main looper. AdManager and FullScreenHolder keep static state, so tearDown
 * resets it after every test to keep tests independent.
 */
package com.ixtebex.mobile.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ads.banner.BannerAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixtebex.mobile.platform.event.CrashHandler;
import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.moregames.MoreGamesActivity;
import com.ixtebex.mobile.platform.moregames.MoreGamesLayout;
import com.ixtebex.mobile.platform.storage.AppPrefs;
import com.ixtebex.mobile.platform.storage.CacheStorage;
import com.ixtebex.mobile.platform.storage.PrefsStore;
import com.ixtebex.mobile.platform.store.BillingHelper;
import com.selvarel.BlockCipher;
import com.zaldetec.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private Activity activity;
    private Handler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = AdManager.getHandler(activity);
    }

    @After
    public void tearDown() {
        // These fields are static, so a value left by one test would change the next, for instance
        // mode 2 altering how message 9 behaves.
        AdManager.destroy();
        AdManager.mode = 0;
        AdManager.adUnitId = null;
        FullScreenHolder.statusListener = null;
        FullScreenHolder.interstitialCloseListener = null;
        FullScreenHolder.dataListener = null;
    }

    /** Runs the main looper until done holds, giving background tasks time to post back. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 5 ms sleep, about five seconds of real time. After
        // that the final assert fails the test if done still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AdView overlayAd() {
        // Follows ShowAdMobTask's nesting: the overlay's first child is the inner RelativeLayout,
        // whose first child is the AdView.
        return (AdView) ((ViewGroup) ((ViewGroup) FullScreenHolder.overlayView).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void lifecycleReportsToAnalyticsAndActsOnOverlay() throws Exception {
        AdManager.startAnalytics();
        assertTrue(GoogleAnalytics.getInstance(activity).startedActivities.contains(activity));
        // Message 4 starts ShowAdMobTask, whose overlay appears only after the task posts back,
        // hence the wait.
        handler.sendEmptyMessage(4);
        runUntil(() -> FullScreenHolder.overlayView != null);
        AdManager.pauseAds();
        assertTrue(overlayAd().isPaused());
        AdManager.resumeAds();
        assertFalse(overlayAd().isPaused());
        AdManager.stopAnalytics();
        assertFalse(GoogleAnalytics.getInstance(activity).startedActivities.contains(activity));
        View overlay = FullScreenHolder.overlayView;
        AdManager.destroy();
        // destroy must take the overlay out of the activity's content, leaving it with no parent.
        assertNull(overlay.getParent());
    }

    @Test
    public void promotionNeedsNetworkThenShowsCachedGame() throws Exception {
        List<String> status = new ArrayList<>();
        FullScreenHolder.statusListener = (message, code) -> status.add(message + " " + code);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so the second half can restore it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, message 0 stops at the network check and reports code -1.
        handler.sendEmptyMessage(0);
        runUntil(() -> status.size() == 1);
        assertEquals("No network -1", status.get(0));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Both the promotion JSON under "fullscreen" and the image bytes under the image URL key
        // are put in place first, so the game is served from cache.
        PrefsStore.getInstance(activity).putString("fullscreen",
                "{\"package\":\"com.example.game\",\"image\":\"http://img.example/g.png\"}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CacheStorage.getInstance(activity).write("http://img.example/g.png", png.toByteArray());
        handler.sendEmptyMessage(0);
        runUntil(() -> status.size() == 2);
        assertEquals("FullScreenReady 0", status.get(1));

        handler.sendEmptyMessage(9);
        // Message 9 attaches smallView, so a non-null parent marks it shown. Its image view must
        // carry the cached picture as background.
        runUntil(() -> FullScreenHolder.smallView.getParent() != null);
        assertTrue(FullScreenHolder.smallView.isShowing());
        assertNotNull(FullScreenHolder.smallView.findViewById(R.id.dm_fullscreen_image).getBackground());
        // Message 16 takes smallView off the screen again.
        handler.sendEmptyMessage(16);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FullScreenHolder.smallView.getParent());
        // From the third request on, with no interstitial loaded, the banner still shows.
        AdManager.mode = 2;
        handler.sendEmptyMessage(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FullScreenHolder.smallView.getParent());
        // Message 1 releases the full-size bitmap.
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FullScreenHolder.fullBitmap);
    }

    @Test
    public void pageCommandsOpenMoreGamesAndStorePage() {
        // The first AppPrefs construction marks the first open. A second one reads the stored flag
        // back as false.
        new AppPrefs(activity);
        assertTrue(AppPrefs.isFirstOpen());
        new AppPrefs(activity);
        assertFalse(AppPrefs.isFirstOpen());

        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Message 2 starts MoreGamesActivity by intent. Building that activity from the same
        // intent shows that its WebView loads an https page.
        Intent moreGames = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreGamesActivity.class.getName(), moreGames.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MoreGamesActivity.class, moreGames).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // Message 3 instead adds a MoreGamesLayout as the last child of the current content.
        handler.sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MoreGamesLayout);
        // Message 8 opens the store page of this app's own package.
        handler.sendEmptyMessage(8);
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }

    @Test
    public void overlayCommandsShowHideRemove() throws Exception {
        // Both messages are queued before the task posts back, so the show command is handled
        // first and the overlay is built visible.
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessage(5);
        runUntil(() -> FullScreenHolder.overlayView != null);
        View overlay = FullScreenHolder.overlayView;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Message 6 hides the overlay and message 7 detaches it.
        handler.sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay.getParent());
    }

    @Test
    public void interstitialCommandLoadsOneThatTheBannerCommandShows() {
        int[] closed = {0};
        FullScreenHolder.interstitialCloseListener = () -> closed[0]++;
        // With mode 2 and a unit id, message 18 loads an interstitial. Message 9 then shows it,
        // and its close reaches interstitialCloseListener exactly once.
        AdManager.adUnitId = "unit";
        AdManager.mode = 2;
        handler.sendEmptyMessage(18);
        shadowOf(Looper.getMainLooper()).idle();
        handler.sendEmptyMessage(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);
    }

    @Test
    public void purchaseByIndexIsRefusedUnpaidAndReachesListenerWhenPaid() {
        // The products are indexed from 0, so message 1 names the second one, hint_b.
        BillingManager billing = new BillingManager("key", new Product("hint_a") {}, new Product("hint_b") {});
        billing.setup(activity);
        List<String> bought = new ArrayList<>();
        FullScreenHolder.dataListener = (helper, purchase, listener) -> bought.add(purchase.getSku());
        // Without a prepared success the purchase fails and dataListener is never called.
        billing.getHandler().sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bought.isEmpty());
        // After succeedNextPurchaseForTest the same message reaches the listener with hint_b.
        BillingHelper.succeedNextPurchaseForTest();
        billing.getHandler().sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hint_b"), bought);
    }

    @Test
    public void interstitialsShowOnLoadThenOnRequestAndBannerShows() {
        com.ads.AdManager.instance.init(activity.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FlurryAgent.events.contains("ad {show_interstitial_on_loaded=fb_deferred}"));
        com.ads.AdManager.instance.destroy();
        // Even after destroy, showInterstitial logs a show, seen as the second InterstitialAd
        // entry.
        com.ads.AdManager.instance.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(
                ShadowLog.getLogsForTag("InterstitialAd").get(1).msg.startsWith("show YOUR_ADMOB_INTERSTITIAL_ID"));

        RelativeLayout wrapper = new RelativeLayout(activity);
        // BannerAd puts its AdView into the wrapper as child 0. show answers false until the
        // looper has run the load, then true with the view visible.
        BannerAd banner = new BannerAd(wrapper, "unit");
        AdView ad = (AdView) wrapper.getChildAt(0);
        assertFalse(banner.show());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.show());
        assertEquals(View.VISIBLE, ad.getVisibility());
        banner.pause();
        assertTrue(ad.isPaused());
        banner.resume();
        assertFalse(ad.isPaused());
    }

    @Test
    public void crashHandlerRecordsAndHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is made the default first, so init stores it as previous and the
        // hand-on can be checked.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(activity.getApplicationContext());
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(List.of(boom), handedOn);
            // getFileStreamPath resolves the same private file that openFileOutput appended to.
            String log = new String(Files.readAllBytes(activity.getFileStreamPath("crash.log").toPath()));
            assertTrue(log.contains("java.lang.RuntimeException: boom"));
        } finally {
            // Restores the process-wide default so later tests do not run under CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void blockCipherEncryptsAndDecryptsABlock() {
        int[] key = new int[18];
        for (int i = 0; i < 18; i++) {
            // An 18-entry key, for example key[3] = 0x03030303.
            key[i] = i * 0x01010101;
        }
        // Four 16-bit chars make one 64-bit block. It is encrypted in place, then decrypted back
        // to the same text.
        char[] block = "Test".toCharArray();
        BlockCipher.crypt(block, key, true);
        // Blowfish with this P-array; the S-boxes were checked against javax.crypto's Blowfish
        assertArrayEquals(new char[] {0xe1e9, 0xae3c, 0x4b43, 0x14f2}, block);
        BlockCipher.crypt(block, key, false);
        assertArrayEquals("Test".toCharArray(), block);
    }
}
