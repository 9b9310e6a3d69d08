/*
 * Recorder captures the last load or post made on any WebView in static fields that every Browser
 * method reads, so only the most recent request is ever kept. go() replays that request through
 * send, and submit sends a form for the same WebView. send reports page start to the
 * WebViewClient, carries cookies both ways through CookieManager and follows redirects one hop at
 * a time. It ends when the client takes a redirect over or a page body comes back.
 */
package com.valtero.texasholdem;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the browser's part for the app's WebViews, which load nothing under Robolectric: sends the
 * request a WebView was given to the stand-in with the cookies CookieManager holds for it, keeps the
 * answer's cookies there and hands a redirect to the WebView's client, loading it when the client
 * lets it through. Tests that use it name {@link Recorder} in their shadows.
 */
public final class Browser {

	/** Records the WebView given a page to load or a form to post, with the request. */
	@Implements(WebView.class)
	public static class Recorder extends ShadowWebView {
		/**
		 * Static, so the values outlive the shadow and reach Browser's static methods; each load
		 * or post overwrites all three.
		 */
		static WebView sView;
		static String sUrl;
		static byte[] sPost;

		@RealObject
		private WebView mReal;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			sView = mReal;
			sUrl = url;
			sPost = postData;
		}

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Keeps ShadowWebView's own record of the loaded URL.
			super.loadUrl(url);
			sView = mReal;
			sUrl = url;
			// Cleared so that a later go() sends a GET.
			sPost = null;
		}
	}

	private Browser() {
	}

	/** The WebView last given a request. */
	public static WebView view() {
		return Recorder.sView;
	}

	/** The client of the WebView last given a request. */
	public static WebViewClient client() {
		return shadowOf(Recorder.sView).getWebViewClient();
	}

	/** The form the last WebView was given to post. */
	public static String posted() {
		return new String(Recorder.sPost, StandardCharsets.UTF_8);
	}

	/** Sends the request the last WebView was given; returns the page shown at the end, or null. */
	public static String go() throws IOException {
		WebView view = Recorder.sView;
		Recorder.sView = null;
		return send(view, Recorder.sUrl, Recorder.sPost == null ? null : new String(Recorder.sPost, StandardCharsets.UTF_8));
	}

	/** Submits a form of the page on show in the last WebView, as the user does. */
	public static String submit(String url, String form) throws IOException {
		return send(Recorder.sView, url, form);
	}

	private static String send(WebView view, String url, String form) throws IOException {
		Recorder.sView = view;
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, url, null);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed automatically, so each hop passes through the client's
		// shouldOverrideUrlLoading and has its cookies stored.
		connection.setInstanceFollowRedirects(false);
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) {
			connection.setRequestProperty("Cookie", cookies);
		}
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection keys the status line under null, which equalsIgnoreCase simply
			// treats as no match.
			for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : List.<String>of()) {
				CookieManager.getInstance().setCookie(url, cookie);
			}
		}
		if (status / 100 == 3) {
			// Resolved against the request URL, so a relative Location works.
			String location = URI.create(url).resolve(connection.getHeaderField("Location")).toString();
			connection.disconnect();
			// Stops with null when the client takes the redirect over or the target is not http.
			// Otherwise the redirect is followed as a GET without the form.
			return client.shouldOverrideUrlLoading(view, location) || !location.startsWith("http") ? null : send(view, location, null);
		}
		// At 400 and above the body is read from the error stream, since
		// HttpURLConnection.getInputStream throws for those statuses.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			client.onPageFinished(view, url);
			return page;
		}
	}
}
