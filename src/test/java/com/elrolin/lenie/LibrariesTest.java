/*
 * Covers the libraries list, library details, the map and the rules of LibrariesManager and
 * LibrariesAdapter. Screens are driven through MainActivity tabs or built directly from intents
 * carrying a libraryId. LibrariesManager is fetched with getInstance; seededLibraries first caches
 * the LIBRARIES answer so that the manager's sorting and filtering can be checked on known data.
 * The other tests use the stub backend's four libraries. Small helpers read row texts, click
 * buttons, find the open info window and read marker icons.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.elrolin.lenie.managers.BaseManager;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.service.CubissCacheStringManager;
import com.elrolin.lenie.service.dto.Library;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6, 7 and 8 (libraries list, details, map) and the rules of LibrariesManager and LibrariesAdapter. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	/** A libraries answer with blank, missing and prefixable names, in no order. */
	private static final String LIBRARIES = "{\"libraries\":["
			+ "{\"id\":1,\"name\":\"Zuid\",\"city\":\"Breda\"},{\"id\":2,\"name\":\"Filiaal Noord\",\"city\":\"Breda\"},"
			+ "{\"id\":3,\"name\":\"  \",\"city\":\"Almere\"},{\"id\":4,\"name\":\"Centrale\",\"city\":\" \"},"
			+ "{\"id\":5,\"city\":\"Delft\"},{\"id\":6,\"name\":\"BIEB Oost\",\"city\":\"Almere\"},"
			+ "{\"id\":7,\"name\":\"Servicebalie\",\"city\":\"Almere\"},{\"id\":8,\"name\":\"Boekenpunt\",\"city\":\"Delft\"},"
			+ "{\"id\":9,\"name\":\"Uitleen Zuid\",\"city\":\"Delft\"},{\"id\":10,\"name\":\"Vestiging West\",\"city\":\"Assen\"},"
			+ "{\"id\":11,\"name\":\"Openbare Bibliotheek\",\"city\":\"Assen\"},{\"id\":12,\"name\":\"Stad\"}]}";

	@Before
	public void setUp() {
		// Every test starts from a reset; tests that need a member store it themselves.
		TestSupport.reset();
	}

	@Test
	public void job6LibrariesTabListsMembersLibrariesThenLetterSectionsAndOpensDetails() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		MainActivity main = TestSupport.startApp();
		ListView list = (ListView) showTab(main, 3).getView().findViewById(R.id.library_fastscroll_list);
		// The members section comes first, then one header per first letter of the city. A
		// member's library appears both in the members section and under its city.
		assertEquals(Arrays.asList("Bibliotheken van|leden", "Bibliotheek Utrecht Centrum|Bibliotheek van lid: Jan",
				"Plaatsen met letter|A", "Bibliotheek Centrum|Amersfoort", "Bieb Noord|Amsterdam",
				"Plaatsen met letter|O", "Bibliotheek Oosterhout|Oosterhout",
				"Plaatsen met letter|U", "Bibliotheek Utrecht Centrum|Utrecht"), rows(list));

		// Position 2 is a letter header, so clicking it starts nothing.
		shadowOf(list).performItemClick(2);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Position 4 is Bieb Noord, whose id is 103.
		shadowOf(list).performItemClick(4);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(LibrariesDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(103L, details.getLongExtra("libraryId", 0));
	}

	@Test
	public void job7LibraryDetailsShowAddressOpeningTimesContactsAndMapItem() {
		loadLibraries();
		// With telephony available the phone button is enabled and dials; library 102 below,
		// without it, shows a disabled label instead.
		shadowOf(TestSupport.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		LibrariesDetailsActivity details = details(new Intent().putExtra("libraryId", 101L));
		assertEquals("Bibliotheek Utrecht Centrum", text(details, R.id.library_name));
		assertEquals("Oudegracht 10\n3511 AB  Utrecht", text(details, R.id.library_address));
		assertEquals("13:00 - 18:00", text(details, R.id.open_times_monday));
		// Several opening ranges on one day are joined with a newline; a day with none shows
		// "Gesloten".
		assertEquals("10:00 - 12:30\n13:30 - 17:00", text(details, R.id.open_times_wednesday));
		assertEquals("Gesloten", text(details, R.id.open_times_friday));
		assertEquals("Gesloten", text(details, R.id.open_times_sunday));

		assertEquals("http://www.utrecht-centrum.example", click(details, R.id.library_website, Intent.ACTION_VIEW));
		assertEquals("mailto:info@utrecht-centrum.example", click(details, R.id.library_email, Intent.ACTION_VIEW));
		// Only the phone button uses ACTION_CALL; all other contacts open with ACTION_VIEW.
		assertEquals("tel:030-1234567", click(details, R.id.library_phone, Intent.ACTION_CALL));
		assertEquals("http://social.example/utrechtcentrum", click(details, R.id.library_twitter, Intent.ACTION_VIEW));
		assertEquals("https://facebook.example/utrechtcentrum", click(details, R.id.library_facebook, Intent.ACTION_VIEW));

		Menu menu = menu(details);
		// For library 101 the map item is visible; it is hidden for 103 and for details opened
		// from the map.
		assertTrue(menu.findItem(R.id.menu_kaart).isVisible());
		details.onOptionsItemSelected(menu.findItem(R.id.menu_kaart));
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(LibrariesMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(101L, map.getLongExtra("libraryId", 0));
	}

	@Test
	public void libraryDetailsSortSingleDigitHoursFirstAndHideWhatTheLibraryLacks() {
		loadLibraries();
		LibrariesDetailsActivity details = details(new Intent().putExtra("libraryId", 103L));
		// The ranges are ordered by hour as numbers: as plain strings "18:00" would come before
		// "9:00".
		assertEquals("9:00 - 12:00\n18:00 - 21:00", text(details, R.id.open_times_thursday));
		// Contacts the library lacks are hidden with GONE, not left empty.
		assertEquals(View.GONE, details.findViewById(R.id.library_website).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.library_phone).getVisibility());
		assertFalse(menu(details).findItem(R.id.menu_kaart).isVisible());

		details = details(new Intent().putExtra("libraryId", 102L));
		assertFalse(details.findViewById(R.id.library_phone).isEnabled());
		// Without the telephony feature the number is shown as disabled text with a "Tel: "
		// prefix.
		assertEquals("Tel: 0162-765432", text(details, R.id.library_phone));
	}

	@Test
	public void job8MapFromListShowsMarkersAndWithLibraryIdZoomsSwapsIconsAndOpensOtherLibraries() {
		MainActivity main = TestSupport.startApp();
		// The map action comes from the list tab, so the intent carries no libraryId.
		showTab(main, 3).onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.menu_kaart, 0, 0, ""));
		Intent fromList = shadowOf(main).getNextStartedActivity();
		List<Marker> markers = map(Robolectric.buildActivity(LibrariesMapActivity.class, fromList).setup().get()).getMarkers();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : markers) {
			titles.add(marker.getTitle());
			// Without a chosen library no info window opens and every marker uses the small icon.
			assertFalse(marker.isInfoWindowShown());
			assertEquals(R.drawable.ic_launcher_small, icon(marker));
		}
		// Markers are added in the same order the list uses.
		assertEquals(Arrays.asList("Bibliotheek Centrum", "Bibliotheek Oosterhout", "Bibliotheek Utrecht Centrum"), titles);

		LibrariesMapActivity mapActivity = Robolectric.buildActivity(LibrariesMapActivity.class,
				new Intent(main, LibrariesMapActivity.class).putExtra("libraryId", 101L)).setup().get();
		GoogleMap map = map(mapActivity);
		// Index 2 is Utrecht (101), the chosen library; index 1 is Oosterhout.
		Marker utrecht = map.getMarkers().get(2);
		Marker oosterhout = map.getMarkers().get(1);
		assertTrue(utrecht.isInfoWindowShown());
		// While zoomed in on the chosen library, the other markers start with the large icon.
		assertEquals(R.drawable.ic_launcher, icon(oosterhout));
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(11).build()), 0, null);
		// Zooming out to 11 switches other markers to the small icon; zooming to 13 switches them
		// back. The chosen library's info window stays open throughout.
		assertEquals(R.drawable.ic_launcher_small, icon(oosterhout));
		assertTrue(utrecht.isInfoWindowShown());
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(13).build()), 0, null);
		assertEquals(R.drawable.ic_launcher, icon(oosterhout));

		View window = infoWindow(mapActivity);
		assertEquals("Bibliotheek Utrecht Centrum", text(window, R.id.info_window_title));
		// The window of the shown library has no icon and a tap on it opens nothing.
		assertEquals(View.GONE, window.findViewById(R.id.info_window_icon).getVisibility());
		window.performClick();
		assertNull(shadowOf(mapActivity).getNextStartedActivity());

		oosterhout.showInfoWindow();
		window = infoWindow(mapActivity);
		// Another library's window shows its address and city, and the icon signals that a tap
		// opens its details.
		assertEquals("Markt 3, Oosterhout", text(window, R.id.info_window_content));
		assertEquals(View.VISIBLE, window.findViewById(R.id.info_window_icon).getVisibility());
		window.performClick();
		Intent details = shadowOf(mapActivity).getNextStartedActivity();
		assertEquals(102L, details.getLongExtra("libraryId", 0));
		// Details opened from the map hide the map item, so there is no loop back to the map.
		assertFalse(menu(details(details)).findItem(R.id.menu_kaart).isVisible());
	}

	@Test
	public void librariesManagerDropsLibrariesWithoutCityOrNamePrefixesNamesAndSortsOnCityThenName() {
		List<String> names = new ArrayList<String>();
		List<Long> ids = new ArrayList<Long>();
		for (Library library : seededLibraries().getLibraries()) {
			names.add(library.getName());
			ids.add(library.getId());
		}
		// Ids 3 and 5 (blank or missing name) and 4 and 12 (blank or missing city) are dropped.
		// Breda's "Zuid" becomes "Bibliotheek Zuid" and sorts before "Filiaal Noord" because
		// sorting uses the prefixed name. Cities go in order Almere, Assen, Breda, Delft.
		assertEquals(Arrays.asList("BIEB Oost", "Servicebalie", "Openbare Bibliotheek", "Vestiging West",
				"Bibliotheek Zuid", "Filiaal Noord", "Boekenpunt", "Uitleen Zuid"), names);
		assertEquals(Arrays.asList(6L, 7L, 11L, 10L, 1L, 2L, 8L, 9L), ids);
	}

	/** A caller that comes while the first load runs, as a resumed splash screen does, is told once that load is done. */
	@Test
	public void librariesManagerTellsACallerThatComesDuringTheFirstLoadWhenItIsDone() {
		final List<String> calls = new ArrayList<String>();
		// The first call starts the load; the listener below registers while that load is still
		// running.
		LibrariesManager.getInstance(TestSupport.context());
		LibrariesManager.getInstance(TestSupport.context(), new BaseManager.ManagerInitListener() {
			public void managerInited() {
				calls.add("inited " + LibrariesManager.getInstance(TestSupport.context()).getLibraries().size());
			}

			public void managerCouldNotInitiate() {
				calls.add("could not");
			}
		});
		TestSupport.waitUntil(() -> !calls.isEmpty());
		// Exactly one call, made after the load, sees all four of the stub backend's libraries.
		assertEquals(Arrays.asList("inited 4"), calls);
	}

	@Test
	public void librariesAdapterSectionsStartAtTheirHeadersAndMembersSectionComesFirst() {
		LibrariesManager manager = seededLibraries();
		TestSupport.storeMember("Jan", 6, "1", "1");
		// Library 999 is not in the list, so this member's row shows "..." in place of a name.
		TestSupport.storeMember("Kim", 999, "2", "2");
		LibrariesAdapter adapter = new LibrariesAdapter(TestSupport.context());
		adapter.setLibraryResults(manager.getLibraries());

		// The members section has an empty section title; the rest are first letters of the
		// cities.
		assertEquals("[, A, B, D]", Arrays.toString(adapter.getSections()));
		int[] starts = new int[4];
		for (int i = 0; i < 4; i++) {
			starts[i] = adapter.getPositionForSection(i);
		}
		// Rows: 0 members header, 1–2 members, 3 "A" header with Almere and Assen at 4–7, 8 "B"
		// header with Breda at 9–10, 11 "D" header with Delft at 12–13.
		assertEquals("[0, 3, 8, 11]", Arrays.toString(starts));
		// A section index past the end gives the start of the last section, 11.
		assertEquals(11, adapter.getPositionForSection(9));
		assertEquals(0, adapter.getSectionForPosition(2));
		assertEquals(1, adapter.getSectionForPosition(7));
		assertEquals(2, adapter.getSectionForPosition(10));
		assertEquals(3, adapter.getSectionForPosition(13));
		assertEquals(14, adapter.getCount());
		// Header rows have id -1; member rows give the member's library id even when it is
		// unknown.
		assertEquals(-1L, (long) adapter.getLibraryId(3));
		assertEquals(6L, (long) adapter.getLibraryId(1));
		assertEquals(999L, (long) adapter.getLibraryId(2));
		assertEquals(9L, (long) adapter.getLibraryId(13));
		ListView list = new ListView(TestSupport.context());
		list.setAdapter(adapter);
		assertEquals("...|Bibliotheek van lid: Kim", rows(list).get(2));
	}

	/** The libraries as LibrariesManager gets them from a cached backend answer. */
	private static LibrariesManager seededLibraries() {
		// Caches LIBRARIES as the backend answer for libraries, so getInstance loads these twelve
		// entries.
		new CubissCacheStringManager().storeStringInCache("https://app.library-service.example/rest/libraries/",
				LIBRARIES, TestSupport.context());
		return LibrariesManager.getInstance(TestSupport.context());
	}

	private static void loadLibraries() {
		final LibrariesManager manager = LibrariesManager.getInstance(TestSupport.context());
		// getLibraries stays null until the load ends.
		TestSupport.waitUntil(() -> manager.getLibraries() != null);
	}

	private static SherlockFragment showTab(MainActivity main, int tab) {
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		// The tab switch is a fragment transaction that only runs when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		return (SherlockFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			// Header rows and library rows both hold two TextViews as their first children.
			rows.add(((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	private static LibrariesDetailsActivity details(Intent intent) {
		return Robolectric.buildActivity(LibrariesDetailsActivity.class, intent).setup().get();
	}

	private static Menu menu(LibrariesDetailsActivity details) {
		Menu menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		details.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks a shown, enabled button and returns the data of the intent it starts with the action. */
	private static String click(Activity activity, int id, String action) {
		View button = activity.findViewById(id);
		// isShown also requires every ancestor to be visible, so a button hidden with GONE fails
		// here.
		assertTrue(button.isShown() && button.isEnabled());
		button.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}

	private static GoogleMap map(LibrariesMapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The open info window: the view that takes a tap on its title. */
	private static View infoWindow(LibrariesMapActivity activity) {
		View view = activity.findViewById(R.id.info_window_title);
		// Walks up from the title to the first view with a click listener, which is what takes the
		// tap on the window.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The drawable of a marker's icon (the stand-in keeps it in private fields). */
	private static int icon(Marker marker) {
		// Reads the private icon field of the marker, then that object's resourceId field, by
		// reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "resourceId");
	}
}
