package com.elrolin.lenie.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elrolin.lenie.MainApplication;
import com.elrolin.lenie.lib.utils.CommonUtils;

import java.io.IOException;

/**
 * Keeps one GCM registration id in the app's SharedPreferences and renews it on an app version
 * change or after seven days.
 */
public class GCMRegistrationHelper {

	private static final String LOG_TAG = GCMRegistrationHelper.class.getSimpleName();
	
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * These three keys are always written together by setRegistrationId and read back by
	 * initAndRegisterGCM.
	 */
	private static final String PROPERTY_REGISTRATION_ID = "registrationId";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_REGISTRATION_TIME = "registrationTime";
	
	// Milliseconds 
	private static final long GCM_REGISTRATION_EXPIRY_TIME_MS = 1000l * 60l * 60l * 24l * 7l; // 7 days
	
	private Context context;
	
	private GoogleCloudMessaging gcm;
	
	public GCMRegistrationHelper(Context context) {
		this.context = context;
		gcm = GoogleCloudMessaging.getInstance(context);
	}
	
	/**
	 * Callback for registration results.
	 */
	public static abstract class Callback {
		
		/** Called when new registration ID created */
		public abstract void newRegistrationId(String registrationId);

		/** Called when stored registration ID is used */
		public abstract void storedRegistrationId(String registrationId);
		
		/** Called when registration ID updated (e.g. app version changed) */
		public abstract void updatedRegistrationId(String oldRegistrationId, 
				String newRegistrationId);

	}
	
	/**
	 * The checks run in order: no stored id means a new registration, a version change or expiry
	 * means an update, otherwise the stored id is used. Only the stored-id callback runs
	 * synchronously on the caller's thread. The others run later on an AsyncTask worker thread.
	 * The returned instance is usable right away, but the id may not be ready yet.
	 */
	public GoogleCloudMessaging initAndRegisterGCM(final Callback callback) {
		
		// Must use the same preferences file name as setRegistrationId, or the stored id is never
		// found.
		SharedPreferences prefs = context.getSharedPreferences(MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
		final String regId = prefs.getString(PROPERTY_REGISTRATION_ID, null);
		
		if (regId == null) {
			Log.v(LOG_TAG, "No stored registration found");
			// Could take time, do in background
			registerNewBackground(callback);
			return gcm;
		}
		// A missing version reads as Integer.MIN_VALUE, so it counts as a change unless
		// getAppVersion returns that same value.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = CommonUtils.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.v(LOG_TAG, "App version changed");
			// Could take time, do in background
			registerUpdateBackground(regId, callback);
			return gcm;
		}
		
		// Check registration expiration
		long registrationTime = prefs.getLong(PROPERTY_REGISTRATION_TIME, -1);
		if (System.currentTimeMillis() > registrationTime + GCM_REGISTRATION_EXPIRY_TIME_MS) {
			Log.v(LOG_TAG, "App registration expired");
			// Could take time, do in background
			registerUpdateBackground(regId, callback);
			return gcm;
		}
		
		callback.storedRegistrationId(regId);
		return gcm;
	}
	
	/**
	 * Registers GCM registration ID. 
	 * Registers GCM registration ID in background thread and stores it to Android SharedPreferences.
	 * 
	 * @param callback
	 */
	private void registerNewBackground(final Callback callback) {
		// Could take time, do in background
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Blocking network call, which is why it runs in doInBackground.
					String regId = gcm.register(GCM_SENDER_ID);
					// Store registration ID
					setRegistrationId(regId);
					// Callback 
					callback.newRegistrationId(regId);
				} catch (IOException ex) {
					Log.i(LOG_TAG, "Error:" + ex.getMessage(), ex);
					// A failure is reported as a null id and nothing is stored, so the next call
					// retries.
					callback.newRegistrationId(null);
				}
				return null;
			};
		}.execute(null, null, null);
	}
	
	/**
	 * Registers GCM registration ID to replace an old one
	 * Registers new GCM registration ID in background thread and stores it to Android SharedPreferences. 
	 * 
	 * @param oldRegistrationId
	 * @param callback
	 */
	private void registerUpdateBackground(final String oldRegistrationId, final Callback callback) {
		// Could take time, do in background
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					String regId = gcm.register(GCM_SENDER_ID);
					// Store registration ID
					setRegistrationId(regId);
					// Callback 
					callback.updatedRegistrationId(oldRegistrationId, regId);
				} catch (IOException ex) {
					Log.i(LOG_TAG, "Error :" + ex.getMessage(), ex);
					// On failure the old id is passed along with a null new id. The old stored
					// values stay in place.
					callback.updatedRegistrationId(oldRegistrationId, null);
				}
				return null;
			}
		}.execute(null, null, null);
	}
	
    /**
     * Stores regId in Shared Preferences
     * 
     * Associates registration ID and registration time with app version in Shared Preferences
     * @param regId
     */
    private void setRegistrationId(String regId) {
        // Id, app version and time are written in one commit, so the stored id always matches the
        // version and time checked later. commit() blocks, which is acceptable on this worker
        // thread.
        final SharedPreferences prefs = context.getSharedPreferences(MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REGISTRATION_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, CommonUtils.getAppVersion(context));
        editor.putLong(PROPERTY_REGISTRATION_TIME, System.currentTimeMillis());
        editor.commit();
        
        Log.v(LOG_TAG, "Saving registration ID in Shared Preferences: " + regId);
    }
    
}
