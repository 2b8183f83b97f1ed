/*
 * Drives the overview and prolong screens through Robolectric against the stub backend, and checks
 * the rows their adapters build. Each test calls TestSupport.reset() and stores members first,
 * then either starts the whole app or feeds hand-made MemberOverviewItem data straight into an
 * OverviewAdapter or ProlongAdapter. Rows are compared as strings from row() and texts(), which
 * join the visible, non-empty TextView texts with '|'. Colour boxes are compared by the drawable
 * resource their background was created from. Service answers arrive asynchronously, so every
 * check that follows a load or a menu action first polls with TestSupport.waitUntil.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.service.dto.LoanedItem;
import com.elrolin.lenie.service.dto.ReservedItem;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberOverviewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	/**
	 * Runs before every test so that each one starts from the state reset() sets up.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void overviewListsLoansByReturnDateRefreshesAndOpensDetails() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		MainActivity main = TestSupport.startApp();
		ListView list = (ListView) main.findViewById(R.id.overview_data);
		// Row 0 is the loans header with its counter, and rows 1 to 5 are the five loans sorted by
		// return date, so the reservations header falls at row 6.
		assertEquals("Geleend (5)|Jan|", row(list.getAdapter(), 0));
		assertEquals("Geschiedenis van Nederland, deel 3|Jan de Vries|-3|dagen|", row(list.getAdapter(), 1));
		// A loan 3 days overdue gets the red box, while the loan due in 14 days at row 4 gets the
		// orange one.
		assertEquals(R.drawable.box_red, box(list.getAdapter(), 1));
		assertEquals("Geschiedenis van Europa, deel 7|Marieke Jansen|14|dagen|", row(list.getAdapter(), 4));
		assertEquals(R.drawable.box_orange, box(list.getAdapter(), 4));
		assertEquals("Gereserveerd (2)|Jan|", row(list.getAdapter(), 6));
		assertEquals("Geschiedenis van Nederland, deel 12|Jan de Vries|", row(list.getAdapter(), 7));

		// The second member is stored after the app has started, so only a refresh shows it.
		TestSupport.storeMember("Kees", 101, "1002", "0000");
		fragment(main).onOptionsItemSelected(menuItem(main, R.id.menu_refresh));
		// The first member takes 9 rows (1 header, 5 loans, 1 header, 2 reservations), and the
		// failed second member adds a two-row problem entry at rows 9 and 10, giving 11.
		TestSupport.waitUntil(() -> list.getCount() == 11);
		assertEquals("Probleem...|Kees|Het ophalen van gegevens voor dit lid is mislukt|",
				row(list.getAdapter(), 9) + row(list.getAdapter(), 10));

		// A header row starts nothing; a loan row opens ItemDetailsActivity with the item id, the
		// member number and the library id as extras.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101-0-3", details.getStringExtra("loanedItemId"));
		assertEquals("1001", details.getStringExtra("memberNumber"));
		assertEquals(101L, details.getExtras().getLong("memberLibraryId"));
	}

	@Test
	public void prolongSelectedLoansMovesTheirReturnDateInTheOverview() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		MainActivity main = TestSupport.startApp();
		// The prolong menu starts ProlongActivity for a result, which Robolectric does not launch
		// itself, so the test builds it from the captured intent.
		fragment(main).onOptionsItemSelected(menuItem(main, R.id.menu_prolong));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ProlongActivity prolong = Robolectric.buildActivity(ProlongActivity.class, intent).setup().get();
		ListView list = (ListView) prolong.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(5, list.getCount());

		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_select_all));
		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_prolong_selected));
		// Selecting everything and prolonging ends in a dialog titled "Verlengd".
		assertEquals("Verlengd", dialogText(false));

		// Even a RESULT_CANCELED return leaves the overview showing the new return dates, as the
		// day counts below prove.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		ListView overview = (ListView) main.findViewById(R.id.overview_data);
		String days = "";
		// Rows 1 to 5 are the loans under header row 0; their day texts are joined with spaces.
		for (int i = 1; i <= 5; i++) {
			days += ((TextView) overview.getAdapter().getView(i, null, null).findViewById(R.id.return_days)).getText() + " ";
		}
		assertEquals("1 21 21 21 28 ", days);
		// No log line may carry the member's pincode as a JSON field.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("\"memberPincode\":\"1234\""));
		}
	}

	@Test
	public void overviewRowsHaveCountersMessagesColoursAndDayWords() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.storeMember("Piet", 101, "1002", "4321");
		// The loans are given at 2, 0, -1 and 1 days, and the expected rows show that the adapter
		// sorts them by return date.
		MemberOverviewItem jan = member("1001", loan("twee", 2, null), loan("nul", 0, null), loan("min een", -1, null), loan("een", 1, null));
		jan.getLoanedItems().get(0).setDetailsAvailable(false);
		ReservedItem reserved = new ReservedItem();
		reserved.setTitle("gereserveerd");
		jan.setReservedItems(Collections.singletonList(reserved));
		OverviewAdapter adapter = new OverviewAdapter(TestSupport.context());
		// The second member has no loans and no reservation list set, yet still gets both headers,
		// each followed by a message row.
		adapter.setMemberData(Arrays.asList(jan, member("1002")));

		assertEquals(Arrays.asList("Geleend (4)|Jan|", "min een|-1|dag|", "nul|0|dagen|", "een|1|dag|", "twee|2|dagen|",
				"Gereserveerd (1)|Jan|", "gereserveerd|",
				"Geleend (0)|Piet|", "Dit lid heeft geen geleende items|",
				"Gereserveerd (0)|Piet|", "Dit lid heeft geen gereserveerde items|"), rows(adapter));
		// Days -1, 0 and 1 give red and 2 gives orange, so together with the 14-day orange row
		// above, orange starts at 2 days; 1 and -1 take the singular day word.
		assertEquals(Arrays.asList(R.drawable.box_red, R.drawable.box_red, R.drawable.box_red, R.drawable.box_orange),
				Arrays.asList(box(adapter, 1), box(adapter, 2), box(adapter, 3), box(adapter, 4)));
		// Of the two rows, only row 4, the loan marked with no details available, is the clickable
		// one.
		assertFalse(adapter.getView(3, null, null).isClickable());
		assertTrue(adapter.getView(4, null, null).isClickable());
	}

	@Test
	public void prolongRowsOfferOnlyProlongableLoansUnderMemberHeaders() {
		Member jan = TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.storeMember("Piet", 101, "1002", "4321");
		MemberOverviewItem piet = member("1002");
		piet.setResponseCode(GeneralResponse.ResponseCode.ERROR);
		piet.setLoanedItems(null);
		ProlongAdapter adapter = new ProlongAdapter(TestSupport.context());
		// The member with an ERROR response and null loans adds no rows, not even a header; a
		// prolong header holds only the member name.
		adapter.setMemberData(Arrays.asList(member("1001", loan("twee", 2, "P2"), loan("een", 1, "")), piet));

		assertEquals(Arrays.asList("Jan|", "een|1|dag|", "twee|2|dagen|"), rows(adapter));
		assertEquals(Arrays.asList(R.drawable.box_red, R.drawable.box_orange), Arrays.asList(box(adapter, 1), box(adapter, 2)));
		// Row 1 is the loan with an empty prolong id, whose checkbox is disabled and title grey;
		// row 2 has prolong id "P2" and is enabled with a black title.
		View fixed = adapter.getView(1, null, null);
		View prolongable = adapter.getView(2, null, null);
		Context ctx = TestSupport.context();
		assertFalse(fixed.findViewById(R.id.checkbox).isEnabled());
		assertEquals(ctx.getColor(R.color.grey_dark), ((TextView) fixed.findViewById(R.id.title)).getCurrentTextColor());
		assertTrue(prolongable.findViewById(R.id.checkbox).isEnabled());
		assertEquals(ctx.getColor(android.R.color.black), ((TextView) prolongable.findViewById(R.id.title)).getCurrentTextColor());

		// Ticking the box first and then calling checkAll still leaves 1 checked, so checkAll
		// neither unticks nor reaches the disabled loan.
		prolongable.findViewById(R.id.checkbox).performClick();
		adapter.checkAll();
		assertEquals(1, adapter.nrOfCheckedItems());
		Map<Member, List<String>> selected = adapter.getMembersAndCheckedProlongIds();
		assertEquals(jan.getNumber(), selected.keySet().iterator().next().getNumber());
		// Checked prolong ids are grouped per member, here one member with the single id "P2".
		assertEquals(Collections.singletonList(Collections.singletonList("P2")), new ArrayList<>(selected.values()));

		// A loan without a return date is sorted after the dated one, and its row shows no day
		// text.
		LoanedItem undated = loan("geen datum", 0, "P0");
		undated.setReturnDate(null);
		adapter.setMemberData(Collections.singletonList(member("1001", undated, loan("een", 1, "P1"))));
		assertEquals(Arrays.asList("een|1|dag|", "geen datum|"), rows(adapter));
	}

	@Test
	public void prolongProblemsAreListedPerMemberAndServiceErrorsReported() {
		TestSupport.storeMember("Ans", 103, "3001", "5555");
		// Backend unreachable and no overview cached: a toast, and the screen stays up, empty.
		BackendServer.start().stop();
		ProlongActivity empty = Robolectric.buildActivity(ProlongActivity.class).setup().get();
		TestSupport.waitUntil(() -> "Ophalen van gegevens van de server mislukt".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(empty.isFinishing());
		assertEquals(0, ((ListView) empty.findViewById(R.id.list_view)).getCount());
		// The backend is started again for the prolong steps that follow.
		BackendServer.start();

		// With one member's loans selected, the failure message is a single general sentence.
		ProlongActivity prolong = prolongAll();
		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_prolong_selected));
		assertEquals("Niet alle items zijn verlengd.\n\nDe geselecteerde items zijn niet (allemaal) verlengbaar.", dialogText(true));

		Member jan = TestSupport.storeMember("Jan", 101, "1001", "1234");
		prolong = prolongAll();
		// The pincode is changed after the list has loaded; the message then lists each member on
		// its own " - " line, giving a different reason for each.
		jan.setPincode("0000");
		new MembersDAO(TestSupport.context()).updateMember(jan);
		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_prolong_selected));
		String message = dialogText(true);
		assertTrue(message, message.startsWith("Niet alle items zijn verlengd.\n\n - "));
		assertTrue(message, message.contains(" - De geselecteerde items van 'Ans' zijn niet (allemaal) verlengbaar.\n"));
		assertTrue(message, message.contains(" - De geselecteerde items van 'Jan' zijn niet verlengd vanwege een onbekend probleem.\n"));

		// With the backend stopped, the dialog reports the failure in its title instead of its
		// message.
		BackendServer.start().stop();
		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_prolong_selected));
		assertEquals("Verlengen mislukt", dialogText(false));
	}

	/** Opens the prolong screen, waits for its list and selects every prolongable loan. */
	private static ProlongActivity prolongAll() {
		ProlongActivity prolong = Robolectric.buildActivity(ProlongActivity.class).setup().get();
		ListView list = (ListView) prolong.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		prolong.onOptionsItemSelected(menuItem(prolong, R.id.menu_select_all));
		return prolong;
	}

	/** Waits for an alert dialog that is not a progress dialog; returns its message or title and dismisses it. */
	private static String dialogText(boolean message) {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest dialog makes the next call wait for a new one instead of returning
		// this one again.
		ShadowAlertDialog.reset();
		dialog.dismiss();
		// String.valueOf turns the CharSequence, or null, into the String that is compared.
		return String.valueOf(message ? shadowOf(dialog).getMessage() : shadowOf(dialog).getTitle());
	}

	private static OverviewFragment fragment(MainActivity main) {
		return (OverviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Only the item id is set, which is what the menu handlers under test are given in place of an
	 * inflated menu.
	 */
	static ActionMenuItem menuItem(Context ctx, int id) {
		return new ActionMenuItem(ctx, 0, id, 0, 0, "");
	}

	/**
	 * Builds an OK answer for library 101 with the loans in a mutable list, so a test can change
	 * them afterwards.
	 */
	private static MemberOverviewItem member(String number, LoanedItem... loans) {
		MemberOverviewItem member = new MemberOverviewItem();
		member.setResponseCode(GeneralResponse.ResponseCode.OK);
		member.setMemberId(number);
		member.setLibraryId(101L);
		member.setLoanedItems(new ArrayList<>(Arrays.asList(loans)));
		return member;
	}

	/**
	 * The return date is today plus days; a null prolongId leaves the loan without one.
	 */
	private static LoanedItem loan(String title, int days, String prolongId) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, days);
		LoanedItem loan = new LoanedItem();
		loan.setTitle(title);
		loan.setReturnDate(date.getTime());
		loan.setProlongId(prolongId);
		return loan;
	}

	/**
	 * Reads the resource id that the row's return box background was created from.
	 */
	private static int box(Adapter adapter, int position) {
		return shadowOf(adapter.getView(position, null, null).findViewById(R.id.return_box).getBackground()).getCreatedFromResId();
	}

	private static List<String> rows(Adapter adapter) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(row(adapter, i));
		}
		return rows;
	}

	/** The non-empty texts of a row's visible text views, each followed by '|'. */
	static String row(Adapter adapter, int position) {
		return texts(adapter.getView(position, null, null));
	}

	/**
	 * Walks the view tree depth first; an invisible view hides its whole subtree, and empty
	 * TextViews add nothing. For example, a header with "Geleend (5)" and a member name gives
	 * "Geleend (5)|<name>|".
	 */
	static String texts(View view) {
		String texts = "";
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			texts = ((TextView) view).getText() + "|";
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}
}
