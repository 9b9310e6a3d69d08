/*
 * Decodes response bytes from the mobile communication service and checks them for, or pulls out,
 * the store-pin-hash and delete-pin-hash replies. Every method parses the bytes again against one
 * shared extension registry. When parsing fails, the check methods return false and the parse
 * methods return null.
 */
package com.valtero.texasholdem.diffusion;

import android.util.Log;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;

public class McsEventObjectFactory {

	/**
	 * This has to hold the authentication service's extensions, or parseFrom keeps them as unknown
	 * fields and hasExtension reports false.
	 */
	private static final ExtensionRegistry REGISTRY;
	private static final String LOG_TAG = "McsObjectFactory";

	static {
		REGISTRY = ExtensionRegistry.newInstance();
		AuthentificationService.registerAllExtensions(REGISTRY);
	}

	public static boolean isStorePinHashResponse(byte[] message) {
		boolean result = false;
		MobileComService.MCSResponseMessage mcsresponse;

		try {
			mcsresponse = MobileComService.MCSResponseMessage.parseFrom(message, REGISTRY);
			result = mcsresponse.hasExtension(AuthentificationService.storePinHashResponse);
		} catch (InvalidProtocolBufferException e) {
			Log.e(LOG_TAG, "Invalid protobuf: ", e);
		}

		return result;
	}

	public static boolean isDeletePinHasResponse(byte[] message) {
		boolean result = false;
		MobileComService.MCSResponseMessage mcsresponse;

		try {
			mcsresponse = MobileComService.MCSResponseMessage.parseFrom(message, REGISTRY);
			result = mcsresponse.hasExtension(AuthentificationService.deletePinHashResponse);
		} catch (InvalidProtocolBufferException e) {
			Log.e(LOG_TAG, "Invalid protobuf: ", e);
		}

		return result;
	}

	public static AuthentificationService.StorePinHashResponse parseStorePinHashResponse(byte[] message) {
		MobileComService.MCSResponseMessage mcsResponse;

		try {
			mcsResponse = MobileComService.MCSResponseMessage.parseFrom(message, REGISTRY);
			// For an absent message extension, protobuf returns the default instance rather than
			// null. Only isStorePinHashResponse tells an empty reply from a missing one.
			AuthentificationService.StorePinHashResponse storeResponse = mcsResponse.getExtension(AuthentificationService.storePinHashResponse);
			if ( null != storeResponse ) {
				return storeResponse;
			}
		} catch (InvalidProtocolBufferException e) {
			Log.e(LOG_TAG, "Invalid protobuf: ", e);
		}

		return null;
	}

	public static AuthentificationService.DeletePinHashResponse parseDeletePinHashResponse(byte[] message) {
		MobileComService.MCSResponseMessage mcsResponse;

		try {
			mcsResponse = MobileComService.MCSResponseMessage.parseFrom(message, REGISTRY);
			// As with the store reply, a missing extension yields the default instance, so
			// isDeletePinHasResponse is the way to detect it.
			AuthentificationService.DeletePinHashResponse deleteResponse = mcsResponse.getExtension(AuthentificationService.deletePinHashResponse);
			if ( null != deleteResponse ) {
				return deleteResponse;
			}
		} catch (InvalidProtocolBufferException e) {
			Log.e(LOG_TAG, "Invalid protobuf: ", e);
		}

		return null;
	}

}
