/*
 * Turns each incoming push message into a status bar notification. onReceive stores the context,
 * reads the "title" and "content" extras and passes them to showNotification, then reports
 * RESULT_OK. The notification opens the splash screen when tapped and closes itself.
 */
package com.elrolin.lenie.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elrolin.lenie.R;
import com.elrolin.lenie.SplashScreenActivity;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	public static final String LOG_TAG = GCMBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Every notification uses this one id, so a new message replaces the one already shown instead
	 * of adding another.
	 */
	private static int NOTIFICATION_ID = 1;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "GCM onReceive called");
		// This must be set before showNotification, which reads it for the pending intent, the
		// builder and the system service.
		this.context = context;
		showNotification(intent.getExtras().getString("title"), intent.getExtras().getString("content"));
		setResultCode(Activity.RESULT_OK);
	}
	
	private void showNotification(String title, String content) {
		
		Log.d(LOG_TAG, "showNotification json: " + title + ", " + content);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class), 0);
		// With one shared id, setOnlyAlertOnce keeps an update to a notification that is still
		// showing silent.
		NotificationCompat.Builder b = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(title)
		.setContentText(content)
		.setContentIntent(contentIntent)
		.setOnlyAlertOnce(true)
		.setAutoCancel(true); // close notification if notification pressed
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, b.build());
	}
	
}
