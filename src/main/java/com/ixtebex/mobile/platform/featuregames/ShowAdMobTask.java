/*
 * Does no background work: the whole job runs in onPostExecute on the main thread. It builds the
 * banner overlay once per activity and publishes it through FullScreenHolder.overlayView. Only
 * then does it ask the AdView to load.
 */
package com.ixtebex.mobile.platform.featuregames;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixtebex.mobile.platform.AdManager;
import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;

import org.apache.http.NameValuePair;

/**
 * Builds the ad overlay on the main thread: FullScreenHolder.overlayView is a RelativeLayout
 * holding a RelativeLayout holding an AdView, added over the activity's content. It starts shown
 * only if a show command (AdManager.enabled) came first.
 */
public class ShowAdMobTask extends AsyncTask<NameValuePair, Void, Void> {
	@Override
	protected Void doInBackground(NameValuePair... pairs) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Activity activity = AdManager.getActivity();
		// A held overlay means one is already attached, so a repeated command does not stack a
		// second banner.
		if (activity == null || FullScreenHolder.overlayView != null) {
			return;
		}
		AdView adView = new AdView(activity);
		// The unit id and the size must both be set before loadAd below is called.
		adView.setAdUnitId(AdManager.adUnitId);
		adView.setAdSize(AdSize.BANNER);

		RelativeLayout adLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams adRlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bottom and horizontal-centre rules inside a full-screen parent put the banner at the
		// bottom centre of the screen.
		adRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adLayout.addView(adView, adRlp);

		RelativeLayout overlay = new RelativeLayout(activity);
		overlay.addView(adLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Read once, at build time, from AdManager.enabled.
		overlay.setVisibility(AdManager.enabled ? View.VISIBLE : View.GONE);
		activity.addContentView(overlay, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// PlatformTest's overlayAd helper walks this exact nesting, child 0 of child 0, to reach
		// the AdView.
		FullScreenHolder.overlayView = overlay;

		adView.loadAd(new AdRequest.Builder().build());
	}
}
