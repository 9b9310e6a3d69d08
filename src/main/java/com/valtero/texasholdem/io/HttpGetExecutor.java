/*
 * Runs back-end HTTP requests and returns the body of a 200 answer as text. execute adds the
 * session cookie from AppState, reads the body through read, logs it when
 * AppState.PRINT_DATA_FROM_REST_API is set, and hands it with the content resolver to the
 * ResponseHandler. The static makeHttpCall variants build a new DefaultHttpClient for each call,
 * with a cookie store when one is given, and shut it down afterwards. read is the shared step that
 * decodes the body as UTF-8 and rejects any other status.
 */
package com.valtero.texasholdem.io;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests to the back end and hands the answers to a {@link ResponseHandler}.
 */
public class HttpGetExecutor {

	private final HttpClient mHttpClient;
	private final ContentResolver mContentResolver;

	public HttpGetExecutor(HttpClient httpClient, ContentResolver contentResolver) {
		mHttpClient = httpClient;
		mContentResolver = contentResolver;
	}

	/**
	 * Wraps the url in a GET and runs it through execute, which is where the cookie header is
	 * added.
	 */
	public Bundle executeWithHeaders(String url, ResponseHandler handler) throws IOException, ResponseParseException {
		return execute(new HttpGet(url), handler);
	}

	/**
	 * Sends the request with the session's cookies. Only a 200 answer reaches the handler; any
	 * other status is an IOException.
	 */
	public Bundle execute(HttpUriRequest request, ResponseHandler handler) throws IOException, ResponseParseException {
		// When AppState holds no cookie string, the request goes out without a Cookie header.
		if (AppState.getCookieString() != null) {
			request.addHeader("Cookie", AppState.getCookieString());
		}
		String body = read(mHttpClient.execute(request), request);
		if (AppState.PRINT_DATA_FROM_REST_API) {
			BLog.i(getClass(), request.getURI() + "\n" + body);
		}
		return handler.parse(body, mContentResolver);
	}

	public static String makeHttpCall(String url) throws IOException {
		return makeHttpCall(url, null);
	}

	/**
	 * GETs the url, with the cookies of the store when one is given, and returns the body.
	 */
	public static String makeHttpCall(String url, CookieStore cookieStore) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		if (cookieStore != null) {
			client.setCookieStore(cookieStore);
		}
		HttpGet request = new HttpGet(url);
		try {
			return read(client.execute(request), request);
		} finally {
			// The per-call client's connections are released whether the read returned or threw.
			client.getConnectionManager().shutdown();
		}
	}

	private static String read(HttpResponse response, HttpUriRequest request) throws IOException {
		// The body is read before the status is checked, so the entity is consumed on every path
		// that reaches this line. An answer without an entity gives "".
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + status + " from " + request.getURI());
		}
		return body;
	}
}
