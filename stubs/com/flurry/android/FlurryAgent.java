// Stand-in for the Flurry analytics SDK: sessions and events are accepted and dropped (no network).
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	public static void setVersionName(String versionName) {
	}

	/**
	 * apiKey goes unused; Flurry starts sessions under it.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
