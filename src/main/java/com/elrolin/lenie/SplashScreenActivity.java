package com.elrolin.lenie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Custom splash screen, shows (and registers) whether initialization of the
 * application is done. Just a panel to be shown upon start.
 * 
 */
public class SplashScreenActivity extends SherlockFragmentActivity
{
	private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();
	public static final String KEY_TERMS_CONDITIONS_ACCEPTED = "termsandconditions";

	private static final int MINIMUM_SPLASH_DURATION = 2000;
	private static final int MESSAGE_ID = 1;
	public static final int INTENT_RETURN_TERMS_AND_CONDITIONS_DIALOG = 46756;
	public static final int INTENT_RETURN_ESSENTIAL_DATA_DIALOG = 46757;

	/**
	 * Both flags must be true before MainActivity is started. They are static and are reset on
	 * every onResume.
	 */
	private static boolean goalTimeOutReached = false;
	private static boolean goalRemoveCalled = false;

	private Handler handler;


	@Override
	public void onResume()
	{
		super.onResume();
		// Layout and flags are set up on every resume, because the activity resumes again after
		// the terms screen returns.
		setContentView(R.layout.screen_splash);
		Log.d(LOG_TAG, "SplashScreenActivity started");
		goalTimeOutReached = false;
		goalRemoveCalled = false;

		// Until the terms are accepted, only the terms screen is shown. The timer and
		// initialization start on the next onResume after acceptance.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				KEY_TERMS_CONDITIONS_ACCEPTED, false))
		{
			showTermsAndConditions();
		}
		else
		{
			handler = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message message)
				{
					goalTimeOutReached = true;
					optToRemoveSplashScreen();
					return true;
				}
			});
			// Guarantees the splash stays up for at least 2000 ms.
			handler.sendEmptyMessageDelayed(MESSAGE_ID, MINIMUM_SPLASH_DURATION);
	
			((MainApplication) getApplication()).init(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The pending timeout belongs to this resume; the next onResume starts a new one.
		if (handler != null) handler.removeMessages(MESSAGE_ID);
	}

	@Override
	public void onBackPressed()
	{
		// Removing the pending timeout keeps it from starting MainActivity after the user has
		// left.
		handler.removeMessages(MESSAGE_ID);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case INTENT_RETURN_TERMS_AND_CONDITIONS_DIALOG:
				switch (resultCode)
				{
					case RESULT_CANCELED:
						Log.i(LOG_TAG, "resultCode: RESULT_CANCELED");
						// Declining the terms closes the splash and so the app.
						finish();
						break;
					case RESULT_OK:
						Log.i(LOG_TAG, "resultCode: RESULT_OK");
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						// commit writes synchronously, so the flag is stored before onResume
						// checks it again.
						prefs.edit().putBoolean(KEY_TERMS_CONDITIONS_ACCEPTED, true).commit();
						break;
				}
				break;
			case INTENT_RETURN_ESSENTIAL_DATA_DIALOG:
				// Any return from the essential-data screen closes the splash, whatever the result
				// code.
				finish();
				break;
		}
	}

	/**
	 * Informs the splash screen that some more (external) initializations are
	 * done so that the splash screen can be removed, *if* the minimum display
	 * time is also met.
	 */
	public void registerInitsDone()
	{
		goalRemoveCalled = true;
		optToRemoveSplashScreen();
	}

	/**
	 * Removes the splash screen and shows the <tt>MainActivity</tt> if the two
	 * conditions are met: 1) the minimum display time of the splash screen is
	 * reached; 2) <tt>registerInitsDone</tt> was already called.
	 */
	private void optToRemoveSplashScreen()
	{
		// Whichever of the timeout and registerInitsDone comes second starts MainActivity.
		if (goalTimeOutReached && goalRemoveCalled)
		{
			Log.d(LOG_TAG, "Removing SplashScreenActivity, showing MainActivity!");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Show a dialog telling that essential data is not available; the splash
	 * screen is closed when it returns.
	 * 
	 */
	public void showEssentialDataNotAvailable()
	{
		Intent intent = new Intent(this, EssentialDataNotAvailableActivity.class);
		startActivityForResult(intent, INTENT_RETURN_ESSENTIAL_DATA_DIALOG);
	}

	/**
	 * Show a dialog that lists the terms and conditions.
	 * 
	 */
	private void showTermsAndConditions()
	{
		Intent intent = new Intent(this, TermsAndConditionsActivity.class);
		startActivityForResult(intent, INTENT_RETURN_TERMS_AND_CONDITIONS_DIALOG);
	}

}
