package com.elrolin.lenie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elrolin.lenie.db.DatabaseHelper;
import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.lib.views.WebImageView;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.managers.OverviewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ResponseCache;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Test helper: gives every test the backend replacement in its starting state and the app's static
 * singletons unset (Robolectric keeps one class loader for all tests), and waits for background work.
 */
public final class TestSupport {

	static {
		// On Android URLConnection.getContent() gives the stream for any type, as WebImageView expects;
		// the JDK would give its own image handler's result. Its handlers are cached per type, so this
		// has to be in place before the first cover is fetched.
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			// Returns the raw stream for every MIME type. The JDK allows a content handler factory
			// to be set only once per JVM and throws an Error on a second call, so it lives in
			// this static initializer.
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		});
	}

	private TestSupport() {
	}

	/** Starts the backend replacement (once), restores its data and clears the app's static state. */
	public static BackendServer reset() {
		// start() hands back the already running server after the first test, and reset() reloads
		// its data so that earlier tests' registrations, reservations and prolongations are gone.
		BackendServer backend = BackendServer.start();
		backend.reset();
		// The previous helper is closed before its field is nulled; clearing the field first would
		// leave that database connection open with nothing left to reach it.
		DatabaseHelper helper = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
		if (helper != null) {
			helper.close();
		}
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		// Clearing both the singletons and their static data makes the next test's managers start
		// empty instead of reusing what was loaded from the earlier backend state.
		ReflectionHelpers.setStaticField(LibrariesManager.class, "singletonInstance", null);
		ReflectionHelpers.setStaticField(LibrariesManager.class, "libraries", null);
		ReflectionHelpers.setStaticField(OverviewManager.class, "singletonInstance", null);
		ReflectionHelpers.setStaticField(OverviewManager.class, "overviewData", null);
		ReflectionHelpers.setStaticField(OverviewManager.class, "dirty", false);
		ReflectionHelpers.setStaticField(MembersManager.class, "singletonInstance", null);
		((android.support.v4.util.LruCache<?, ?>) ReflectionHelpers.getStaticField(WebImageView.class, "memCache")).evictAll();
		// Uninstalls any process-wide response cache an earlier app start installed, so cached
		// HTTP responses do not carry over between tests.
		ResponseCache.setDefault(null);
		return backend;
	}

	/** Runs the main looper and lets background tasks finish until the condition holds (15 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		// A condition that is already true returns at once without running the looper; otherwise
		// the 15000 ms deadline is checked only between polls.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Runs the main-thread messages already due, such as results posted back by background
			// work; the sleep then gives the background threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void acceptTerms() {
		// commit() writes synchronously, so the flag is stored before the splash screen reads it.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(SplashScreenActivity.KEY_TERMS_CONDITIONS_ACCEPTED, true).commit();
	}

	public static Member member(String nickname, long libraryId, String number, String pincode) {
		Member member = new Member();
		member.setNickname(nickname);
		member.setLibraryId(libraryId);
		member.setNumber(number);
		member.setPincode(pincode);
		return member;
	}

	/** Stores a member on the phone, as a registration leaves it. */
	public static Member storeMember(String nickname, long libraryId, String number, String pincode) {
		Member member = member(nickname, libraryId, number, pincode);
		new MembersDAO(context()).insertMember(member);
		return member;
	}

	/** Starts the app from its launcher activity with the terms accepted and returns the started MainActivity. */
	public static MainActivity startApp() {
		acceptTerms();
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitUntil(() -> {
			// Advances the main looper's clock by 100 ms on each poll, so delayed messages come
			// due; idle() alone would only run messages already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		// peekNextStartedActivity() above leaves the intent in place; this call consumes it.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertTrue(main.getComponent().getClassName().equals(MainActivity.class.getName()));
		// Builds MainActivity from the splash screen's own intent so its extras carry over, and
		// setup() takes it through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
