/*
 * Decides whether the app can reach its backend and, if it can, copies one environment's settings
 * from AppState.environmentConfigs into the static AppState fields. checkNet first asks isOnline
 * whether Android reports an active network. Only then does it walk the configured environments in
 * ascending key order. It applies whichever comes first: a "dev" entry (dev mode only) or a "prod"
 * entry whose base URL passes the checkStatus probe. The returned NetStatus tells the caller which
 * step failed.
 */
package com.valtero.texasholdem.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.TreeMap;

public class NetChecker {
	/**
	 * Check whether the device has a working connection to the network
	 * 
	 * @param aContext
	 *            - Activity context
	 * @return - Boolean indicator
	 */
	public static boolean isOnline(Context aContext) {
		ConnectivityManager lConnMan = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no default network is active, so a non-null
		// result is the whole test; it does not prove that traffic actually flows.
		NetworkInfo lNetInfo = lConnMan.getActiveNetworkInfo();
		return (lNetInfo != null);
	}

	/**
	 * Checks the network connection and URL availability
	 * 
	 * @param aContext
	 *            - Activity context
	 * @return - NetStatus type indicator for the status type
	 */
	public static NetStatus checkNet(Context aContext) {
		NetStatus lStatus;
		if (isOnline(aContext)) {
			// The Android ID is read only on the online path, so the CONN_MISSING path does not
			// refresh uniquePhoneId.
			AppState.uniquePhoneId = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Default outcome: an empty config map, or one with no dev or prod entry, returns
			// NO_NET.
			lStatus = NetStatus.NO_NET;
			// Copying into a TreeMap makes the loop visit entries in ascending Integer key, so the
			// keys set the priority between environments.
			TreeMap<Integer, Properties> lTree = new TreeMap<Integer, Properties>(AppState.environmentConfigs);
			for (Properties lProp : lTree.values()) {
				// In dev mode a dev entry is applied without probing its URL. Every entry needs
				// environment_name, because calling toString on the null that get returns for a
				// missing key throws NullPointerException.
				if (AppState.DEV_MODE && "dev".equals(lProp.get("environment_name").toString())) {
					AppState.BASE_URL = lProp.get("base_url").toString();
					AppState.IDENTITY_SSO_URL = lProp.get("identity_sso").toString();
					AppState.REGISTER_URL = lProp.get("register_url").toString();
					AppState.REDIRECT_URL_LOGIN = lProp.get("redirect_url_login").toString();
					// getProperty is used for product, app_config_url and promotions_url, so those
					// keys may be absent and yield null. Every key read through
					// get(...).toString() is required.
					AppState.PRODUCT = lProp.getProperty("product");
					AppState.DEPOSIT_URL = lProp.get("deposit_url").toString();
					AppState.WITHDRAW_URL = lProp.get("withdraw_url").toString();
					AppState.ACCOUNT_INFO_URL = lProp.get("account_info_url").toString();
					AppState.FAQs_URL = lProp.get("faq_url").toString();
					AppState.APP_CONFIG_URL = lProp.getProperty("app_config_url");
					AppState.PROMOTIONS_URL = lProp.getProperty("promotions_url");
					AppState.PRINT_DATA_FROM_REST_API = Boolean.valueOf(lProp.get("print_data_from_rest_api").toString());
					AppState.UPGRADE_APK_URL = lProp.get("upgrade_apk_url").toString();
					AppState.VERSIONS_FILE_URL = lProp.get("versions_file_url").toString();
					AppState.VERSION_NAME = lProp.get("version_name").toString();
					AppState.GAME_ID = lProp.get("game_id").toString();
					AppState.CASHOUT = Boolean.parseBoolean(lProp.get("cashout").toString());
					AppState.gamexAPIAgentInstance = lProp.get("gamexAPIAgentInstance").toString();
					AppState.VERSION = lProp.get("version").toString();
					// Set here because this branch never probes the network.
					lStatus = NetStatus.NET_OK;
					break;
				} else if ("prod".equals(lProp.get("environment_name").toString())) {
					// A failed probe leaves lStatus at FAULTY_URL or NO_NET and the loop moves on;
					// if no entry succeeds, the result of the last probe is returned.
					lStatus = checkStatus(lProp.get("base_url").toString());
					if (lStatus.equals(NetStatus.NET_OK)) {
						AppState.BASE_URL = lProp.get("base_url").toString();
						AppState.IDENTITY_SSO_URL = lProp.get("identity_sso").toString();
						AppState.REGISTER_URL = lProp.get("register_url").toString();
						AppState.REDIRECT_URL_LOGIN = lProp.get("redirect_url_login").toString();
						AppState.PRODUCT = lProp.getProperty("product");
						AppState.DEPOSIT_URL = lProp.get("deposit_url").toString();
						AppState.WITHDRAW_URL = lProp.get("withdraw_url").toString();
						AppState.ACCOUNT_INFO_URL = lProp.get("account_info_url").toString();
						AppState.FAQs_URL = lProp.get("faq_url").toString();
						AppState.APP_CONFIG_URL = lProp.getProperty("app_config_url");
						AppState.PROMOTIONS_URL = lProp.getProperty("promotions_url");
						AppState.PRINT_DATA_FROM_REST_API = Boolean.valueOf(lProp.get("print_data_from_rest_api").toString());
						AppState.UPGRADE_APK_URL = lProp.get("upgrade_apk_url").toString();
						AppState.VERSIONS_FILE_URL = lProp.get("versions_file_url").toString();
						AppState.VERSION_NAME = lProp.get("version_name").toString();
						AppState.GAME_ID = lProp.get("game_id").toString();
						AppState.CASHOUT = Boolean.parseBoolean(lProp.get("cashout").toString());
						AppState.gamexAPIAgentInstance = lProp.get("gamexAPIAgentInstance").toString();
						AppState.VERSION = lProp.get("version").toString();
						// Stops at the first reachable prod entry, so later entries never
						// overwrite its settings.
						break;
					}
				}
			}
		} else {
			lStatus = NetStatus.CONN_MISSING;
		}
		return lStatus;
	}

	/**
	 * Check URL availability
	 * 
	 * @param aUrl
	 *            - URL to test
	 * @return - NetStatus type indicator for the status type
	 */
	private static NetStatus checkStatus(String aUrl) {
		// Only a bad URL or an I/O failure, including a connect timeout, is reported as a problem.
		// A 200 returns early, and any other completed response code falls through to the final
		// NET_OK as well.
		URL lUrl;
		try {
			lUrl = new URL(aUrl);
			HttpURLConnection lUrlc = (HttpURLConnection) lUrl.openConnection();
			// The 5000 ms limit covers only connecting; no read timeout is set here, so
			// getResponseCode can wait as long as the platform default allows.
			lUrlc.setConnectTimeout(5000);
			lUrlc.connect();
			if (lUrlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return NetStatus.NET_OK;
			}
			// If we're here then the url was found, let the caller try to connect to it
		} catch (MalformedURLException e1) {
			// MalformedURLException extends IOException, so it must be caught first to be told
			// apart from NO_NET.
			return NetStatus.FAULTY_URL;
		} catch (IOException e) {
			e.printStackTrace();
			return NetStatus.NO_NET;
		}
		return NetStatus.NET_OK;
	}

	/**
	 * Results of checkNet. CONN_MISSING means isOnline found no active network. NO_NET is both the
	 * starting value and the result of a probe that threw an I/O error.
	 */
	public enum NetStatus {
		/*
		 * No internet access at all
		 */
		NO_NET,
		/*
		 * There is access to the web but the url isn't found
		 */
		FAULTY_URL,
		/*
		 * All okay - good to go!
		 */
		NET_OK,
		/*
		 * Missing connection information
		 */
		CONN_MISSING
	}
}
