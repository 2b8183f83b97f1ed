/*
 * Checks the notice the splash opens when it cannot get its essential data. It covers which text
 * the notice shows with and without a network, and that OK closes both activities.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EssentialDataNotAvailableActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** The next test's reset() starts the backend again. */
	@Test
	public void startWithoutLibrariesShowsNoServiceTextAndOkClosesTheApp() {
		// Started and stopped at once, so the splash finds no backend answering.
		BackendServer.start().stop();
		// Skips the terms screen, so the first activity started is the notice.
		TestSupport.acceptTerms();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(EssentialDataNotAvailableActivity.class.getName(), intent.getComponent().getClassName());

		EssentialDataNotAvailableActivity notice = Robolectric.buildActivity(EssentialDataNotAvailableActivity.class, intent).setup().get();
		// A network is still present, so the notice blames the service, not the connection.
		assertEquals(notice.getString(R.string.no_essential_data_no_service_content), text(notice));
		notice.findViewById(R.id.buttonOk).performClick();
		assertTrue(notice.isFinishing());
		// Handing the notice's result back makes the splash finish as well, which closes the app.
		shadowOf(splash).receiveResult(intent, shadowOf(notice).getResultCode(), null);
		assertTrue(splash.isFinishing());

		// With no active network, a fresh notice built from the same intent shows the no-internet
		// text instead.
		shadowOf(splash.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		notice = Robolectric.buildActivity(EssentialDataNotAvailableActivity.class, intent).setup().get();
		assertEquals(notice.getString(R.string.no_essential_data_no_internet_content), text(notice));
	}

	private static String text(EssentialDataNotAvailableActivity notice) {
		return ((TextView) notice.findViewById(R.id.text)).getText().toString();
	}
}
