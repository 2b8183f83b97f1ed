/*
 * Checks how the registration id kept in the MainApplication preferences is created, reused and
 * renewed. A stored id younger than seven days with the current app version is reused. An older
 * one, or one stored under another version, is replaced, and the backend follows the change.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrolin.lenie.gcm.GCMRegistrationHelper;
import com.elrolin.lenie.managers.MembersManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrationHelperTest {

	/**
	 * Long literal, so 8 * DAY is computed in long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = TestSupport.reset();
	}

	private static SharedPreferences prefs() {
		return TestSupport.context().getSharedPreferences("MainApplication", Context.MODE_PRIVATE);
	}

	/**
	 * Writes the three keys the helper reads, backdating the registration time by age
	 * milliseconds.
	 */
	private static void storeId(String id, int appVersion, long age) {
		prefs().edit().putString("registrationId", id).putInt("appVersion", appVersion)
				.putLong("registrationTime", System.currentTimeMillis() - age).commit();
	}

	/** The backend moves a device's registrations from the old id to the new one. */
	@Test
	public void idOlderThanSevenDaysIsRenewedAndSentToTheBackend() {
		// Reaches the backend's private registrations map by reflection to seed an entry under the
		// old id.
		Map<String, Object> registrations = ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "data"), "registrations");
		registrations.put("old-id", new HashMap<>());
		// Eight days old, past the seven-day limit.
		storeId("old-id", 1, 8 * DAY);
		// Getting the manager is enough to start the renewal in the background.
		MembersManager.getInstance(TestSupport.context());
		TestSupport.waitUntil(() -> {
			// Locks the backend while reading, as its own thread changes the map.
			synchronized (backend) {
				return !registrations.containsKey("old-id");
			}
		});
		assertTrue(registrations.containsKey(prefs().getString("registrationId", null)));
		assertTrue(prefs().getLong("registrationTime", 0) > System.currentTimeMillis() - DAY);
	}

	@Test
	public void newIdIsStoredThenReusedWhileFreshAndRenewedOnAppVersionChange() {
		// Callbacks can arrive from another thread, hence a thread-safe list.
		List<String> calls = new CopyOnWriteArrayList<>();
		GCMRegistrationHelper helper = new GCMRegistrationHelper(TestSupport.context());
		GCMRegistrationHelper.Callback callback = new GCMRegistrationHelper.Callback() {
			public void newRegistrationId(String id) {
				calls.add("new " + id);
			}

			public void storedRegistrationId(String id) {
				calls.add("stored " + id);
			}

			public void updatedRegistrationId(String oldId, String newId) {
				calls.add("updated " + oldId + " " + newId);
			}
		};
		helper.initAndRegisterGCM(callback);
		TestSupport.waitUntil(() -> calls.size() == 1);
		String id = prefs().getString("registrationId", null);
		assertEquals("new " + id, calls.get(0));
		// The test app's versionCode is 1.
		assertEquals(1, prefs().getInt("appVersion", 0));

		// Six days old with the same version: the stored id comes back at once, with no waiting
		// needed.
		storeId(id, 1, 6 * DAY);
		helper.initAndRegisterGCM(callback);
		assertEquals("stored " + id, calls.get(1));

		// Version 0 differs from 1, so the still-fresh id is replaced and reported as updated.
		storeId(id, 0, 0);
		helper.initAndRegisterGCM(callback);
		TestSupport.waitUntil(() -> calls.size() == 3);
		String renewed = prefs().getString("registrationId", null);
		assertNotEquals(id, renewed);
		assertEquals("updated " + id + " " + renewed, calls.get(2));
	}
}
