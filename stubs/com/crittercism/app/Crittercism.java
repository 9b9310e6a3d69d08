// Stand-in for the Crittercism crash-report SDK: init does nothing; no reports are sent.
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
	/**
	 * appId goes unused; Crittercism reports crashes under it.
	 */
	public static void init(Context context, String appId) {
	}
}
