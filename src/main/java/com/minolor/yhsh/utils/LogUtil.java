/*
 * Sends error-level log messages under one fixed tag.
 */
package com.minolor.yhsh.utils;

import android.util.Log;

public class LogUtil {

	public static void e(String msg) {
		Log.e("yhsh", msg);
	}
}
