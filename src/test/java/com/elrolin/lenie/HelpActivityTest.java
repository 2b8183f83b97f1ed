/*
 * Opens help from each main-screen tab in turn. It then checks that the help page loads its web
 * address and that both the Up button and Back finish it.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void helpFromEveryTabLoadsThePageAndUpOrBackClosesIt() {
		// No member is stored: the Zoeken tab shows its no-members text and has no selected member.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ActionBar bar = main.getSupportActionBar();
		Intent help = null;
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			// Idling lets the tab change finish before the menu click.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(main).clickMenuItem(R.id.menu_help);
			// Each tab must start HelpActivity; the last intent is kept for the checks below.
			help = shadowOf(main).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
			// Help covers the main screen: it is stopped and saves its state, then comes back.
			controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
		}

		// Built from the intent the main screen sent, as Robolectric does not launch it.
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals("http://www.helpdesk-app.example/help/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// android.R.id.home is the action bar's Up button.
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
		page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}
}
