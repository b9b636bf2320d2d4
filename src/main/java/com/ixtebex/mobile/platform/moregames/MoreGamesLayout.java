/*
 * Offers the remote more-games page as an overlay view that an activity adds to its own layout.
 * The constructor inflates a layout found by resource name into this view and configures the
 * WebView inside it with cache rules, a spinner dialog tied to load progress, a history-aware Back
 * key and LayoutWebClient. It then takes focus so that Back reaches onKeyDown. Back steps through
 * page history, and once there is none it removes the whole overlay from its parent.
 */
package com.ixtebex.mobile.platform.moregames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.net.ConnectivityUtil;
import com.ixtebex.mobile.platform.storage.AppPrefs;

import java.util.Date;

/**
 * 加载远程html作为界面,WebView的加载方式,
 * 
 **/
public class MoreGamesLayout extends RelativeLayout {

	private WebView webView = null;
	private ProgressDialog progressDialog = null;
	private Activity activity;
	
	public MoreGamesLayout(Context context) {
		super(context);
		
		// The context must be an Activity; any other Context fails this cast.
		activity = (Activity)context;
		initView();//界面初始化资源加载

		// Focus in touch mode lets this view receive the key events that onKeyDown handles.
		this.setFocusableInTouchMode(true);
	    this.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcess = false;
		// Hides this view and detaches it from its parent, which must implement ViewManager, as
		// every ViewGroup does.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			this.setVisibility(View.GONE);
    		((ViewManager)this.getParent()).removeView(this);
    		isProcess = true;
		} else {
			isProcess = super.onKeyDown(keyCode, event);
		}

		return isProcess;
	}

	//初始化资源加载
	private void initView(){		
		LayoutInflater layoutInflater = (LayoutInflater)
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String packageName = activity.getPackageName();
		try {
			// The layout and id are looked up by name at runtime, so both must exist in the host
			// package's resources; if inflation fails, webView stays null and all setup below is
			// skipped.
			RelativeLayout moreGamesRoot = (RelativeLayout) layoutInflater.inflate(
					activity.getResources().getIdentifier("dm_moregames_layout", "layout", packageName), this);
			
			webView = (WebView)moreGamesRoot.findViewById(
					activity.getResources().getIdentifier("dm_moregames_webview", "id", packageName));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(null != webView){
			webView.requestFocus();
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
			WebSettings webSettings = webView.getSettings();
			if(null != webSettings){
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setJavaScriptEnabled(true);
				this.setWebSettingsCache(webSettings);//设置cache					
			}
			
			LayoutWebClient client = new LayoutWebClient();
			webView.setWebViewClient(client);
			
            //显示进度对话框及注册对话框监听器
			progressDialog = new ProgressDialog(activity);
			if(null != progressDialog){
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.setMax(100);
				progressDialog.setCancelable(true);
				progressDialog.show();
				
				webView.setWebChromeClient(new WebChromeClient(){
	                public void onProgressChanged(WebView view, int newProgress) {
	                	progressDialog.setProgress(newProgress);
	                	// The spinner closes at half progress, before the page finishes;
	                	// setCancelable(true) also lets the user close it earlier.
	                	if(newProgress >= 50){
	               	   	   progressDialog.dismiss();
	                   }
	                }
				});
			}
			
			//返回键在网页历史中后退
			webView.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean isProcess = false;
					if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
						webView.goBack();
						isProcess = true;
					}
					return	isProcess;
				}
			});			

			if(Analytics.variant == 1){
			}
		}
	}

	//设置Web的Cache,优先从本地读取资源
	private void setWebSettingsCache(WebSettings webSettings){
		// On first open the preferences are created and the flag is cleared so this runs once; if
		// that fails the cache mode falls back to the default, which the check below may still
		// override.
		if(AppPrefs.isFirstOpen()){
			try {
				new AppPrefs(activity);
				AppPrefs.setFirstOpen(false);
			} catch (Exception e) {
				e.printStackTrace();
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}			
		}

		Date dateObj = new Date();
		try {
			long currTime = dateObj.getTime();
			// Elapsed milliseconds over 3,600,000 give whole hours. With a network, 30 hours
			// clears cache and history and stores now, while 10 hours keeps cache-first loading.
			long timeInHours = (currTime - AppPrefs.getMoreGamesCacheTime()) 
					/ (1000 * 60 * 60);
			
			if(ConnectivityUtil.isNetworkAvailable(activity) && timeInHours >= 24){
				webView.clearCache(true);
				webView.clearHistory();

				AppPrefs.setMoreGamesCacheTime(currTime);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先加载cache中内容
			}
		} catch (Exception e) {
			Log.w("MoreGamesLayout", "setWebSettingsCache() error, " + e.getMessage());
		}
	}
	
	class LayoutWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from following any link; the target goes to another
			// app, and the text after the first '=' becomes the click label.
			try{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				String[] parts = url.split("=");
				Analytics.trackEvent(2, parts.length > 1 ? parts[1] : url,
						"Clicks", "MoreGamesLayout", false);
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
			Toast.makeText(activity, "Load url error, " + description,
					Toast.LENGTH_LONG).show();
			if(view.canGoBack()){
				view.goBack();
			}
		}
	}
}
