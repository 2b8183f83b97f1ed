/*
 * Tests the search tab: it opens it through action bar tab 1, types a phrase, presses the
 * keyboard's search key and checks the result list and its footer text. The list count includes
 * the footer row, so 200 results show as 201. A next page is asked for by selecting a row near the
 * end, idling the main looper and calling onScrollStateChanged with SCROLL_STATE_IDLE. The main
 * and list fields are set by openSearch, so search() and footer() only work after it.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void searchShowsTwoHundredResultsAPageAndTheNextPageOnScrolling() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		SearchFragment search = openSearch();
		// With a single stored member, the member selection is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.member_selection).getVisibility());
		// 201 rows means a first page of 200 results plus the footer.
		search("geschiedenis", 201);
		assertEquals("Geschiedenis van Nederland, deel 1|Jan de Vries|", OverviewTest.row(list.getAdapter(), 0));
		assertEquals("Scroll verder voor meer resultaten", footer());

		// Selecting row 199, the last result, and then idling the scroll loads page two; 251 rows
		// means 250 results plus the footer.
		list.setSelection(199);
		shadowOf(Looper.getMainLooper()).idle();
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> list.getCount() == 251);
		assertEquals("Geschiedenis van Europa, deel 110|Marieke Jansen|", OverviewTest.row(list.getAdapter(), 249));
		assertEquals("Geen resultaten meer", footer());

		list.performItemClick(null, 249, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		// A search result opens the details with searchedItemId instead of loanedItemId.
		assertEquals("101-1-110", details.getStringExtra("searchedItemId"));
		assertEquals("1001", details.getStringExtra("memberNumber"));
		assertEquals(101L, details.getExtras().getLong("memberLibraryId"));
	}

	@Test
	public void searchToastsEmptyPhraseAndNoResultsAndSearchesTheChosenMembersLibrary() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.storeMember("Ans", 103, "3001", "5555");
		SearchFragment search = openSearch();
		assertNull(ShadowToast.getTextOfLatestToast());
		// A blank phrase only raises a toast; the single row is the footer.
		search(" ", 1);
		assertEquals("Vul een zoekterm in", ShadowToast.getTextOfLatestToast());
		search("avonturen", 1);
		TestSupport.waitUntil(() -> "Niets gevonden".equals(ShadowToast.getTextOfLatestToast()));

		// Notifies once, as on a device; Robolectric's setSelection(int) also calls the listener
		// itself, which starts a second page-0 search racing the first.
		((Spinner) main.findViewById(R.id.member_selector)).setSelection(1, false);
		// The second member's library gives 60 results plus the footer.
		TestSupport.waitUntil(() -> list.getCount() == 61);
		assertEquals("Avonturen in de stad, deel 1|Bram Mulder|", OverviewTest.row(list.getAdapter(), 0));
		assertEquals("Geen resultaten meer", footer());

		list.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// While the next page is being asked for, the footer says so; once no more come, a further
		// scroll does not ask again and the count stays 61.
		assertEquals("Meer resultaten ophalen...", footer());
		TestSupport.waitUntil(() -> footer().equals("Geen resultaten meer"));
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("Geen resultaten meer", footer());
		assertEquals(61, list.getCount());
		search("gedichten", 6);
		// Five results plus the footer make 6; the wrapped adapter counts the results alone.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	/** Starts the app and opens the Zoeken tab. */
	private SearchFragment openSearch() {
		main = TestSupport.startApp();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) main.findViewById(R.id.search_results);
		return (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Types the phrase, presses the keyboard's search key and waits for the list to hold count rows. */
	private void search(String phrase, int count) {
		EditText field = (EditText) main.findViewById(R.id.search_field);
		field.setText(phrase);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(() -> list.getCount() == count);
	}

	private String footer() {
		return ((TextView) main.findViewById(R.id.footer_text)).getText().toString();
	}
}
