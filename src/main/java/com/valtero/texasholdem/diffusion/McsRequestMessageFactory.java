/*
 * Builds protocol-buffer request envelopes for storing or deleting a PIN hash. In each case the
 * specific request is attached as an extension of MCSRequestMessage, and the envelope's operation
 * type names the same action. The numeric request id becomes its decimal string, so 42 is sent as
 * "42".
 */
package com.valtero.texasholdem.diffusion;

import com.valtero.texasholdem.diffusion.AuthentificationService.AsPinHash;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsProductEntityName;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsSessionToken;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsUniqueDeviceIdentifier;
import com.valtero.texasholdem.diffusion.AuthentificationService.DeletePinHashRequest;
import com.valtero.texasholdem.diffusion.AuthentificationService.StorePinHashRequest;
import com.valtero.texasholdem.diffusion.MobileComService.MCSRequestMessage;
import com.valtero.texasholdem.diffusion.MobileComService.OperationType;

public class McsRequestMessageFactory {

	/**
	 * Wraps the pin hash, product name, device identifier and session token in their own small
	 * messages. The application id and password are set directly. Protobuf builders throw
	 * NullPointerException on a null string, so every argument must be non-null.
	 */
	public static final MCSRequestMessage createStorePinHashRequest (
			String pinHash,
			String appId,
			String product,
			String udi,
			String password,
			String sessionToken,
			int requestId,
			String userAgent) {
		MCSRequestMessage mcsRequest;
		StorePinHashRequest storePinHashRequest =
			StorePinHashRequest.newBuilder()
		                .setPinHash(AsPinHash.newBuilder().setPinHash(pinHash).build())
		                .setApplicationId(appId)
		                .setProductEntityName(AsProductEntityName.newBuilder().setName(product).build())
		                .setUdi(AsUniqueDeviceIdentifier.newBuilder().setUdi(udi).build())
		                .setPassword(password)
		                .setSessionToken(AsSessionToken.newBuilder().setSessionToken(sessionToken).build())
		                .build();
		// The STOREPINHASH type and the storePinHashRequest extension go together in one envelope.
		mcsRequest = MCSRequestMessage.newBuilder()
	                .setType(OperationType.STOREPINHASH)
	                .setExtension(AuthentificationService.storePinHashRequest, storePinHashRequest)
	                .setRequestId(Integer.toString(requestId))
	                .setUserAgent(userAgent)
	                .build();
		return mcsRequest;
	}

	/**
	 * Takes the same identifying fields as the store request but no pin hash or password. Each
	 * string argument must also be non-null here.
	 */
	public static final MCSRequestMessage createDeletePinHashRequest (
			String appId,
			String product,
			String udi,
			String sessionToken,
			int requestId,
			String userAgent)  {
		MCSRequestMessage mcsRequest;
		DeletePinHashRequest deletePinHashRequest =
			DeletePinHashRequest.newBuilder()
				.setApplicationId(appId)
				.setProductEntityName(AsProductEntityName.newBuilder().setName(product).build())
				.setUdi(AsUniqueDeviceIdentifier.newBuilder().setUdi(udi).build())
				.setSessionToken(AsSessionToken.newBuilder().setSessionToken(sessionToken).build())
				.build();
		// The DELETEPINHASH type is paired with the deletePinHashRequest extension. The request id
		// and user agent are set exactly as in the store request.
		mcsRequest = MCSRequestMessage.newBuilder()
                .setType(OperationType.DELETEPINHASH)
                .setExtension(AuthentificationService.deletePinHashRequest, deletePinHashRequest)
                .setRequestId(Integer.toString(requestId))
                .setUserAgent(userAgent)
                .build();
		return mcsRequest;
	}

}
