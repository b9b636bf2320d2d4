/*
 * Answers whether an active network is connected, treating a missing connectivity service or no
 * active network as offline. It also shows a fixed no-network alert whose OK button only closes
 * it.
 */
package com.ixtebex.mobile.platform.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNoNetworkDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("No network")
				.setMessage("Please check your network connection and try again.")
				.setPositiveButton("OK", null)
				.show();
	}
}
