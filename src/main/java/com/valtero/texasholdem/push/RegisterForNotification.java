/*
 * Builds a query-style request from the app id, the registration id and the new choice. It sends
 * the request as UTF-8 bytes over the given DiffusionConnector, then records the choice in the
 * user preferences.
 */
package com.valtero.texasholdem.push;

import com.valtero.texasholdem.diffusion.DiffusionConnector;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.Utils;

import java.nio.charset.Charset;

/**
 * Sends the user's push-notification choice for this device to the push notification service
 * (PNS) through its service topic.
 */
public class RegisterForNotification {

	private final DiffusionConnector mConnector;
	private final int mAppId;
	private final String mRegistrationId;

	public RegisterForNotification(DiffusionConnector connector, int appId, String registrationId) {
		mConnector = connector;
		mAppId = appId;
		mRegistrationId = registrationId;
	}

	/**
	 * Sends "appId=N&registrationId=ID&marketingNotifications=true|false" and keeps the choice in
	 * the user's settings.
	 */
	public void updateMarketingNotifications(boolean enabled) {
		String request = Utils.addRequestParameters(
				new String[] { "appId", "registrationId", "marketingNotifications" },
				new String[] { String.valueOf(mAppId), mRegistrationId, String.valueOf(enabled) });
		// The preference is updated only after sendMessage returns, so an exception from
		// sendMessage leaves the stored choice unchanged.
		mConnector.sendMessage(request.getBytes(Charset.forName("UTF-8")));
		AppState.sAppState.getUserPrefs().setPushEnabled(enabled);
	}
}
