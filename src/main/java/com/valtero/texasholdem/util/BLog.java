/*
 * Wraps android.util.Log so each entry's tag is the simple name of the class passed in, for
 * example "AppState" for AppState.class.
 */
package com.valtero.texasholdem.util;

import android.util.Log;

/**
 * Logging under the simple name of the calling class.
 */
public class BLog {

	public static void i(Class<?> source, String message) {
		Log.i(source.getSimpleName(), message);
	}

	public static void w(Class<?> source, String message) {
		Log.w(source.getSimpleName(), message);
	}

	public static void e(Class<?> source, String message, Throwable error) {
		Log.e(source.getSimpleName(), message, error);
	}
}
