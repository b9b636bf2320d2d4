/*
 * A plain view that reports its appearance as a featuregames event through Analytics and redraws
 * on demand by invalidating itself.
 */
package com.ixtebex.mobile.platform.featuregames;

import android.content.Context;
import android.view.View;

import com.ixtebex.mobile.platform.Analytics;

/**
 * A featured-game view that the overlay may hold in place of an ad banner.
 */
public class FeatureView extends View {
	public FeatureView(Context context) {
		super(context);
	}

	public void reportAppear() {
		Analytics.trackEvent(2, "featuregames", "Appear", "FeatureView", false);
	}

	public void forceRefresh() {
		invalidate();
	}
}
