package com.elrolin.lenie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows the "terms and conditions", terms to which the user must agree before
 * the rest of the application can be used.
 * 
 */
public class TermsAndConditionsActivity extends SherlockFragmentActivity
{
	public final static String LOG_TAG = "TermsAndConditionsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(LOG_TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_terms_and_conditions);

		Button dialogButton = (Button) findViewById(R.id.buttonAkkoord);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// RESULT_OK makes SplashScreenActivity store the acceptance.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as declining: SplashScreenActivity finishes on RESULT_CANCELED.
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
