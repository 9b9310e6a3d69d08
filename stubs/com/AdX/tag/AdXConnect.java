// Stand-in for the AdX ad-tracking SDK: events are dropped (no network); the device ID is a
// random one kept for the life of the process.
package com.AdX.tag;

import android.content.Context;

import java.util.UUID;

public final class AdXConnect {
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	public static String getAdXDeviceID(Context context) {
		return DEVICE_ID;
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
	}
}
