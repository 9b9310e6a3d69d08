// Stand-in for the back end's two services behind the push server's service topics: MCS, the mobile
// client service, answers ui/PinSetupActivity's store-PIN-hash request (diffusion/
// AuthentificationService) by checking the password against the session's account on the sign-on
// (Sso.java) and handing the PIN hash to its PIN login; PNS, the push notification service, keeps the
// marketing-notification choice that push/RegisterForNotification sends for each registration.
// new PushServices(backend.sso).addTo(pushServer) adds both service topics to a push stand-in.
package server.backend;

import com.valtero.texasholdem.diffusion.AuthentificationService;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsAuthenticationStatus;
import com.valtero.texasholdem.diffusion.AuthentificationService.StorePinHashRequest;
import com.valtero.texasholdem.diffusion.MobileComService.MCSRequestMessage;
import com.valtero.texasholdem.diffusion.MobileComService.MCSResponseMessage;
import com.valtero.texasholdem.diffusion.MobileComService.MCSStatus;
import com.valtero.texasholdem.diffusion.MobileComService.MCSVersion;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.push.PushServer;
import server.push.PushServer.Reply;
import server.push.PushServer.Request;
import server.push.PushServer.ServiceError;

/**
 * Each request is handled right away and its reply returned. MCS bodies are parsed with the
 * extension registry filled in the constructor, and only the store-PIN-hash extension is served.
 * An unknown session or a wrong password still gives a successful MCS response, with the
 * authentication status INVALID_PASSWORD; only a valid session and password set the PIN. PNS
 * bodies are split on & and then on the first =, and a missing id or a choice other than true or
 * false raises ServiceError "INV".
 */
public class PushServices {
	/** Each registration id's latest marketing-notification choice. */
	public final Map<String, Boolean> registrations = new ConcurrentHashMap<String, Boolean>();
	private final ExtensionRegistry mRegistry = ExtensionRegistry.newInstance();
	private final Sso mSso;

	public PushServices(Sso sso) {
		mSso = sso;
		AuthentificationService.registerAllExtensions(mRegistry);
	}

	/** Adds the service topics MCS (requests of type MCSRequest) and PNS (PNSRequest). */
	public PushServer addTo(PushServer push) {
		push.addServiceTopic("MCS", "MCSRequest", this::mcs);
		push.addServiceTopic("PNS", "PNSRequest", this::pns);
		return push;
	}

	private Reply mcs(Request request) throws ServiceError {
		MCSRequestMessage message;
		try {
			message = MCSRequestMessage.parseFrom(request.data(), mRegistry);
		} catch (InvalidProtocolBufferException e) {
			throw new ServiceError("INV", e.getMessage());
		}
		if (!message.hasExtension(AuthentificationService.storePinHashRequest)) {
			throw new ServiceError("INV", "not supported: " + message.getType());
		}
		StorePinHashRequest store = message.getExtension(AuthentificationService.storePinHashRequest);
		String user = mSso.sessionUser(store.getSessionToken().getSessionToken());
		AsAuthenticationStatus status = AsAuthenticationStatus.INVALID_PASSWORD;
		if (user != null && mSso.isPassword(user, store.getPassword())) {
			mSso.setPin(user, store.getUdi().getUdi(), store.getPinHash().getPinHash());
			status = AsAuthenticationStatus.OK;
		}
		AuthentificationService.StorePinHashResponse response = AuthentificationService.StorePinHashResponse.newBuilder()
				.setResponseStatus(AuthentificationService.AsResponseStatus.RESPONSE_OK)
				.setAuthenticationDetails(AuthentificationService.AsAuthenticationDetails.newBuilder().setAuthenticationStatus(status))
				.build();
		return new Reply(request.type(), MCSResponseMessage.newBuilder()
				.setStatus(MCSStatus.SUCCESS)
				.setType(message.getType())
				.setVersion(MCSVersion.newBuilder().setMajor("1").setMinor("0"))
				.setRequestId(message.getRequestId())
				.setExtension(AuthentificationService.storePinHashResponse, response)
				.build().toByteArray());
	}

	/** Takes "appId=N&registrationId=ID&marketingNotifications=true|false" and answers "OK". */
	private Reply pns(Request request) throws ServiceError {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(request.data(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			form.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
		}
		String id = form.get("registrationId"), choice = form.get("marketingNotifications");
		if (id == null || !("true".equals(choice) || "false".equals(choice))) {
			throw new ServiceError("INV", "registrationId and marketingNotifications=true|false expected");
		}
		registrations.put(id, Boolean.valueOf(choice));
		return new Reply(request.type(), "OK".getBytes(StandardCharsets.UTF_8));
	}
}
