/*
 * Sends a push broadcast like the one the messaging service delivers. It checks that a
 * notification is posted with the message's title and text, and that tapping it opens the splash.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

	@Test
	public void pushMessageShowsNotificationThatOpensTheSplash() {
		Application app = (Application) TestSupport.context();
		// Granted before sending, so delivery does not fail on that permission.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The category is the app package; the title and content extras become the notification's
		// texts.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.elrolin.lenie")
				.putExtra("title", "Boek binnen").putExtra("content", "Uw reservering ligt klaar"));
		// Runs the queued receiver before the notification manager is read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Boek binnen", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Uw reservering ligt klaar", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
