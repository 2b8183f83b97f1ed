/*
 * Stateless static helpers that share nothing but MS_PER_DAY and the private startOfDay, both used
 * only by daysDifference. Every call depends only on its arguments and the platform, so callers
 * may use them in any order and from any class.
 */
package com.elrolin.lenie.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Small static helpers shared across the app.
 */
public class CommonUtils {

	/**
	 * 86,400,000 ms, computed in int arithmetic; it fits because it is below Integer.MAX_VALUE.
	 */
	private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits, so any key becomes a valid file name.
	 */
	public static String toMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// Sign 1 keeps the value positive when the first byte is 0x80 or above, and %032x
			// restores leading zeros, so a digest starting 0x0f still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The versionCode of this app's package.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public static boolean nullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Calendar days from today to the given date, ignoring the time of day: 0 for today, 1 for
	 * tomorrow, -1 for yesterday.
	 */
	public static int daysDifference(Date date) {
		// Example: a date tomorrow at 08:00 with now at 22:00 today gives midnights 86,400,000 ms
		// apart, so 1; across a spring-forward night the gap is 82,800,000 ms, 0.958, which still
		// rounds to 1.
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		// Rounding absorbs the hour a daylight saving change adds or takes between two midnights.
		return (int) Math.round((double) (startOfDay(day) - startOfDay(Calendar.getInstance())) / MS_PER_DAY);
	}

	/**
	 * Changes the calendar in place to local midnight, which is why each caller passes its own
	 * throwaway instance.
	 */
	private static long startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * A new map from each value to its key. When values repeat, one of their keys wins.
	 */
	public static <K, V> Map<V, K> reverse(Map<K, V> map) {
		Map<V, K> reversed = new HashMap<V, K>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			// A repeated value keeps whichever key comes last in the source map's iteration order.
			reversed.put(entry.getValue(), entry.getKey());
		}
		return reversed;
	}

	/**
	 * Average colour of the bitmap, alpha included, taken over a grid of about samples x samples
	 * evenly spread pixels (every pixel when the bitmap is smaller than that).
	 */
	public static int averageARGB(Bitmap bitmap, int samples) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: a 100x50 bitmap with samples 10 gives steps 10 and 5, reading columns 5..95 and
		// rows 2..47, 100 pixels; a 25-wide bitmap gives step 2 and 12 columns, hence "about".
		int stepX = Math.max(1, width / samples);
		int stepY = Math.max(1, height / samples);
		long a = 0, r = 0, g = 0, b = 0, n = 0;
		for (int y = stepY / 2; y < height; y += stepY) {
			for (int x = stepX / 2; x < width; x += stepX) {
				int pixel = bitmap.getPixel(x, y);
				a += Color.alpha(pixel);
				r += Color.red(pixel);
				g += Color.green(pixel);
				b += Color.blue(pixel);
				n++;
			}
		}
		// Each channel mean is truncated; samples must be positive and the grid non-empty, or a
		// divisor is zero.
		return Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
	}

}
