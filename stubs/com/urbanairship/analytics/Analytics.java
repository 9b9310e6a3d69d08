// Stand-in for the Urban Airship push SDK's analytics: activity starts and stops are not reported.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
	public void activityStarted(Activity activity) {
	}

	public void activityStopped(Activity activity) {
	}
}
