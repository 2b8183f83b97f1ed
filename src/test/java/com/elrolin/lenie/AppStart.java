/*
 * Drives a full cold start in Robolectric: splash, terms screen, splash again, then the main
 * screen. It then prints the action bar title, the tabs and the visible texts. Each activity is
 * built by hand from the intent the previous one started, because Robolectric does not launch them
 * itself.
 */
package com.elrolin.lenie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as its launcher does, against the backend replacement, and prints the main screen.
 * Not part of the test run: `mvn -B test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TestSupport.reset();
		// One stored member, so the main screen has data to show.
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		final SplashScreenActivity splash = controller.get();
		// With terms not yet accepted, the splash starts the terms screen for a result first; its
		// intent is reused below.
		Intent termsIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get();
		System.out.println("Terms screen: " + ((TextView) terms.findViewById(R.id.buttonAkkoord)).getText() + " pressed");
		terms.findViewById(R.id.buttonAkkoord).performClick();
		// Robolectric does not deliver results itself, so the terms activity's result code is
		// handed back here.
		shadowOf(splash).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
		// Takes the splash through the pause and resume it would see on a device once the terms
		// screen closes.
		controller.pause().resume();
		// Polls, advancing the main looper 100 ms each time, until the splash starts its next
		// activity, so any delay the splash posts passes this way.
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// Waits until the overview layout has been inflated.
		TestSupport.waitUntil(() -> main.findViewById(R.id.overview_data) != null);
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar actionBar = main.getSupportActionBar();
		System.out.println("Title: " + actionBar.getTitle());
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			View tab = actionBar.getTabAt(i).getCustomView();
			System.out.println("Tab " + (i + 1) + ": " + ((TextView) tab.findViewById(R.id.tab_title)).getText()
					+ (i == actionBar.getSelectedNavigationIndex() ? " (shown)" : ""));
		}
		printTexts(main.findViewById(R.id.container));
	}

	/**
	 * Recurses depth first; an invisible view ends the walk for its whole subtree, and buttons
	 * print too, since Button extends TextView.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
