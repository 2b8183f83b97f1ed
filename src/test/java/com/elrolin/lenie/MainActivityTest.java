/*
 * Checks MainActivity itself: its five action-bar tabs, each with an icon, a title and a fragment,
 * and the dialog that asks to register members again after a database upgrade from version 10.
 * Both tests rely on the reset in setUp and on idling the main looper so that fragment changes and
 * dialog dismissals take effect.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void fiveTabsWithIconAndTitleEachShowTheirFragment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		int[] titles = {R.string.title_overview, R.string.title_search, R.string.title_wanted, R.string.title_libraries, R.string.title_members};
		int[] icons = {R.drawable.tab_overview, R.drawable.tab_search, R.drawable.tab_wanted, R.drawable.tab_libraries, R.drawable.tab_members};
		// Titles, icons and fragment classes are parallel arrays indexed by tab position.
		Class<?>[] fragments = {OverviewFragment.class, SearchFragment.class, WantedFragment.class, LibrariesFragment.class, MembersFragment.class};
		assertEquals(5, bar.getTabCount());
		for (int i = 4; i >= 0; i--) {
			View tab = bar.getTabAt(i).getCustomView();
			assertEquals(main.getString(titles[i]), ((TextView) tab.findViewById(R.id.tab_title)).getText().toString());
			ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
			// getCreatedFromResId checks that the tab's drawable comes from the expected resource.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			bar.selectTab(bar.getTabAt(i));
			// The selected tab's fragment is only in the container once the main looper idles.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(titles[i]), bar.getTitle());
			assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
		}
	}

	@Test
	public void upgradeFromVersion10AsksToRegisterAgainUntilOk() {
		SQLiteDatabase old = TestSupport.context().openOrCreateDatabase("lenie.db", Context.MODE_PRIVATE, null);
		// A database left at version 10 makes the app take the upgrade path on start.
		old.setVersion(10);
		old.close();
		TestSupport.startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(TestSupport.context().getString(R.string.dialog_message_reregister), shadowOf(dialog).getMessage().toString());

		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A later start shows a new dialog, because the first one was never confirmed.
		assertNotSame(dialog, again);
		again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isShowing());
		Robolectric.buildActivity(MainActivity.class).setup();
		// After the neutral button, a later start shows no new dialog, so the latest one is still
		// the old one.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
