/*
 * Checks what the connectivity receiver logs after a change broadcast. Wi-Fi is set to
 * DISCONNECTED first, while mobile keeps the state the Robolectric shadow starts with, CONNECTED
 * in the expected text.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	@Test
	public void connectivityChangeLogsMobileAndWifiState() {
		Context ctx = TestSupport.context();
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.DISCONNECTED));
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is only queued; idling the main looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConnectionChangeReceiver")) {
			logged.add(item.msg);
		}
		// One log line per network type, mobile before Wi-Fi, in the order they were written.
		assertEquals("[Mobile: CONNECTED -> null, Wifi: DISCONNECTED -> null]", logged.toString());
	}
}
