// Stand-in for the Urban Airship push SDK's push preferences: the push ID is a random one kept in
// memory for the life of the process.
package com.urbanairship.push;

import java.util.UUID;

public class PushPreferences {
	private final String mPushId = UUID.randomUUID().toString();

	public String getPushId() {
		return mPushId;
	}
}
