/*
 * Activity base that starts the mobile ads SDK when created and adds banner containers pinned to
 * the bottom of the content view. Only the main banner gets resume and pause calls from the
 * activity lifecycle. On destroy it calls the shared AdManager's destroy. showBanner and
 * hideBanner need loadBanner or createBanner to have run first, because bannerView is null until
 * then.
 */
package com.zaldetec.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.AdManager;
import com.ads.banner.BannerAd;
import com.google.android.gms.ads.MobileAds;

public class AdActivity extends Activity {

	public BannerAd bannerView;
	public BannerAd backupBannerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
	}

	@Override
	protected void onResume() {
		// The banner exists only after createBanner, so the lifecycle calls are skipped before
		// that.
		if (bannerView != null) {
			bannerView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (bannerView != null) {
			bannerView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.instance.destroy();
	}

    public void loadBanner() {
        createBanner("YOUR_ADMOB_BANNER_ID");
	}


    public void showBanner() {
		// bannerView is set only by createBanner, so this needs loadBanner or createBanner to have
		// run first.
		bannerView.show();
    }

    /**
     * Hides the banner; showBanner shows it again.
     */
    public void hideBanner(){
		bannerView.hide();
	}

    public void createBanner(String zoneid) {
		// The layout is inflated with no parent; its bottom-aligned placement comes from the
		// params passed to addContentView.
		ViewGroup adContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_admob_banner, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addContentView(adContainer,lp); //add new layout to your Activity layout in order to show your ads
		bannerView = new BannerAd(adContainer, zoneid);
	}
	/**
	 * Adds a second container at the same bottom position. The lifecycle methods never resume or
	 * pause backupBannerView.
	 */
	public void createBackupBanner(String zoneid) {
		ViewGroup adContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_admob_banner, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addContentView(adContainer,lp); //add new layout to your Activity layout in order to show your ads
		backupBannerView = new BannerAd(adContainer, zoneid);
	}

}
