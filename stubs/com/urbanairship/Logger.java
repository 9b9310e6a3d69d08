// Stand-in for the Urban Airship push SDK's logger: writes to the Android log.
package com.urbanairship;

import android.util.Log;

public class Logger {
	public static void info(String message) {
		Log.i("UrbanAirship", message);
	}
}
