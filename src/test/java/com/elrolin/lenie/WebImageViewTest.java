/*
 * Checks that the item-details cover first shows the book placeholder on a light grey background,
 * and later shows a downloaded bitmap as wide as the view. AsyncTask work is held in a list
 * instead of being run, and it is released batch by batch between the assertions.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import com.elrolin.lenie.lib.views.WebImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

	@Before
	public void setUp() {
		// A fresh reset also empties the cover memory cache, so this cover has to be downloaded.
		TestSupport.reset();
	}

	/** Background tasks are held in a list so the placeholder can be seen before the cover arrives. */
	@Test
	public void coverShowsPlaceholderThenTheImageAtTheViewsWidth() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		TestSupport.startApp();
		// The app must have installed an HTTP response cache by the time startApp() returns.
		assertNotNull(HttpResponseCache.getInstalled());
		List<Runnable> tasks = new ArrayList<>();
		// From here on, AsyncTasks queue their work in the list instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Intent intent = new Intent(TestSupport.context(), ItemDetailsActivity.class).putExtra("searchedItemId", "101-2-1")
				.putExtra("memberNumber", "1001").putExtra("memberLibraryId", 101L);
		WebImageView cover = (WebImageView) Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get().findViewById(R.id.item_details_cover);
		// The first batch runs only the work queued while the activity was set up. The cover
		// download queued from its results waits for the next runAll, so the placeholder is still
		// visible.
		runAll(tasks);
		assertEquals(R.drawable.book, shadowOf(cover.getDrawable()).getCreatedFromResId());
		assertEquals(Color.LTGRAY, ((ColorDrawable) cover.getBackground()).getColor());

		runAll(tasks);
		// The second batch runs the cover download, and the delivered bitmap must match the view's
		// width.
		assertEquals(cover.getWidth(), ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The tasks run in queue order, and any task added while the loop runs is drained too. Idling
	 * afterwards delivers their results on the main thread, which may queue more work for the next
	 * call.
	 */
	private static void runAll(List<Runnable> tasks) {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
