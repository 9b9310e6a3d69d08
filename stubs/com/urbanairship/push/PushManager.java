// Stand-in for the Urban Airship push SDK's push manager: the push ID (APID) is the one its
// preferences hold.
package com.urbanairship.push;

public class PushManager {
	private static final PushManager sShared = new PushManager();
	private final PushPreferences mPreferences = new PushPreferences();

	public static PushManager shared() {
		return sShared;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}

	public String getAPID() {
		return mPreferences.getPushId();
	}
}
