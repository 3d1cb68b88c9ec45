/*
 * Reads and writes string values in one private SharedPreferences file. The file's name is the
 * lowercase MD5 hex of a fixed string, so every caller shares that store.
 */
package com.aldazo.speechsynthesizer.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 此类为sharepreference工具类
 *
 */
final class PreferenceStore {

	/**
	 * Computed once at class load, so every access uses the same file name.
	 */
	private static final String prefsName = MD5Util.toMd5("bdttssetting".getBytes(), false);

	public static String getPreference(Context cxt, String key,
			String defaultValue) {

		// Mode 0 is Context.MODE_PRIVATE, which keeps the file readable only by this app.
		SharedPreferences prefs = cxt.getSharedPreferences(prefsName, 0);
		return prefs.getString(key, defaultValue);

	}

	public static void savePreference(Context cxt, String key, String value) {
		SharedPreferences prefs = cxt.getSharedPreferences(prefsName, 0);
		// commit writes synchronously before returning, so a following getPreference sees the
		// value.
		prefs.edit().putString(key, value).commit();
	}
}
