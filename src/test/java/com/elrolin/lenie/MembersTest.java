/*
 * Tests adding, editing and deleting members through the screens, and MembersManager's backend
 * outcomes for add, update and delete. Each MembersManager call reports through a callback that
 * appends "done", "success" or "failed <message>" to calls. awaitCalls waits for two entries,
 * returns them and clears the list, so the same field serves one call after another in order.
 * setUp resets the stub backend, which backend keeps so tests can stop it, and waits for a GCM
 * token before any test runs.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.ActionMode;
import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.WantedDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.BaseManager;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.managers.WantedItemsManager;
import com.elrolin.lenie.service.dto.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** Jobs 9, 10 and 11 (add, edit, delete a member), MembersManager's backend branches and the edit screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * The failure message MembersManager gives when the backend has no registration for the
	 * member.
	 */
	private static final String NOT_UPDATED = "Mislukt om gegevens van dit lid te vernieuwen.";

	private BackendServer backend;
	private MembersManager manager;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		backend = TestSupport.reset();
		manager = MembersManager.getInstance(TestSupport.context());
		// Every test begins only once the manager reports a GCM token.
		TestSupport.waitUntil(manager::gcmTokenAvailable);
	}

	@Test
	public void job9AddMemberChecksTheLoginAtTheBackendAndStoresIt() {
		MainActivity main = TestSupport.startApp();
		showTab(main, 4).onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.menu_leden_add, 0, 0, ""));
		MembersDetailsEditActivity edit = Robolectric.buildActivity(MembersDetailsEditActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		type(edit, R.id.leden_details_nickname, "Piet");
		// Leaving with an unsaved nickname asks for confirmation; the negative button keeps the
		// screen open.
		edit.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.leden_details_library).performClick();
		// Runs the pending transaction so the chooser fragment can be found by its tag.
		edit.getSupportFragmentManager().executePendingTransactions();
		DialogFragment chooser = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("librariesChooser");
		// No member is stored, so there is no members section: row 6 is Utrecht, after the A, O
		// and U headers and their libraries.
		shadowOf((ListView) chooser.getView().findViewById(R.id.library_fastscroll_list)).performItemClick(6);
		assertEquals("Bibliotheek Utrecht Centrum", ((Button) edit.findViewById(R.id.leden_details_library)).getText());
		type(edit, R.id.leden_details_number, "1001");
		type(edit, R.id.leden_details_pincode, "9999");
		save(edit);
		// The backend rejects pincode 9999 and the screen stays open for another try.
		TestSupport.waitUntil(() -> "Je login gegevens zijn onjuist. Controleer en probeer opnieuw."
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());

		type(edit, R.id.leden_details_pincode, "1234");
		save(edit);
		TestSupport.waitUntil(edit::isFinishing);
		assertEquals("Piet", new MembersDAO(TestSupport.context()).getMember("1001", 101L).getNickname());
		// A successful add sets OverviewManager's static dirty flag.
		assertTrue((Boolean) ReflectionHelpers.getStaticField(OverviewManager.class, "dirty"));
	}

	@Test
	public void job10EditMemberKeepsNicknameChangesLocalAndSendsPincodeChangesToTheBackend() {
		register(TestSupport.member("Jan", 101, "1001", "1234"));
		MainActivity main = TestSupport.startApp();
		MembersFragment members = selectFirstMember(main);
		members.onActionItemClicked(actionMode(members), new ActionMenuItem(main, 0, R.id.menu_lid_edit, 0, 0, ""));
		MembersDetailsEditActivity edit = Robolectric.buildActivity(MembersDetailsEditActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Jan", text(edit, R.id.leden_details_nickname));
		// The member number is the key of a stored member, so it cannot be edited.
		assertFalse(edit.findViewById(R.id.leden_details_number).isEnabled());

		type(edit, R.id.leden_details_pincode, "0000");
		save(edit);
		// A wrong pincode on edit gives a slightly different message than on add.
		TestSupport.waitUntil(() -> "Login gegevens zijn onjuist. Controleer en probeer opnieuw."
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());

		type(edit, R.id.leden_details_pincode, "1234");
		type(edit, R.id.leden_details_nickname, "Jantje");
		save(edit);
		// No wait is needed: the correct pincode plus a local nickname change finish the screen at
		// once.
		assertTrue(edit.isFinishing());
		Member stored = new MembersDAO(TestSupport.context()).getMember("1001", 101L);
		assertEquals("Jantje", stored.getNickname());
		assertEquals("1234", stored.getPincode());
	}

	@Test
	public void job11DeleteMemberDeregistersItAndRemovesItsWantedItems() {
		Member jan = register(TestSupport.member("Jan", 101, "1001", "1234"));
		Item item = new Item();
		item.setId("101-0-1");
		// A wanted item is added so the test can show that deleting the member removes it too.
		new WantedItemsManager(TestSupport.context()).addWantedItem("1001", 101L, item);
		MainActivity main = TestSupport.startApp();
		MembersFragment members = selectFirstMember(main);
		members.onActionItemClicked(actionMode(members), new ActionMenuItem(main, 0, R.id.menu_lid_delete, 0, 0, ""));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> "Lid verwijderd".equals(ShadowToast.getTextOfLatestToast()));

		assertNull(new MembersDAO(TestSupport.context()).getMember("1001", 101L));
		assertTrue(new WantedDAO(TestSupport.context()).getAllWantedItems().isEmpty());
		// With no members left, the fragment shows its empty text.
		assertEquals(View.VISIBLE, members.getView().findViewById(R.id.no_members_text).getVisibility());
		Member changed = jan.copy();
		changed.setNotificationThreeDays(!jan.isNotificationThreeDays());
		manager.updateMember(changed, jan, callback());
		// The deregistered member is unknown to the backend, so a flag change fails with
		// NOT_UPDATED.
		assertEquals("[done, failed " + NOT_UPDATED + "]", awaitCalls());
	}

	@Test
	public void registerStoresTheMemberWhenTheBackendAlreadyHasItAndNotOnWrongLoginOrConnectionError() {
		MembersDAO dao = new MembersDAO(TestSupport.context());
		Member jan = register(TestSupport.member("Jan", 101, "1001", "1234"));
		// Only the local row is removed; the backend still knows the registration.
		dao.deleteMember(jan);
		manager.addMember(jan, callback());
		// Adding a member the backend already has counts as success and stores it again.
		assertEquals("[done, success]", awaitCalls());
		assertEquals("Jan", dao.getMember("1001", 101L).getNickname());

		manager.addMember(TestSupport.member("Els", 101, "1002", "1111"), callback());
		assertEquals("[done, failed Je login gegevens zijn onjuist. Controleer en probeer opnieuw.]", awaitCalls());
		backend.stop();
		manager.addMember(TestSupport.member("Els", 101, "1002", "4321"), callback());
		assertEquals("[done, failed Mislukt om lid toe te voegen. Geen connectie met server mogelijk.]", awaitCalls());
		// Neither the wrong login nor the connection error stores the member.
		assertNull(dao.getMember("1002", 101L));
	}

	@Test
	public void updateSendsKeyOrFlagChangesAndReportsUnknownRegistrationAndConnectionError() {
		MembersDAO dao = new MembersDAO(TestSupport.context());
		Member jan = register(TestSupport.member("Jan", 101, "1001", "1234"));
		Member changed = jan.copy();
		changed.setNickname("Jantje");
		manager.updateMember(changed, jan, callback());
		// A nickname-only change never reaches the backend: both callbacks have run before
		// updateMember returns.
		assertEquals("[done, success]", String.valueOf(calls));
		calls.clear();

		changed.setNotificationThreeDays(true);
		manager.updateMember(changed, jan, callback());
		// A notification flag change goes to the backend, so nothing is reported right away.
		assertTrue(calls.isEmpty());
		assertEquals("[done, success]", awaitCalls());
		assertTrue(dao.getMember("1001", 101L).isNotificationThreeDays());

		Member local = TestSupport.storeMember("Kees", 101, "1002", "4321");
		Member localChanged = local.copy();
		localChanged.setPincode("9999");
		// A member stored only locally has no registration, so a pincode change fails with
		// NOT_UPDATED.
		manager.updateMember(localChanged, local, callback());
		assertEquals("[done, failed " + NOT_UPDATED + "]", awaitCalls());

		backend.stop();
		manager.updateMember(localChanged, local, callback());
		// On a connection error the message is null; the manager shows a toast instead and keeps
		// the old pincode.
		assertEquals("[done, failed null]", awaitCalls());
		assertEquals("Lid toevoegen mislukt: geen verbinding", ShadowToast.getTextOfLatestToast());
		assertEquals("4321", dao.getMember("1002", 101L).getPincode());
	}

	@Test
	public void deleteRemovesUnknownRegistrationsAndKeepsTheMemberOnWrongLoginOrConnectionError() {
		MembersDAO dao = new MembersDAO(TestSupport.context());
		manager.deleteMember(TestSupport.storeMember("Kees", 101, "1002", "4321"), callback());
		// Deleting a member the backend never registered still succeeds and removes the local row.
		assertEquals("[done, success]", awaitCalls());
		assertNull(dao.getMember("1002", 101L));

		Member jan = register(TestSupport.member("Jan", 101, "1001", "1234"));
		jan.setPincode("0000");
		dao.updateMember(jan);
		manager.deleteMember(jan, callback());
		// The wrong stored pincode is rejected, and the backend's own message is passed on.
		assertEquals("[done, failed Member number or pincode is wrong]", awaitCalls());
		backend.stop();
		manager.deleteMember(jan, callback());
		assertEquals("[done, failed null]", awaitCalls());
		// After both failures the member is still stored.
		assertEquals("Jan", dao.getMember("1001", 101L).getNickname());
	}

	@Test
	public void editScreenNamesTheFirstMissingFieldAndRefusesAStoredMember() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		final LibrariesManager libraries = LibrariesManager.getInstance(TestSupport.context());
		TestSupport.waitUntil(() -> libraries.getLibraries() != null);
		MembersDetailsEditActivity edit = Robolectric.buildActivity(MembersDetailsEditActivity.class).setup().get();
		// Each save names only the first missing field, in the order name, library, number,
		// pincode.
		assertEquals("Vul een naam in", saveAndToast(edit));
		type(edit, R.id.leden_details_nickname, "Piet");
		assertEquals("Kies een bibliotheek", saveAndToast(edit));
		// Setting the tag to a library id stands for a choice made in the chooser.
		edit.findViewById(R.id.leden_details_library).setTag(101L);
		assertEquals("Vul een lidnummer in", saveAndToast(edit));
		type(edit, R.id.leden_details_number, "1001");
		assertEquals("Vul een pincode in", saveAndToast(edit));
		type(edit, R.id.leden_details_pincode, "1234");
		// Once every field is filled, a member already stored for this library and number is
		// refused locally.
		assertEquals("Dit lid is al geregistreerd", saveAndToast(edit));
		assertFalse(edit.isFinishing());
		// The refusal neither closes the screen nor opens a dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());

		// Library 104 has no city, so it is left out of the list.
		TestSupport.storeMember("Ans", 104, "4001", "1111");
		edit = Robolectric.buildActivity(MembersDetailsEditActivity.class, new Intent(TestSupport.context(), MembersDetailsEditActivity.class)
				.putExtra("memberNumber", "4001").putExtra("memberLibraryId", 104L)).setup().get();
		assertEquals("Kies een bibliotheek", saveAndToast(edit));
	}

	/** Registers the member at the backend through MembersManager, which also stores it. */
	private Member register(Member member) {
		manager.addMember(member, callback());
		// register asserts success, so a test only goes on with a member the backend knows.
		assertEquals("[done, success]", awaitCalls());
		return member;
	}

	private BaseManager.Callback callback() {
		return new BaseManager.Callback() {
			public void done() {
				calls.add("done");
			}

			public void success() {
				calls.add("success");
			}

			public void failed(String message) {
				calls.add("failed " + message);
			}
		};
	}

	/** Waits for done() and the outcome, returns them and forgets them. */
	private String awaitCalls() {
		// Exactly two entries, done plus one outcome, mark one finished manager call.
		TestSupport.waitUntil(() -> calls.size() == 2);
		String result = calls.toString();
		calls.clear();
		return result;
	}

	private static BaseMembersDetectionFragment showTab(MainActivity main, int tab) {
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return (BaseMembersDetectionFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static MembersFragment selectFirstMember(MainActivity main) {
		MembersFragment members = (MembersFragment) showTab(main, 4);
		ListView list = (ListView) members.getView().findViewById(R.id.list_members);
		// Creates the list's rows so the click at position 0 reaches the first member.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		return members;
	}

	private static ActionMode actionMode(MembersFragment members) {
		// The fragment keeps the action mode in a private field, read by reflection.
		return ReflectionHelpers.getField(members, "actionMode");
	}

	private static void type(MembersDetailsEditActivity edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	private static String text(MembersDetailsEditActivity edit, int id) {
		return ((EditText) edit.findViewById(id)).getText().toString();
	}

	private static void save(MembersDetailsEditActivity edit) {
		// Saves through the menu handler, the same path the action bar's save item takes.
		edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, R.id.menu_save, 0, 0, ""));
	}

	private static String saveAndToast(MembersDetailsEditActivity edit) {
		save(edit);
		return ShadowToast.getTextOfLatestToast();
	}
}
