/*
 * Each time it is called, it writes the state and reason of the mobile and Wi-Fi networks to the
 * log at warning level and changes nothing.
 */
package com.elrolin.lenie.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG = ConnectionChangeReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// getNetworkInfo returns null when the device has no network of that type, so each type is
		// checked before it is logged.
		if (mobNetInfo != null) {
			Log.w(LOG_TAG, "Mobile: " + mobNetInfo.getState().name() + " -> " + mobNetInfo.getReason());
		}
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null) {
			Log.w(LOG_TAG, "Wifi: " + wifiNetInfo.getState().name() + " -> " + wifiNetInfo.getReason());
		}
	}
	
}
