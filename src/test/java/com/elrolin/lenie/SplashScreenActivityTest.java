/*
 * Checks the first-start terms flow: the splash screen starts TermsAndConditionsActivity for a
 * result, and the test builds that activity from the captured intent, acts on it and passes its
 * result back by hand with receiveResult. Acceptance is read from the default shared preferences
 * under SplashScreenActivity.KEY_TERMS_CONDITIONS_ACCEPTED, which stays false unless the terms are
 * accepted.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void firstStartShowsTermsAndAkkoordStoresAcceptance() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent termsIntent = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		assertEquals(TermsAndConditionsActivity.class.getName(), termsIntent.getComponent().getClassName());

		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get();
		terms.findViewById(R.id.buttonAkkoord).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

		// Robolectric does not pass results between activities, so the RESULT_OK is delivered to
		// the splash screen here.
		shadowOf(splash.get()).receiveResult(termsIntent, Activity.RESULT_OK, null);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash.get())
				.getBoolean(SplashScreenActivity.KEY_TERMS_CONDITIONS_ACCEPTED, false));
	}

	@Test
	public void backOnTermsDeclinesAndClosesTheApp() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent termsIntent = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get();
		terms.onBackPressed();
		assertTrue(terms.isFinishing());

		// The terms screen's own result code is passed on, so the test does not assume which code
		// back produces.
		shadowOf(splash.get()).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
		assertTrue(splash.get().isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(splash.get())
				.getBoolean(SplashScreenActivity.KEY_TERMS_CONDITIONS_ACCEPTED, false));
	}
}
