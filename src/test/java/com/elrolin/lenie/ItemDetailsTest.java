/*
 * Drives ItemDetailsActivity under Robolectric against the stub backend. Each test builds the
 * details screen from an intent that holds one item-id extra plus the member number and library
 * id, then waits until the title is filled. It then checks views, toasts and the options menu. The
 * fields main, controller and details are shared: setUp replaces main, and every open call
 * replaces controller and details, so later checks only see the newest screen. menu rebuilds the
 * menu on every call, so its result shows the state after any action it just selected.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.managers.ReservationsManager;
import com.elrolin.lenie.managers.WantedItemsManager;
import com.elrolin.lenie.service.io.GeneralResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

	/**
	 * Expected output of OverviewTest.texts for the whole content view. The same value must come
	 * from the backend, from the screen after rotation and from the stale cache.
	 */
	private static final String DETAILS = "Geschiedenis van Nederland, deel 12|Jan de Vries|Beschrijving|"
			+ "Een reeks over de geschiedenis van de Lage Landen, van de prehistorie tot nu.|Details|"
			+ "Uitgever|Het Boekhuis|Jaar|2004|Taal|Nederlands|Deel|12|";

	private MainActivity main;
	/**
	 * Replaced on every open; after a configuration change, get() returns the recreated activity
	 * rather than details.
	 */
	private ActivityController<ItemDetailsActivity> controller;
	private ItemDetailsActivity details;

	@Before
	public void setUp() {
		// The member is stored after the reset and before startApp, so the first overview load
		// already includes it.
		TestSupport.reset();
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		main = TestSupport.startApp();
	}

	@Test
	public void detailsComeFromTheBackendOrFromTheCacheWhenItIsUnreachable() {
		// Overview row 7 is a reservation; its details intent must carry the id under
		// reservedItemId, not searchedItemId.
		overview().performItemClick(null, 7, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("101-0-12", intent.getStringExtra("reservedItemId"));
		// Opened with a copy because the original intent is opened again at the end of the test.
		open(new Intent(intent));
		assertEquals(DETAILS, OverviewTest.texts(details.findViewById(android.R.id.content)));
		assertEquals("Geschiedenis van Nederland, deel 12, Jan de Vries", details.getSupportActionBar().getTitle());
		Configuration rotated = new Configuration(details.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation recreates the activity, so the next check reads controller.get() instead of the
		// stale details field.
		controller.configurationChange(rotated);
		assertEquals(DETAILS, OverviewTest.texts(controller.get().findViewById(android.R.id.content)));

		for (File file : main.getCacheDir().listFiles()) {
			// Ages every cache file by 8 days: 8 * 24 * 3600 * 1000L = 691,200,000 ms before now.
			file.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		}
		// Starting and at once stopping the server leaves no backend for the next load, so the
		// screen must fall back to the aged cache.
		BackendServer.start().stop();
		open(intent);
		// The failure toast is shown, yet the same DETAILS text still appears from the cache.
		assertEquals("Ophalen van gegevens van de server mislukt", ShadowToast.getTextOfLatestToast());
		assertEquals(DETAILS, OverviewTest.texts(details.findViewById(android.R.id.content)));
	}

	@Test
	public void favouritesAreStoredFromDetailsAndListedOnTheWishList() {
		open(searched("101-2-1"));
		// Titles are read before any selection; favourite comes first, then reserve.
		assertEquals("Op verlanglijst zetten|Reserveren", menu(0));
		menu(R.id.menu_favorite);
		assertEquals("Op de verlanglijst gezet", ShadowToast.getTextOfLatestToast());
		// The favourite title flips after the toggle because menu() rebuilds and prepares a fresh
		// menu.
		assertEquals("Van verlanglijst halen|Reserveren", menu(0));

		main.getSupportActionBar().setSelectedNavigationItem(2);
		// Idling the main looper runs the tab's fragment transaction so that wanted_list exists.
		shadowOf(Looper.getMainLooper()).idle();
		ListView wanted = (ListView) main.findViewById(R.id.wanted_list);
		// The row text ends with its "|" and the count is appended, so the trailing 1 means
		// exactly one wish-list entry.
		assertEquals("De reis naar de zee|Annie Bakker|1", OverviewTest.row(wanted.getAdapter(), 0) + wanted.getCount());
		wanted.performItemClick(null, 0, 0);
		// The wish list starts details for a result; receiveResult below returns control to it.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("101-2-1", intent.getStringExtra("searchedItemId"));
		open(intent);
		menu(R.id.menu_favorite);
		assertEquals("Van de verlanglijst gehaald", ShadowToast.getTextOfLatestToast());
		// A cancelled result is enough to make the wish list refresh; its only entry is gone, so
		// the empty view shows.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_wanted_items).getVisibility());
	}

	@Test
	public void reservationMadeInDetailsAppearsInTheOverviewAndCanBeCancelled() {
		open(searched("101-4-1"));
		// The item is made a favourite first, so the assertion below proves that reserving takes
		// it off the wish list.
		menu(R.id.menu_favorite);
		menu(R.id.menu_reserve);
		TestSupport.waitUntil(() -> "Gereserveerd".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new WantedItemsManager(main).isWantedItem("101-4-1", "1001", 101L));

		main.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the overview tab and coming back makes it load again with the new reservation.
		main.getSupportActionBar().setSelectedNavigationItem(0);
		TestSupport.waitUntil(() -> overview() != null && overview().getCount() == 10);
		// Row 6 is the member header with three reservations; the new one is the last row, at 9.
		assertEquals("Gereserveerd (3)|Jan|", OverviewTest.row(overview().getAdapter(), 6));
		assertEquals("Het geheim van de molen, deel 1|Annie Bakker|", OverviewTest.row(overview().getAdapter(), 9));

		overview().performItemClick(null, 9, 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		open(intent);
		// For an item from the overview, favourite is hidden and the reserve entry is titled as a
		// cancel action.
		assertEquals("-|Reservering annuleren", menu(0));
		menu(R.id.menu_reserve);
		TestSupport.waitUntil(() -> "Reservering geannuleerd".equals(ShadowToast.getTextOfLatestToast()));
		// After cancelling, both actions are hidden on this same screen.
		assertEquals("-|-", menu(0));
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Ten rows drop to nine once the cancelled reservation is gone.
		TestSupport.waitUntil(() -> overview().getCount() == 9);
	}

	/** A second member makes a new overview request; with the backend down at start it has no overview at all. */
	@Test
	public void reservingWorksWhenNoOverviewCouldBeLoadedAtStart() {
		TestSupport.storeMember("Kees", 101, "1002", "4321");
		// reset returns the backend server; stopping it means startApp cannot load any overview.
		TestSupport.reset().stop();
		main = TestSupport.startApp();
		// The backend only comes back after start-up, so the reservation must work without an
		// overview.
		BackendServer.start();
		open(searched("101-4-1"));
		menu(R.id.menu_reserve);
		TestSupport.waitUntil(() -> "Gereserveerd".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reservationRefusalsAreShown() {
		open(searched("101-0-12"));
		menu(R.id.menu_reserve);
		// A searched item that is already reserved is refused with its own message.
		TestSupport.waitUntil(() -> "Dit item is al gereserveerd".equals(ShadowToast.getTextOfLatestToast()));

		open(reserved("101-1-1"));
		menu(R.id.menu_reserve);
		// Item 101-1-1 is a reservation that cannot be cancelled, so the reserve action reports
		// that refusal.
		TestSupport.waitUntil(() -> "Deze reservering kan niet worden geannuleerd".equals(ShadowToast.getTextOfLatestToast()));

		open(reserved("101-0-12"));
		// One-element array so the anonymous callback can set a flag that the lambda below reads.
		final boolean[] removed = new boolean[1];
		// Removes the reservation behind the open screen, which still offers a cancel for it.
		new ReservationsManager(main).removeReservationForMember("1001", 101L, "101-0-12", new ReservationsManager.Callback() {
			public void done() {
				removed[0] = true;
			}
			public void success() {
			}
			public void failed(GeneralResponse response) {
			}
		});
		TestSupport.waitUntil(() -> removed[0]);
		menu(R.id.menu_reserve);
		// The screen's stale cancel now reaches a backend that has no such reservation.
		TestSupport.waitUntil(() -> "Reservering niet gevonden".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuOffersNoActionsForLoansAndReservationsThatCannotBeCancelled() {
		open(loaned("101-0-3"));
		// Loans offer neither favourite nor reserve.
		assertEquals("-|-", menu(0));
		open(reserved("101-1-1"));
		assertEquals("-|-", menu(0));
	}

	private ListView overview() {
		return (ListView) main.findViewById(R.id.overview_data);
	}

	/** Opens the details screen and waits until the item is shown. */
	private void open(Intent intent) {
		// setup() runs create, start and resume; the item loads afterwards, so the title length is
		// the signal that it is ready.
		controller = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup();
		details = controller.get();
		TestSupport.waitUntil(() -> ((TextView) details.findViewById(R.id.item_details_title)).length() > 0);
	}

	private Intent searched(String id) {
		return intent("searchedItemId", id);
	}

	private Intent reserved(String id) {
		return intent("reservedItemId", id);
	}

	private Intent loaned(String id) {
		return intent("loanedItemId", id);
	}

	private Intent intent(String key, String id) {
		// Every details intent uses the same member number and library as the member stored in
		// setUp.
		return new Intent(main, ItemDetailsActivity.class).putExtra(key, id).putExtra("memberNumber", "1001")
				.putExtra("memberLibraryId", Long.valueOf(101));
	}

	/**
	 * Builds the details menu as the action bar does; selects the item with the given id, if any,
	 * and returns the favourite and reserve titles ("-" when hidden) as the menu is prepared now.
	 */
	private String menu(int select) {
		MenuBuilder menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		details.onPrepareOptionsMenu(menu);
		// Passing 0 only reads the prepared state and selects nothing.
		if (select != 0) {
			details.onOptionsItemSelected(menu.findItem(select));
		}
		String state = "";
		for (int id : new int[] { R.id.menu_favorite, R.id.menu_reserve }) {
			MenuItem item = menu.findItem(id);
			// Titles are joined in the fixed order favourite then reserve, with "-" standing for a
			// hidden item.
			state += (state.isEmpty() ? "" : "|") + (item.isVisible() ? item.getTitle() : "-");
		}
		return state;
	}
}
