/*
 * Loads libraries and overview data in parallel behind the splash screen and tells it once both
 * are ready. Library data is essential: failure makes the splash screen show an error and leaves
 * librariesLoaded false, so registerInitsDone is never called. Overview failure still counts as
 * loaded.
 */
package com.elrolin.lenie;

import android.app.Application;
import android.util.Log;

import com.elrolin.lenie.lib.utils.HttpCachingEnabler;
import com.elrolin.lenie.managers.BaseManager;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.OverviewManager;

public class MainApplication extends Application {

	private static final String LOG_TAG = MainApplication.class.getSimpleName();

	private boolean librariesLoaded;
	private boolean overviewLoaded;
	private SplashScreenActivity splashScreenActivity;

	public void init(final SplashScreenActivity splashScreenActivity) {
		this.splashScreenActivity = splashScreenActivity;
		// 10 * 1024 * 1024 = 10,485,760 bytes.
		final long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
		HttpCachingEnabler.enableHttpCaching(this, httpCacheSize);

		// Reset on every init, so a repeated init waits for both managers again.
		librariesLoaded = false;
		overviewLoaded = false;

		LibrariesManager.getInstance(this, new BaseManager.ManagerInitListener() {
			@Override
			public void managerInited() {
				librariesLoaded = true;
				Log.d(LOG_TAG, "Libraries inited");
				checkReadyToCloseSplashScreen();
			}

			@Override
			public void managerCouldNotInitiate() {
				Log.d(LOG_TAG, "Libraries data couldn't be loaded. Can't continue app.");
				splashScreenActivity.showEssentialDataNotAvailable();
			}
		});

		OverviewManager.getInstance(this, new BaseManager.ManagerInitListener() {
			@Override
			public void managerInited() {
				overviewLoaded = true;
				Log.d(LOG_TAG, "Overview data inited");
				checkReadyToCloseSplashScreen();
			}

			@Override
			public void managerCouldNotInitiate() {
				// Overview data is not essential, continue without it
				overviewLoaded = true;
				Log.d(LOG_TAG, "Overview data couldn't be loaded. Continue anyway.");
				checkReadyToCloseSplashScreen();
			}
		});
	}

	private void checkReadyToCloseSplashScreen() {
		// Called from both managers' callbacks in whichever order they finish; only the later of
		// the two successes reaches registerInitsDone.
		if (librariesLoaded && overviewLoaded) {
			splashScreenActivity.registerInitsDone();
		}
	}
}
