/*
 * Shows a remote HTML page full-screen in a WebView, choosing the apps or games page and title by
 * Analytics.variant. onCreate requests the window progress feature before any content exists, then
 * setupWebView logs an Appear event, builds the WebView, wires its chrome client, Back key
 * listener and GamesWebClient, applies the cache rules in configureCache and loads the page. Links
 * tapped inside the page are handed to other apps instead of being loaded in place.
 */
package com.ixtebex.mobile.platform.moregames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.net.ConnectivityUtil;
import com.ixtebex.mobile.platform.storage.AppPrefs;

import java.util.Date;

/**
 * 加载远程html作为界面,WebView的加载方式,
 * 
 **/
public class MoreGamesActivity extends Activity {

	private WebView webView = null;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, which is why it comes ahead of
		// setupWebView; calling it after content is set throws.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);//设置进度条
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		activity = this;
		setupWebView();
	}

	/**
	 * Any exception during setup is caught and printed, leaving the activity with whatever content
	 * was set up to that point.
	 */
	private void setupWebView(){
		try{
			if(Analytics.isRegistered()) {
				Analytics.start(this);//启动统计器
			}
			if(Analytics.variant == 1){
				Analytics.trackEvent(2, "moreapps", 
						"Appear", "MoreGamesActivity", false);
			} else {
				Analytics.trackEvent(2, "moregames", 
						"Appear", "MoreGamesActivity", false);
			}

			webView = new WebView(this);
			if(null != webView){
				setContentView(webView);
				webView.requestFocus();
				webView.setWebViewClient(new GamesWebClient());
				webView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						//Activity and WebView progress bar are bound together
						MoreGamesActivity.this.setTitle("Loading...");
						// The window progress bar runs from 0 to 10000, so page progress is scaled
						// by 100, making 80 percent 8000; from 80 on, the Loading title is
						// replaced by the page title.
						MoreGamesActivity.this.setProgress(newProgress * 100);

						if(newProgress >= 80){
							if(Analytics.variant == 1){
								MoreGamesActivity.this.setTitle(" More Apps");
							} else {
								MoreGamesActivity.this.setTitle(" More Games");
							}
						}
					}
				});

				//OnKeyListener to control the webview
				webView.setOnKeyListener(new View.OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean isProcess = false;
						// Back steps through page history while there is any; otherwise false is
						// returned and the activity handles Back itself.
						if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
							webView.goBack();
							isProcess = true;
						}
						return isProcess;
					}
				});

				WebSettings webSettings = webView.getSettings();
				if(null != webSettings){
					webSettings.setDefaultTextEncodingName("utf-8");//定义webview支持的字符集			
					webSettings.setJavaScriptEnabled(true);//启用js解析能力
					this.configureCache(webSettings);					
				}			
				if(Analytics.variant == 1){
					webView.loadUrl("https://featured.studio.example:8080/moregames/index_app.html");//加载html页面的资源
				} else {
					webView.loadUrl("https://featured.studio.example:8080/moregames/index.html");//加载html页面的资源
				}
			}	
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the WebView cache and history when the network is up and at least 24 hours have
	 * passed since the stored time, then stores now as the new time; otherwise pages load cache
	 * first. Example: a stored time 25 hours back gives 90,000,000 ms / 3,600,000 = 25, so the
	 * cache is cleared.
	 */
	private void configureCache(WebSettings webSettings){
		try {
			if(AppPrefs.isFirstOpen()){
				new AppPrefs(this);
			}

			long currTime = new Date().getTime();
			long timeInHours = (currTime - AppPrefs.getMoreGamesCacheTime()) / (1000 * 60 * 60);
			if(ConnectivityUtil.isNetworkAvailable(activity) && timeInHours >= 24){
				webView.clearCache(true);
				webView.clearHistory();
				AppPrefs.setMoreGamesCacheTime(currTime);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	@Override
	protected void onStop() {
		super.onStop();
		if(!Analytics.isRegistered()){
			Analytics.stop(this);//停止统计器
		}
	}

	//网页引导跳转时的界面控制
	class GamesWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens through an ACTION_VIEW intent and true is returned, so the WebView
			// never follows it; the text between the first and any second '=' labels the click, so
			// details?id=com.x logs com.x.
			try{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MoreGamesActivity.this.startActivity(intent);
				String[] parts = url.split("=");
				Analytics.trackEvent(2, parts.length > 1 ? parts[1] : url,
						"Clicks", "MoreGamesActivity", false);
			} catch(Exception e){
				e.printStackTrace();
				if(ConnectivityUtil.isNetworkAvailable(activity)){
					String marketUrl = "https://play.google.com/store/apps/";
					url = url.replace("market://", marketUrl);
					view.loadUrl(url);
				} else {
					ConnectivityUtil.showNoNetworkDialog(activity);
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(activity,"Load url error, " +
					description, Toast.LENGTH_LONG).show();
			if(view.canGoBack()){
				view.goBack();
			}
		}
	}
}
