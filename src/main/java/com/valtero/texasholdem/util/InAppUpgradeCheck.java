/*
 * Fetches a JSON versions document over HTTP and compares the app's dotted version with its
 * "min.version" and "current.version" fields to pick an UpgradeAvailability. checkAvailability
 * runs the whole flow: fetch, parse the JSON, turn the three version strings into int arrays with
 * parseVersionString, then rank them with compareVersions. Parse failures are reported as distinct
 * enum values rather than thrown.
 */
package com.valtero.texasholdem.util;

import com.valtero.texasholdem.io.HttpGetExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Determines, from a versions file fetched over HTTP, what upgrade
 * solution (if any) is to be recommended to the user.
 *
 */
public class InAppUpgradeCheck {
	/**
	 * The WRONG_FORMAT values and VERSIONS_FILE_NOT_FOUND report why no comparison was made.
	 * UNKNOWN_UPGRADE_AVAILABILITY is returned when no comparison branch sets a value.
	 */
	public enum UpgradeAvailability {
		MANDATORY_UPGRADE,
		RECOMMENDED_UPGRADE,
		NO_UPGRADE,
		VERSIONS_FILE_SERVER_UNREACHABLE,
		VERSIONS_FILE_NOT_FOUND,
		VERSIONS_FILE_WRONG_FORMAT,
		INTERNAL_APP_VERSION_WRONG_FORMAT,
		// null should never be used, this is just a sanity check
		UNKNOWN_UPGRADE_AVAILABILITY
	}
	
	/**
	 * Only the first three dot-separated parts are read. Extra parts are ignored, and fewer parts
	 * are rejected.
	 */
	protected static int VERSION_NUMBER_COMPONENTS = 3;
	protected static int HTTP_CONNECTION_TIMEOUT = 5000;
	protected static int HTTP_SUCCESSFUL_RESPONSE = HttpURLConnection.HTTP_OK;
	
	public UpgradeAvailability checkAvailability(String appVersionString, String versionFileUrl) {
		UpgradeAvailability upgradeAvailability = null;
		
		String jsonStringContent="";
		try {
			jsonStringContent = HttpGetExecutor.makeHttpCall(versionFileUrl);
		} 
		catch (IOException e) { // ignored; an empty response is reported as VERSIONS_FILE_NOT_FOUND
			
		}
		if(jsonStringContent.length() > 0) {
			JSONObject jrootObject;
			try {
				jrootObject = new JSONObject(jsonStringContent);



				// getString throws JSONException when either key is absent, which the outer catch
				// maps to VERSIONS_FILE_WRONG_FORMAT.
				String mandatoryUpgradeVersionString = jrootObject.getString("min.version");
				String recommendedUpgradeVersionString = jrootObject.getString("current.version");

				int[] mandatoryUpgradeVersion;
				int[] recommendedUpgradeVersion;

				// The server's versions are checked before the app's own, so when both are
				// malformed the result is VERSIONS_FILE_WRONG_FORMAT.
				try {
					mandatoryUpgradeVersion = parseVersionString(mandatoryUpgradeVersionString);
					recommendedUpgradeVersion = parseVersionString(recommendedUpgradeVersionString);
				}
				catch (IllegalArgumentException iae) {
					return UpgradeAvailability.VERSIONS_FILE_WRONG_FORMAT;
				}

				int[] appVersion;
				try {
					appVersion = parseVersionString(appVersionString);
				}catch (IllegalArgumentException iae) {
					return UpgradeAvailability.INTERNAL_APP_VERSION_WRONG_FORMAT;
				}

				// Example with min 1.2.0 and current 1.4.0: app 1.1.9 is below min, so
				// MANDATORY_UPGRADE; app 1.3.0 is at or above min but below current, so
				// RECOMMENDED_UPGRADE; app 1.4.0 or 2.0.0 gives NO_UPGRADE.
				if (compareVersions(appVersion, mandatoryUpgradeVersion) == -1) {
					upgradeAvailability = UpgradeAvailability.MANDATORY_UPGRADE;
				}
				else if ((compareVersions(appVersion, mandatoryUpgradeVersion) == 0 ||
						compareVersions(appVersion, mandatoryUpgradeVersion) == 1) &&
						compareVersions(appVersion, recommendedUpgradeVersion) == -1) {
					upgradeAvailability = UpgradeAvailability.RECOMMENDED_UPGRADE;
				}
				else if (compareVersions(appVersion, recommendedUpgradeVersion) == 0||
						compareVersions(appVersion, recommendedUpgradeVersion) == 1) {
					upgradeAvailability = UpgradeAvailability.NO_UPGRADE;
				}
			}catch (JSONException e1) {
				return UpgradeAvailability.VERSIONS_FILE_WRONG_FORMAT;
			}

			if(upgradeAvailability == null) {
				upgradeAvailability = UpgradeAvailability.UNKNOWN_UPGRADE_AVAILABILITY;
			}

		}
		else {
			return UpgradeAvailability.VERSIONS_FILE_NOT_FOUND;
		}

		return upgradeAvailability;
	}
	
	public int[] parseVersionString(String versionString) throws IllegalArgumentException {
		if (versionString == null || versionString.length() == 0) {
			throw new IllegalArgumentException("Not a valid version: '"+versionString+"'");
		}
		
		// split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "1.2."
		// counts as two parts and is rejected.
		String[] versionStringUnits = versionString.split("\\.");
		if(versionStringUnits.length < VERSION_NUMBER_COMPONENTS) {
			throw new IllegalArgumentException("Not a valid version: '"+versionString+"' (not enough components)");
		}
		
		int[] versionComponents = new int[VERSION_NUMBER_COMPONENTS];
		
		for(int i=0;i<VERSION_NUMBER_COMPONENTS;i++) {
		    try{
			    versionComponents[i] = Integer.parseInt(versionStringUnits[i]);
		    } catch(NumberFormatException e){
			    throw new IllegalArgumentException("Non-numeric value in version: '"+versionString+"' - '"+versionStringUnits[i]+"'");
		    }
		}
		
		return versionComponents;
	}
	
	/**
	 * Compares part by part from the left and returns 1, -1 or 0 at the first difference. The
	 * shorter array is padded with zeros, so {1,2} equals {1,2,0}, and {1,10,0} beats {1,9,9}
	 * because 10 > 9 numerically. Null or empty arrays throw IllegalArgumentException.
	 */
	public int compareVersions(int[] versionA, int[] versionB) {
		if(versionA == null || versionB == null || versionA.length == 0 || versionB.length == 0) {
			throw new IllegalArgumentException("One or both version arrays are empty");
		}
		
		for(int i=0; i< versionA.length || i< versionB.length; i++) {
			int versionUnitA = (i<versionA.length) ? versionA[i] : 0;
			int versionUnitB = (i<versionB.length) ? versionB[i] : 0;
			
			if(versionUnitA > versionUnitB) {
				return 1;
			}
			else if(versionUnitA < versionUnitB) {
				return -1;
			}
		}
		return 0;
	}
}
