package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.SearchService;
import com.elrolin.lenie.service.io.SearchResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = TestSupport.reset();
	}

	/**
	 * Answers taken from the cache first leave the overview clean; the cached copy given after a
	 * connection error marks it dirty. The next test's reset() starts the backend again.
	 */
	@Test
	public void nextStartsUseTheCachedAnswersFirstAndWhenTheBackendIsDown() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.startApp();
		TestSupport.reset().stop();
		assertEquals(4, LibrariesManager.getInstance(TestSupport.startApp()).getLibraries().size());
		assertEquals(false, ReflectionHelpers.getStaticField(OverviewManager.class, "dirty"));

		TestSupport.reset().stop();
		ageCache(8 * DAY);
		assertEquals(4, LibrariesManager.getInstance(TestSupport.startApp()).getLibraries().size());
		assertNotNull(ReflectionHelpers.getStaticField(OverviewManager.class, "overviewData"));
		assertEquals(true, ReflectionHelpers.getStaticField(OverviewManager.class, "dirty"));
	}

	/** Each search opens a new session at the backend, so a new session id means a fresh answer. */
	@Test
	public void onlyOkAnswersAreCachedUntilExpiryAndServedOnConnectionErrors() {
		String first = search(101L);
		assertEquals(first, search(101L));
		ageCache(2 * DAY);
		String fresh = search(101L);
		assertNotEquals(first, fresh);
		assertEquals("ERROR null", search(999L));

		backend.stop();
		ageCache(2 * DAY);
		assertEquals("connectionError " + fresh, search(101L));
		assertEquals("connectionError null", search(999L));
	}

	private static void ageCache(long age) {
		for (File file : TestSupport.context().getCacheDir().listFiles()) {
			file.setLastModified(System.currentTimeMillis() - age);
		}
	}

	private static String search(Long libraryId) {
		final String[] result = new String[1];
		new SearchService(TestSupport.context()).startSearch(libraryId, "van", 0L, new RestService.ServiceCallback<SearchResponse>() {
			public void dataFromService(SearchResponse data) {
				result[0] = data.getResponseCode() + " " + data.getSearchSessionId();
			}

			public void connectionError(SearchResponse cached) {
				result[0] = "connectionError " + (cached == null ? null : cached.getResponseCode() + " " + cached.getSearchSessionId());
			}
		});
		TestSupport.waitUntil(() -> result[0] != null);
		return result[0];
	}
}
