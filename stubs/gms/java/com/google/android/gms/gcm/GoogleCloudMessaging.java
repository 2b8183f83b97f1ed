// Stand-in for Google Play services' GoogleCloudMessaging (not the real library): hands out a
// made-up registration id instead of registering with Google's push service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Returns a new random registration id on each call.
	 */
	public String register(String... senderIds) throws IOException {
		// Sender ids are ignored; the real call registers over the network.
		return "reg-" + UUID.randomUUID();
	}
}
