/*
 * Reads and writes boolean and int values in one private preferences file named config, opened
 * afresh on each call.
 */
package com.minolor.yhsh.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// commit() saves synchronously on the calling thread, so a read right after this sees the
		// new value.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
