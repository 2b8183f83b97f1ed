package com.elrolin.lenie.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * 
 * <p/>
 * Using Android's cache directory to store items based on the assumption that
 * the Android <a href=
 * "https://developer.android.com/training/basics/data-storage/files.html#WriteMoreInternal"
 * > docs</a> say this: "You should always be mindful of the memory you are
 * using and keep careful watch for how much you are storing. In general, you
 * should avoid using more than 1MB of space with cached files."
 * 
 *
 */
public class CacheStringsManager {
	
	private static final String LOG_TAG = CacheStringsManager.class.getSimpleName();
	
	/**
	 * Store a String in the cache if {@link #isValidForCaching(String)} returns
	 * <code>true</code>. The method makes a MD5 hash out of the key to name the
	 * cache file. If the storing in the cache fails, {@link IOException} will
	 * be thrown and caught within the method.
	 * 
	 * @param key
	 *            the base string for constructing the file name
	 * @param value
	 *            the string to be cached
	 * @param context
	 *            the context
	 * @return <code>true</code> if the file was successfully stored in the
	 *         cache, otherwise <code>false</code>.
	 */
	public boolean storeStringInCache(String key, String value, Context context) {
		boolean retval = false;
		if (!isValidForCaching(value)) {
			Log.w(LOG_TAG, "Method isValidForCaching() decided NOT to store "
					+ "this value.");
		} else {
			// The key is hashed so any string, including one with slashes, becomes a fixed-length
			// file name. Equal keys overwrite the same file.
			String md5Key = CommonUtils.toMD5(key);
			
			File cacheDirFile = context.getCacheDir();
			File cacheFile = new File(cacheDirFile, md5Key);
			try {

				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
					// Encoded with the platform default charset. getStringFromCache decodes with the
					// same default, so the text round-trips.
					fos.write(value.getBytes());
				} finally {
					fos.close();
				}
				// Writing resets the file's modification time, which is the clock used for expiry.
				retval = true;
			} catch (IOException e) {
				Log.e(LOG_TAG, "Data could not be stored in cache for MD5 key: "
						+ md5Key, e);
			}
		}

		return retval;
		
	}
	
	/**
	 * Method for checking whether a value may be cached. Override this if
	 * specific cases in hand cannot be cached, such as authentication tokens.
	 * This method is protected in order to limit it to the caller classes and
	 * the sub classes.
	 * 
	 * @param value
	 *            the string to be cached
	 * @return <code>true</code> if checks are ok, otherwise <code>false</code>
	 *         and the given String is not be stored in the cache
	 */
	protected boolean isValidForCaching(String value) {
		return true;
	}
	
	/**
	 * MethodName: getStringFromCacheIfNotExpired
	 * 
	 * @param context
	 *            Android context is needed for the <code>getCacheDir</code>
	 *            call.
	 * @param key
	 *            needed for constructing the cached file name
	 * @param msToExpiration
	 *            time in milliseconds for expiration
	 * 
	 * @return the cached content, or <code>null</code> if it is missing or
	 *         expired
	 */
	public static String getStringFromCacheIfNotExpired(String key, long msToExpiration, Context context) {
		// A missing file counts as expired, so both cases return null. If the file vanishes
		// between the check and the read, getStringFromCache also returns null.
		if (isCacheFileOlderThanMs(key, msToExpiration, context)) {
			return null;
		} else {
			return getStringFromCache(key, context);
		}
	}
	
	/**
	 * 
	 * MethodName: getStringFromCache
	 * 
	 * @param key
	 *            needed for constructing the cached file name
	 * @param context
	 *            Android context is needed for the <code>getCacheDir</code>
	 *            call.
	 * @return the content from the cache based on md5 hash as a String, or
	 *         <code>null</code> if the data was not found.
	 */
	public static String getStringFromCache(String key, Context context) {
		String content = null;
		String md5Key = CommonUtils.toMD5(key);
		try {
			
			/*
			 * "You should always be mindful of the memory you are using and
			 * keep careful watch for how much you are storing. In general, you
			 * should avoid using more than 1MB of space with cached files."
			 * https://developer.android.com/training/basics/data-storage/files.
			 * html#WriteMoreInternal
			 */

			File cacheDirFile = context.getCacheDir();
			File cacheFile = new File(cacheDirFile, md5Key);
			FileInputStream fis = new FileInputStream(cacheFile);
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer;
			int charsRead;
			try {
				// For a local file, available() gives the remaining byte count. That is at least the
				// number of decoded chars, so one buffer holds the whole content.
				inputBuffer = new char[fis.available()];
				// Multi-byte characters decode into fewer chars than bytes
				charsRead = isr.read(inputBuffer);
			} finally {
				isr.close();
				fis.close();
			}
			// read returns -1 for an empty file. Clamping to 0 gives an empty string instead of an
			// exception.
			content = new String(inputBuffer, 0, Math.max(charsRead, 0));
		} catch (IOException e) {
			Log.e(LOG_TAG, "Problem reading data from cache for MD5 key: "
					+ md5Key + ". Returning null.");
		}
		return content;
	}

	/**
	 * Deletes an entry from the cache.
	 * 
	 * @param context
	 *            the context
	 * @param key
	 *            the key associated to the resource that will be deleted
	 * @return <code>true</code> if deletion was successful
	 */
	public static boolean deleteCacheFile(String key, Context context) {
		boolean retval = false;
		String md5Key = CommonUtils.toMD5(key);
		File cacheDirFile = context.getCacheDir();
		File cacheFile = new File(cacheDirFile, md5Key);
		// Returns false when no file exists for the key.
		retval = cacheFile.delete();
		return retval;
	}

	/**
	 * Returns the last modification date of the cached file.
	 * 
	 * @param key
	 *            the key associated with the resource
	 * @param context
	 *            the context for calculating the file name for the cached file
	 * @return the last modification date, or <code>null</code> if the cached
	 *         file does not exist
	 */
	public static Date getCachedDate(String key, Context context) {
		Date date = null;
		String md5Key = CommonUtils.toMD5(key);
		File cacheDirFile = context.getCacheDir();
		File cacheFile = new File(cacheDirFile, md5Key);
		if (!cacheFile.exists()) {
			Log.d(LOG_TAG, "getCachedDate file not found");
			date = null;
		} else {
			date = new Date(cacheFile.lastModified());
		}
		return date;
	}
	
	/**
	 * Checks if the cached file is missing or was modified more than
	 * <code>msToExpiration</code> milliseconds ago.
	 */
	private static boolean isCacheFileOlderThanMs(String key, long msToExpiration, Context context) {
		boolean retval = true;
		String md5Key = CommonUtils.toMD5(key);
		
		File cacheDirFile = context.getCacheDir();
		File cacheFile = new File(cacheDirFile, md5Key);
		if (!cacheFile.exists()) {
			retval = true;
		} else {
			long msOld = System.currentTimeMillis() - cacheFile.lastModified();
			Log.d(LOG_TAG, "Cache file [" + md5Key + "], msOld [" + msOld +
					"] > msToExpiration [" + msToExpiration + "] = " +
					(msOld > msToExpiration));
			// The comparison is strict, so a file exactly msToExpiration old still counts as
			// fresh. For example, a file 5,000 ms old with a limit of 3,600,000 is kept.
			retval = msOld > msToExpiration;
		}
		return retval;
	}

}
