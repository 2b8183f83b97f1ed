/*
 * Tests the answer cache that RestService keeps in the app's cache directory, through
 * SearchService, a bare RestService subclass and two app starts. Cache age is faked by ageCache,
 * which sets every cache file's modification time back between requests. Callback results are
 * written to a holder that the test polls with TestSupport.waitUntil, since answers come
 * asynchronously. The search session id tells a fresh answer from a cached one.
 */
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

	/**
	 * One day in milliseconds, used to set back the cache files' times.
	 */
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
		// The second start runs with the backend stopped, yet still finds 4 libraries from the
		// cache, and the overview is not marked dirty.
		TestSupport.reset().stop();
		assertEquals(4, LibrariesManager.getInstance(TestSupport.startApp()).getLibraries().size());
		assertEquals(false, ReflectionHelpers.getStaticField(OverviewManager.class, "dirty"));

		TestSupport.reset().stop();
		// After the cache has been aged 8 days, the stopped backend leads to the cached overview
		// being given as a fallback, and the overview is marked dirty.
		ageCache(8 * DAY);
		assertEquals(4, LibrariesManager.getInstance(TestSupport.startApp()).getLibraries().size());
		assertNotNull(ReflectionHelpers.getStaticField(OverviewManager.class, "overviewData"));
		assertEquals(true, ReflectionHelpers.getStaticField(OverviewManager.class, "dirty"));
	}

	/** Each search opens a new session at the backend, so a new session id means a fresh answer. */
	@Test
	public void onlyOkAnswersAreCachedUntilExpiryAndServedOnConnectionErrors() {
		String first = search(101L);
		// An equal session id shows that the second search was answered from the cache; after 2
		// days the entry has expired and a new session is opened.
		assertEquals(first, search(101L));
		ageCache(2 * DAY);
		String fresh = search(101L);
		assertNotEquals(first, fresh);
		// An ERROR answer is passed through but not stored, so it has no cached copy later.
		assertEquals("ERROR null", search(999L));

		backend.stop();
		ageCache(2 * DAY);
		// With the backend down, even the expired OK answer is handed to connectionError, while
		// the uncached library gets null.
		assertEquals("connectionError " + fresh, search(101L));
		assertEquals("connectionError null", search(999L));
	}

	/** A location that is no URL, and an answer that is no JSON (a cover image), end as a connection error. */
	@Test
	public void noUrlOrAnUnreadableAnswerEndsInAConnectionError() {
		final List<String> results = new ArrayList<String>();
		final RestService.ServiceCallback<SearchResponse> callback = new RestService.ServiceCallback<SearchResponse>() {
			public void dataFromService(SearchResponse data) {
				results.add("data");
			}

			public void connectionError(SearchResponse cached) {
				results.add("connectionError " + cached);
			}
		};
		// The instance initializer makes all three calls at construction, sharing one callback.
		new RestService<SearchResponse>(TestSupport.context()) {
			{
				performServiceGET("geen url", false, 0, SearchResponse.class, callback);
				performServicePOST("geen url", "{}", false, 0, SearchResponse.class, callback);
				performServiceGET("http://cover.biblion.nl/coverlist.dll?isbn=1&size=2", false, 0, SearchResponse.class, callback);
			}
		};
		// All three calls must report before the results are checked.
		TestSupport.waitUntil(() -> results.size() == 3);
		assertEquals(Collections.nCopies(3, "connectionError null"), results);
	}

	private static void ageCache(long age) {
		for (File file : TestSupport.context().getCacheDir().listFiles()) {
			// Every cached entry gets the same age, since the cache goes by file modification
			// time.
			file.setLastModified(System.currentTimeMillis() - age);
		}
	}

	private static String search(Long libraryId) {
		// A one-element array lets the callback hand its result back to this method.
		final String[] result = new String[1];
		new SearchService(TestSupport.context()).startSearch(libraryId, "van", 0L, new RestService.ServiceCallback<SearchResponse>() {
			public void dataFromService(SearchResponse data) {
				result[0] = data.getResponseCode() + " " + data.getSearchSessionId();
			}

			public void connectionError(SearchResponse cached) {
				// A cached answer is formatted like a fresh one, so that the tests can compare the
				// strings.
				result[0] = "connectionError " + (cached == null ? null : cached.getResponseCode() + " " + cached.getSearchSessionId());
			}
		});
		TestSupport.waitUntil(() -> result[0] != null);
		return result[0];
	}
}
