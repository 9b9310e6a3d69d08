/*
 * Round-trips the PIN-hash messages through their protobuf bytes. Each request is built by
 * McsRequestMessageFactory, serialised, and parsed back with an ExtensionRegistry so that its
 * service extension can be read. Each response is built with the generated builders, serialised,
 * and given to McsEventObjectFactory to classify and parse. The tests check both the field mapping
 * and the fact that the store and delete responses are told apart only by which extension they
 * carry.
 */
package com.valtero.texasholdem.diffusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ExtensionRegistry;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsAuthenticationStatus;
import com.valtero.texasholdem.diffusion.AuthentificationService.AsResponseStatus;
import com.valtero.texasholdem.diffusion.AuthentificationService.StorePinHashRequest;
import com.valtero.texasholdem.diffusion.AuthentificationService.StorePinHashResponse;
import com.valtero.texasholdem.diffusion.MobileComService.MCSRequestMessage;
import com.valtero.texasholdem.diffusion.MobileComService.MCSResponseMessage;
import com.valtero.texasholdem.diffusion.MobileComService.MCSStatus;
import com.valtero.texasholdem.diffusion.MobileComService.MCSVersion;
import com.valtero.texasholdem.diffusion.MobileComService.OperationType;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store-PIN-hash request and response through McsRequestMessageFactory and McsEventObjectFactory. */
@RunWith(RobolectricTestRunner.class)
public class McsMessagesTest {

	/**
	 * Shared base for every response: SUCCESS status and version "1"."0". Each test adds only a
	 * request id and one extension, so the extension alone decides how McsEventObjectFactory
	 * classifies the bytes.
	 */
	private static MCSResponseMessage.Builder response() {
		return MCSResponseMessage.newBuilder().setStatus(MCSStatus.SUCCESS).setVersion(MCSVersion.newBuilder().setMajor("1").setMinor("0"));
	}

	@Test
	public void theStorePinHashRequestCarriesItsFieldsAndItsResponseIsReadBack() throws Exception {
		byte[] sent = McsRequestMessageFactory.createStorePinHashRequest("hash", "texasholdem-android", "texasholdem", "udi-1",
				"secret1", "ssoid-1", 42, "android").toByteArray();
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		AuthentificationService.registerAllExtensions(registry);
		MCSRequestMessage request = MCSRequestMessage.parseFrom(sent, registry);
		assertEquals(OperationType.STOREPINHASH, request.getType());
		assertEquals("42", request.getRequestId());
		StorePinHashRequest store = request.getExtension(AuthentificationService.storePinHashRequest);
		assertEquals("hash", store.getPinHash().getPinHash());
		assertEquals("udi-1", store.getUdi().getUdi());
		assertEquals("secret1", store.getPassword());
		assertEquals("ssoid-1", store.getSessionToken().getSessionToken());

		// Echoes the parsed request's id. It pairs RESPONSE_OK with an INVALID_PASSWORD
		// authentication status to show that the two statuses are read back independently, not
		// merged into one.
		byte[] answer = response().setRequestId(request.getRequestId()).setExtension(AuthentificationService.storePinHashResponse,
				StorePinHashResponse.newBuilder().setResponseStatus(AsResponseStatus.RESPONSE_OK).setAuthenticationDetails(
						AuthentificationService.AsAuthenticationDetails.newBuilder().setAuthenticationStatus(AsAuthenticationStatus.INVALID_PASSWORD)).build())
				.build().toByteArray();
		assertTrue(McsEventObjectFactory.isStorePinHashResponse(answer));
		// A store response must not also count as a delete response. Both checks read the same
		// bytes, so each one looks for its own extension.
		assertFalse(McsEventObjectFactory.isDeletePinHasResponse(answer));
		StorePinHashResponse read = McsEventObjectFactory.parseStorePinHashResponse(answer);
		assertEquals(AsResponseStatus.RESPONSE_OK, read.getResponseStatus());
		assertEquals(AsAuthenticationStatus.INVALID_PASSWORD, read.getAuthenticationDetails().getAuthenticationStatus());
	}

	@Test
	public void aDeleteResponseOrBytesThatAreNoMcsResponseAreNoStorePinHashResponse() {
		// This delete response carries no request id. Classification still works, so it does not
		// depend on the id.
		byte[] delete = response().setExtension(AuthentificationService.deletePinHashResponse,
				AuthentificationService.DeletePinHashResponse.newBuilder().setResponseStatus(AsResponseStatus.RESPONSE_OK).build())
				.build().toByteArray();
		assertFalse(McsEventObjectFactory.isStorePinHashResponse(delete));
		assertTrue(McsEventObjectFactory.isDeletePinHasResponse(delete));
		// These bytes are no MCSResponseMessage at all. Both the check and the parse report that
		// quietly, with false and null, and throw nothing.
		byte[] text = "OK".getBytes(StandardCharsets.UTF_8);
		assertFalse(McsEventObjectFactory.isStorePinHashResponse(text));
		assertNull(McsEventObjectFactory.parseStorePinHashResponse(text));
	}

	@Test
	public void theDeletePinHashRequestCarriesTheCallersFields() throws Exception {
		// Here the request number is 7 and the product entity name is "product-1". The name comes
		// back wrapped in its own message (getProductEntityName().getName()), as do the udi and
		// the session token.
		byte[] sent = McsRequestMessageFactory.createDeletePinHashRequest("app-1", "product-1", "udi-1", "ssoid-1", 7, "android").toByteArray();
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		AuthentificationService.registerAllExtensions(registry);
		MCSRequestMessage request = MCSRequestMessage.parseFrom(sent, registry);
		assertEquals(OperationType.DELETEPINHASH, request.getType());
		AuthentificationService.DeletePinHashRequest delete = request.getExtension(AuthentificationService.deletePinHashRequest);
		assertEquals("app-1", delete.getApplicationId());
		assertEquals("product-1", delete.getProductEntityName().getName());
		assertEquals("udi-1", delete.getUdi().getUdi());
		assertEquals("ssoid-1", delete.getSessionToken().getSessionToken());
	}
}
