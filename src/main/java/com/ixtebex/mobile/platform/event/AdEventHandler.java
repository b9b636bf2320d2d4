/*
 * Turns integer message codes into ad and overlay UI actions, all run on the main thread. The
 * views, bitmaps and listeners these actions use live in static fields of FullScreenHolder and
 * AdManager, so other code sets that state up and this handler reads or clears it. The constructor
 * computes screen scale factors, which layoutFeature uses to map a rectangle into pixels. It also
 * reads the platform API level; on HONEYCOMB and later, background tasks run on their own thread
 * pools and interstitial ads are used.
 */
package com.ixtebex.mobile.platform.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.AdManager;
import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.fullscreen.FullScreenTask;
import com.ixtebex.mobile.platform.net.ConnectivityUtil;
import com.ixtebex.mobile.platform.featuregames.FeatureView;
import com.ixtebex.mobile.platform.featuregames.ShowAdMobTask;
import com.ixtebex.mobile.platform.moregames.MoreGamesActivity;
import com.ixtebex.mobile.platform.moregames.MoreGamesLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class AdEventHandler extends Handler {
	/**
	 * Static, so every instance shares it; showMoreGames uses it to drop repeated requests.
	 */
	private static long lastShowTime = 0;
	
	private InterstitialAd interstitial;

	private Activity activity = null;
	private boolean enabled = true;

	/**
	 * Both stay 0 if the activity is null, which makes every size and margin in layoutFeature 0.
	 */
	private float scaleX = 0;
	private float scaleY = 0;

	/**
	 * Keeps this low default until readSdkVersion replaces it, so every HONEYCOMB-only branch is
	 * skipped when the activity is null or the read fails.
	 */
	private int sdkVersion = android.os.Build.VERSION_CODES.CUPCAKE;

	public AdEventHandler(Activity activity) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread built
		// or posts to this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		AdManager.setActivity(activity);

		if (this.activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			this.activity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// scale factors relative to a 1280x800 reference layout
			if (dm.widthPixels > dm.heightPixels) { 
				// For example, a 1920x1080 landscape screen gives scaleX 1920/1280 = 1.5 and
				// scaleY 1080/800 = 1.35. The portrait branch swaps the reference sizes, so
				// 1080x1920 gives 1.35 and 1.5.
				this.scaleX = dm.widthPixels / 1280.0F;
				this.scaleY = dm.heightPixels / 800.0F;
			} else {
				this.scaleX = dm.widthPixels / 800.0F;
				this.scaleY = dm.heightPixels / 1280.0F;
			}
			
			readSdkVersion();
		}
	}
	
	private void readSdkVersion(){
		try{
			// The API level is read by reflection. Any failure is swallowed and the default is
			// kept.
			Field fld = Build.VERSION.class.getField("SDK_INT");
			sdkVersion = (Integer)fld.get(new Build.VERSION());
		} catch(Exception e){
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			requestAds();
			break;
		}
		case 1: {
			release();
			break;
		}
		case 2: {
			openMoreGames();
			break;
		}
		case 3: {
			showMoreGames();
			break;
		}
		case 4: {
			startFeatureGames();
			break;
		}
		case 5: {
			AdManager.enabled = true;
			
			// A Rect in obj means a positioned layout, with arg1 and arg2 passed as the horizontal
			// and vertical RelativeLayout rules. Without one, the overlay is just shown and
			// refreshed.
			if (msg.obj != null && msg.obj instanceof Rect) {
				layoutFeature((Rect) msg.obj, msg.arg1, msg.arg2);
			} else {
				showFeatureView();
			}
			break;
		}
		case 6: {
			AdManager.enabled = false;
			hideBanner();
			break;
		}
		case 7: {
			removeBanner();
			break;
		}
		case 8: {
			openMarket();
			break;
		}
		case 9: {
			try {
				if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// AdManager.mode counts small-banner showings. For example, mode 0 shows a
					// banner and becomes 1, and mode 1 shows one and becomes 2. At mode 2 or more
					// with a loaded interstitial, the interstitial is shown and mode stays
					// unchanged, so later messages keep showing it while one is loaded.
					if (AdManager.mode < 2 || interstitial == null || !interstitial.isLoaded()) {
						AdManager.mode++;
						
						if (msg.obj != null && msg.obj instanceof Boolean) {
							showBannerAlt((Boolean)msg.obj);
						} else {
							showBannerAlt(false);
						}
					} else {
						if (interstitial != null && interstitial.isLoaded()) {
							interstitial.show();
						}
					}
				} else {
					// Below HONEYCOMB, no interstitial is used and mode is left untouched.
					if (msg.obj != null && msg.obj instanceof Boolean) {
						showBannerAlt((Boolean)msg.obj);
					} else {
						showBannerAlt(false);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			break;
		}
		case 16: {
			hideOverlay();
			break;
		}
		case 17: {
			if (msg.obj != null && msg.obj instanceof Boolean) {
				showBanner((Boolean)msg.obj);
			} else {
				showBanner(false);
			}
			break;
		}
		case 18: {
			loadInterstitial();
			break;
		}
		default:
			break;
		}
	}

	private void openMarket() {
		try {
			Intent market = new Intent(Intent.ACTION_VIEW);
			// Opens the store page for this app's own package. Failures such as no app handling
			// the URI are logged; OutOfMemoryError is logged and rethrown.
			market.setData(Uri.parse("market://details?id="
					+ activity.getPackageName()));
			activity.startActivity(market);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			throw err;
		}
	}

	private void hideBanner() {
		// This only hides the overlay and leaves it attached; removeBanner detaches it.
		if (FullScreenHolder.overlayView != null) {
			FullScreenHolder.overlayView.setVisibility(View.GONE);
		}
	}

	private void showFeatureView() {
		try {
			if (FullScreenHolder.overlayView != null) {
				FullScreenHolder.overlayView.setVisibility(View.VISIBLE);
				// Expects the overlay to be a RelativeLayout whose first child is a
				// RelativeLayout. A wrong shape throws a cast error, which the catch below logs.
				RelativeLayout layout = (RelativeLayout)((RelativeLayout)FullScreenHolder.overlayView)
						.getChildAt(0);
				View view = layout.getChildAt(0);
				if (view != null && view instanceof FeatureView) {
					((FeatureView) view).reportAppear();
					((FeatureView)view).forceRefresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void layoutFeature(Rect rect, int gravityH, int gravityV) {
		if (FullScreenHolder.overlayView != null) {
			FullScreenHolder.overlayView.setVisibility(View.VISIBLE);
			RelativeLayout layout = (RelativeLayout) FullScreenHolder.overlayView;
			// The overlay's first child is resized to the scaled rectangle. Its own first child,
			// the ad view, is then placed inside it by the gravity rules.
			View view = layout.getChildAt(0);
			if (view != null) {
				// The rectangle is in 1280x800 reference coordinates. For example, Rect(100, 50,
				// 740, 150) with scales 1.5 and 1.35 gives width 960, height 135, left margin 150
				// and top margin 67, since 67.5 is truncated.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						(int) (((rect.right - rect.left) * scaleX)),
						(int) (((rect.bottom - rect.top) * scaleY)));
				rlp.topMargin = (int) (rect.top * this.scaleY);
				rlp.leftMargin = (int) (rect.left * this.scaleX);
				view.setLayoutParams(rlp);

				RelativeLayout layout1 = (RelativeLayout) view;
					View childView = layout1.getChildAt(0);
					if (childView != null) {
						RelativeLayout.LayoutParams adRlp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);

						// A zero argument means no rule was given, so the ad defaults to the
						// bottom, centred horizontally.
						if (gravityV == 0)
							gravityV = RelativeLayout.ALIGN_PARENT_BOTTOM;
						if (gravityH == 0)
							gravityH = RelativeLayout.CENTER_HORIZONTAL;

						adRlp.addRule(gravityH);
						adRlp.addRule(gravityV);

						childView.setLayoutParams(adRlp);
					}

					if (childView instanceof FeatureView) {
						((FeatureView) childView).reportAppear();
						((FeatureView)childView).forceRefresh();
					}
			}
		}
	}

	private void startFeatureGames() {
		ShowAdMobTask adMobTask = new ShowAdMobTask();
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// On HONEYCOMB and later each call gets a new cached thread pool, so the task does not
			// wait behind other AsyncTasks on the default serial executor.
			adMobTask.executeOnExecutor(Executors.newCachedThreadPool(),
					new NameValuePair[0]);
		} else {
			adMobTask.execute(new NameValuePair[0]);
		}
	}

	private void removeBanner() {
		if (FullScreenHolder.overlayView != null) {
			ViewManager vg = (ViewManager) FullScreenHolder.overlayView
					.getParent();
			// Detaches the overlay and clears the shared reference, so later hide or show messages
			// do nothing until a new overlay is set.
			vg.removeView(FullScreenHolder.overlayView);
			FullScreenHolder.overlayView = null;
		}
	}

	/**
	 * Holds the most recently started load task so release can cancel it.
	 */
	FullScreenTask loadTask = null;

	private void requestAds() {
		// With no network, only a status of -1 is reported, and the request listener is not
		// called.
		if (!ConnectivityUtil.isNetworkAvailable(activity)) {
			if (FullScreenHolder.statusListener != null) {
				FullScreenHolder.statusListener.onStatus("No network", -1);
			}
		} else {
			// release clears enabled, after which no new load task starts, although the request
			// listener below is still called.
			if (enabled) {
				loadTask = new FullScreenTask();
				if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					loadTask.executeOnExecutor(Executors.newCachedThreadPool(),
							new NameValuePair[0]);
				} else {
					loadTask.execute(new NameValuePair[0]);
				}
			}

			if (FullScreenHolder.requestListener != null) {
				FullScreenHolder.requestListener.onRequest();
			}
		}
	}

	private void showBanner(boolean landscape) {
		try {
			if (FullScreenHolder.smallView != null
					&& FullScreenHolder.smallBitmap != null
					&& !FullScreenHolder.smallView.isShowing()) {
				// The banner shows only when its view and bitmap are ready and it is not already
				// showing, so repeated messages are ignored. showBannerAlt differs only in the
				// values passed to prepare.
				FullScreenHolder.smallView.prepare(58, 60, landscape).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			throw err;
		}
	}

	private void showBannerAlt(boolean landscape) {
		try {
			if (FullScreenHolder.smallView != null
					&& FullScreenHolder.smallBitmap != null
					&& !FullScreenHolder.smallView.isShowing()) {
				FullScreenHolder.smallView.prepare(82, 85, landscape).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			throw err;
		}
	}

	private void release() {
		// Drops any other queued release messages, since this call does the work.
		this.removeMessages(1);
		
		// enabled is never set back to true in this class, so this handler starts no more
		// full-screen loads after release.
		enabled = false;
		if (loadTask != null) {
			loadTask.cancelTask();
		}

		if (FullScreenHolder.fullView != null
				&& FullScreenHolder.fullView.getParent() != null) {
			FullScreenHolder.fullView.setVisibility(View.GONE);
			ViewManager vg = (ViewManager) FullScreenHolder.fullView.getParent();
			vg.removeView(FullScreenHolder.fullView);
			FullScreenHolder.fullView = null;
		}

		// The bitmap is recycled only if it is not already recycled, and the shared reference is
		// cleared either way.
		if (FullScreenHolder.fullBitmap != null
				&& !FullScreenHolder.fullBitmap.isRecycled()) {
			FullScreenHolder.fullBitmap.recycle();
		}
		FullScreenHolder.fullBitmap = null;

		loadTask = null;
	}

	private void hideOverlay() {
		// Drops any other queued hide messages before removing the overlay.
		this.removeMessages(16);
		
		if (FullScreenHolder.smallView != null
				&& FullScreenHolder.smallView.getParent() != null) {
			FullScreenHolder.smallView.setVisibility(View.GONE);
			ViewManager vg = (ViewManager) FullScreenHolder.smallView.getParent();
			vg.removeView(FullScreenHolder.smallView);
			
			// The close listener fires only when the small view was actually attached and has been
			// removed.
			if(FullScreenHolder.smallViewCloseListener!=null){
				FullScreenHolder.smallViewCloseListener.onClosed();
			}
		}
	}
	
	private void loadInterstitial(){
		try{
			if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Each call replaces the previous interstitial object held in the field.
				interstitial = new InterstitialAd(activity);
				// If adUnitId is null, the exception below is caught and no interstitial loads.
				if(AdManager.adUnitId!=null){
					
				} else {
					throw new RuntimeException("Admob ID can't be null, init MY_AD_UNIT_ID first");
				}
				if(interstitial!=null) {
					interstitial.setAdUnitId(AdManager.adUnitId);
					final AdRequest request = new AdRequest.Builder().build();
					interstitial.loadAd(request);
					
					// On close, the listener is notified first and then the same request is loaded
					// again on this interstitial.
					interstitial.setAdListener(new AdListener(){
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							
							if(FullScreenHolder.interstitialCloseListener!=null){
								FullScreenHolder.interstitialCloseListener.onClosed();
							}
							
							// reload so the next interstitial is ready
							interstitial.loadAd(request);
						}						
					});
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	private void openMoreGames(){
		try{
			Intent intent = new Intent(activity, MoreGamesActivity.class);
			activity.startActivity(intent);
		} catch(Exception e){
			e.printStackTrace();
		} catch(OutOfMemoryError err){
			err.printStackTrace();
			throw err;
		}
	}
	
	private void showMoreGames(){
		
		
		// Example: if a layout was shown at t=1000 ms, a request at 1300 is ignored and one at
		// 1600 goes ahead.
		long time = System.currentTimeMillis();		
		
		// ignore repeated requests within 500 ms
		if(time-lastShowTime<500){
			return;
		}
		
		try {
			MoreGamesLayout layout = new MoreGamesLayout(activity);
			
			FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// Adds a full-screen layout on top of the activity's current content.
			activity.addContentView(layout, lps);
			
			layout.setVisibility(View.VISIBLE);
			// variant 1 reports the event under "moreapps" instead of "moregames".
			if(Analytics.variant==1){
				Analytics.trackEvent(2, "moreapps", "Appear", "MoreGamesLayout", false);
			} else {
				Analytics.trackEvent(2, "moregames", "Appear", "MoreGamesLayout", false);
			}
		} catch(Exception e){
			e.printStackTrace();
		} catch(OutOfMemoryError err){
			err.printStackTrace();
			throw err;
		}
		
		// Also set after a logged exception, so a failed attempt still blocks requests for the
		// next 500 ms; an OutOfMemoryError skips it.
		lastShowTime = time;
	}
}
