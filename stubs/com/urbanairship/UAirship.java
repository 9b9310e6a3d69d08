// Stand-in for the Urban Airship push SDK's entry point: one shared instance, made on first use.
package com.urbanairship;

import com.urbanairship.analytics.Analytics;

public class UAirship {
	private static final UAirship sShared = new UAirship();
	private final Analytics mAnalytics = new Analytics();

	public static UAirship shared() {
		return sShared;
	}

	public Analytics getAnalytics() {
		return mAnalytics;
	}
}
