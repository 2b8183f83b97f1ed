/*
 * Checks app start: the splash screen loads the libraries and the member overview and then opens
 * MainActivity on the overview tab with 5 tabs. The second test drives the main looper clock by
 * hand to time the splash screen's timeout across a pause and a resume. The timings show that the
 * 1000 ms before the pause do not count: 1500 ms after the resume nothing has started, and at 2000
 * ms exactly one MainActivity has.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.OverviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void splashLoadsLibrariesAndOverviewThenOpensMain() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		MainActivity main = TestSupport.startApp();
		assertEquals(4, LibrariesManager.getInstance(main).getLibraries().size());
		assertNotNull(OverviewManager.getInstance(main).getOverviewDataCachedDate());
		assertEquals(main.getString(R.string.title_overview), main.getSupportActionBar().getTitle());
		assertEquals(5, main.getSupportActionBar().getTabCount());
	}

	/** Leaving the splash screen drops its pending timeout; on return it waits its full time again and opens Main once. */
	@Test
	public void splashLeftBeforeItsTimeoutWaitsTheFullTimeAgainOnReturn() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.acceptTerms();
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Both loads must be done before the looper clock is stepped.
		TestSupport.waitUntil(() -> LibrariesManager.getInstance(splash.get()).getLibraries() != null
				&& OverviewManager.getInstance(splash.get()).getOverviewDataCachedDate() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// A second read finds nothing, so the timeout dropped at the pause did not also start
		// MainActivity.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
