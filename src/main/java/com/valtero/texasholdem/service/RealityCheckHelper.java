/*
 * Sends GET requests to three reality check endpoints under AppState.BASE_URL and returns each
 * parsed reply as a Bundle. Each public method passes its URL and a fresh RealityCheckHandler to
 * one shared HttpGetExecutor, which the constructor builds from QueryService's HttpClient and the
 * app's ContentResolver. Any exception is printed and replaced by an error Bundle, so callers get
 * a Bundle back instead of the exception.
 */
package com.valtero.texasholdem.service;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.handler.RealityCheckHandler;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.util.AppState;

import org.apache.http.client.HttpClient;

/**
 * Helper class that calls the reality check endpoints.
 */
public class RealityCheckHelper {
	private static final String CHECK_TIMER_ENDPOINT = AppState.BASE_URL + "/rest/api/realityCheck/checkTimer";
	private static final String CONTINUE_ENDPOINT = AppState.BASE_URL + "/rest/api/realityCheck/continue";
	private static final String STOP_ENDPOINT = AppState.BASE_URL + "/rest/api/realityCheck/stop";

	private HttpGetExecutor mHttpGetExecutor;

	/**
	 * appState must not be null, because its ContentResolver is read here.
	 */
	public RealityCheckHelper(AppState appState) {
		HttpClient httpClient = QueryService.getHttpClient();
		ContentResolver contentResolver = appState.getContentResolver();
		mHttpGetExecutor = new HttpGetExecutor(httpClient, contentResolver);
	}

	public Bundle checkTimer() {
		Bundle response = null;
		try {
			response = mHttpGetExecutor.executeWithHeaders(CHECK_TIMER_ENDPOINT, new RealityCheckHandler());
		} catch (Exception e) {
			e.printStackTrace();
			response = createErrorBundle();
		}
		return response;
	}

	public Bundle continueSession() {
		Bundle response = null;
		try {
			response = mHttpGetExecutor.executeWithHeaders(CONTINUE_ENDPOINT, new RealityCheckHandler());
		} catch (Exception e) {
			e.printStackTrace();
			response = createErrorBundle();
		}
		return response;
	}

	public Bundle stopSession() {
		Bundle response = null;
		try {
			response = mHttpGetExecutor.executeWithHeaders(STOP_ENDPOINT, new RealityCheckHandler());
		} catch (Exception e) {
			e.printStackTrace();
			response = createErrorBundle();
		}
		return response;
	}

	/**
	 * A caller reading the "realityCheckTimer" parcelable gets a RealityCheckTimer whose status is
	 * "ERROR" rather than a missing entry; this code sets no other field on it.
	 */
	private Bundle createErrorBundle() {
		Bundle errorBundle = new Bundle();
		RealityCheckTimer realityCheckTimer = new RealityCheckTimer();
		realityCheckTimer.setStatus("ERROR");
		errorBundle.putParcelable("realityCheckTimer", realityCheckTimer);
		return errorBundle;
	}
}
