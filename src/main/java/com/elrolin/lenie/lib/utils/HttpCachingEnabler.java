/*
 * Installs a response cache of cacheSize bytes in the app cache's http subfolder, choosing the
 * platform class or the backport by SDK level. It must run before the requests it should serve.
 */
package com.elrolin.lenie.lib.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Installs the HTTP response cache that URLConnection requests (the covers) go through: the
 * platform one from JELLY_BEAN on, the integralblue backport below, as WebImageView reads them.
 */
public class HttpCachingEnabler {

	private static final String LOG_TAG = HttpCachingEnabler.class.getSimpleName();

	public static void enableHttpCaching(Context context, long cacheSize) {
		// Both branches use this one directory under getCacheDir, which the system may clear when
		// storage runs low.
		File cacheDir = new File(context.getCacheDir(), "http");
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				android.net.http.HttpResponseCache.install(cacheDir, cacheSize);
			} else {
				com.integralblue.httpresponsecache.HttpResponseCache.install(cacheDir, cacheSize);
			}
		} catch (IOException e) {
			// Without a cache every request goes to the network.
			Log.w(LOG_TAG, "HTTP response cache not installed", e);
		}
	}

}
