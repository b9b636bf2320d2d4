/*
 * Receives broadcasts and forwards each one, ignoring its intent, to the held Listener; while
 * listener is null, onReceive does nothing.
 */
package com.ixtebex.mobile.platform.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver{
	
	//收到广播时的回调接口
	public interface Listener {
		void onBroadcastReceived();
	}
	
	private Listener listener;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null){
        	listener.onBroadcastReceived();
        }
    }
}
