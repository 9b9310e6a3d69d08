/*
 * Holds process-wide state in one Application instance, published through the static sAppState
 * when the process starts so code without a Context can reach it. onCreate builds the preferences
 * wrapper and the result receiver, starts the session clock and parses the bundled environment
 * settings into environmentConfigs. The instance fields live only as long as the process, while
 * UserPrefs keeps its values on disk. isSessionTimeExceeded judges the login session against the
 * time of the last resetStartTime call.
 */
package com.valtero.texasholdem.util;

import android.app.Application;
import android.os.Handler;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.ui.fragment.EngineFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.client.CookieStore;

/**
 * The application: the environment settings, the session and the state shared by the screens and
 * services.
 */
public class AppState extends Application {

	/**
	 * Development build: no analytics, and NetChecker takes a "dev" environment without probing it.
	 */
	public static final boolean DEV_MODE = false;
	/**
	 * When set, the engine shows no slow or failed connection dialogs.
	 */
	public static boolean NO_INTERNET_MODE = false;
	public static final String RELOAD_APP = "com.valtero.texasholdem.RELOAD_APP";
	public static final String CRITTERKEY = "YOUR_CRITTERCISM_APP_ID";
	public static final String FLURRYKEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Inactive time after which a logged-in session is over.
	 */
	private static final long SESSION_TIME = 20 * 60 * 1000;

	/**
	 * Assigned first in onCreate; it is null until the Application has been created.
	 */
	public static AppState sAppState;

	/**
	 * The environments of assets/environments.properties by number; NetChecker takes the first
	 * that answers and fills the settings below from it.
	 */
	public static Map<Integer, Properties> environmentConfigs = new HashMap<Integer, Properties>();
	public static String BASE_URL;
	public static String IDENTITY_SSO_URL;
	public static String REGISTER_URL;
	public static String REDIRECT_URL_LOGIN;
	public static String PRODUCT;
	public static String DEPOSIT_URL;
	public static String WITHDRAW_URL;
	public static String ACCOUNT_INFO_URL;
	public static String FAQs_URL;
	public static String APP_CONFIG_URL;
	public static String PROMOTIONS_URL;
	public static boolean PRINT_DATA_FROM_REST_API;
	public static String UPGRADE_APK_URL;
	public static String VERSIONS_FILE_URL;
	public static String VERSION_NAME;
	public static String GAME_ID;
	public static boolean CASHOUT;
	public static String gamexAPIAgentInstance;
	public static String VERSION;
	public static String uniquePhoneId;

	private static String sSSOID;
	private static String sCookieString;

	/**
	 * Public so screens can reach the one receiver created in onCreate.
	 */
	public DetachableResultReceiver mReceiver;
	public String engineActivityId;
	public boolean tutorialFromSettings;

	private UserPrefs mUserPrefs;
	private String mUsername;
	private String mAccountId;
	private String mOTT;
	private CookieStore mCookieStore;
	private Currency mSelectedCurrency;
	private ChannelSnapshot mChannelSnapshot;
	private EngineFragment mEngineInstance;
	private int mNoInternetHits;
	private long mStartTime;
	private RealityCheckTimer mRealityCheckTimer;
	private boolean mRealityCheckServiceStarted;
	private boolean mRealityCheckPopupPresent;
	private boolean mRealitySessionStarted;
	private boolean mShowPromoHub;
	private boolean mShowPush;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so anything the later steps reach can already use the
		// instance.
		sAppState = this;
		// A Handler built here binds to the main thread's looper, since onCreate runs on that
		// thread.
		mReceiver = new DetachableResultReceiver(new Handler());
		mUserPrefs = new UserPrefs(this);
		// Starts the session clock at launch, so isSessionTimeExceeded counts from here until the
		// first reset.
		resetStartTime();
		loadEnvironmentConfigs();
	}

	/**
	 * Reads assets/environments.properties, whose keys are "N.key": the number N names the
	 * environment and key is the setting NetChecker reads.
	 */
	private void loadEnvironmentConfigs() {
		Properties all = new Properties();
		try {
			// Read from the APK's assets, so the set of environments is fixed at build time.
			InputStream in = getAssets().open("environments.properties");
			try {
				all.load(in);
			} finally {
				// Closed in finally so the stream is released even when load throws; an
				// IOException from load or close reaches the catch below.
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file is only logged; the loop below then finds no keys and
			// environmentConfigs stays empty.
			BLog.e(getClass(), "No environment settings", e);
		}
		// Splits each key at its first dot: "2.BASE_URL=x" puts BASE_URL=x into environment 2, and
		// "2.a.b" keeps "a.b" as the setting name.
		for (String name : all.stringPropertyNames()) {
			int dot = name.indexOf('.');
			Integer number = Integer.valueOf(name.substring(0, dot));
			// The first key seen for a number creates that environment's Properties; later keys
			// for the same number add to it.
			if (!environmentConfigs.containsKey(number)) {
				environmentConfigs.put(number, new Properties());
			}
			environmentConfigs.get(number).setProperty(name.substring(dot + 1), all.getProperty(name));
		}
	}

	public UserPrefs getUserPrefs() {
		return mUserPrefs;
	}

	public String createUUID() {
		// A fresh random version 4 UUID on every call; nothing is stored.
		return UUID.randomUUID().toString();
	}

	public static String getSSOID() {
		return sSSOID;
	}

	public static void setSSOID(String ssoid) {
		sSSOID = ssoid;
	}

	/**
	 * The session's cookies as "name=value; name=value", sent with every back-end request.
	 */
	public static String getCookieString() {
		return sCookieString;
	}

	public static void setCookieString(String cookieString) {
		sCookieString = cookieString;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getAccountId() {
		return mAccountId;
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}

	public void setOTT(String ott) {
		mOTT = ott;
	}

	public CookieStore getCookieStore() {
		return mCookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		mCookieStore = cookieStore;
	}

	public Currency getSelectedCurrency() {
		return mSelectedCurrency;
	}

	public void setSelectedCurrency(Currency currency) {
		mSelectedCurrency = currency;
	}

	public ChannelSnapshot getChannelSnapshot() {
		return mChannelSnapshot;
	}

	public void setChannelSnapshot(ChannelSnapshot channelSnapshot) {
		mChannelSnapshot = channelSnapshot;
	}

	public EngineFragment getEngineInstance() {
		return mEngineInstance;
	}

	public void setEngineInstance(EngineFragment engineInstance) {
		mEngineInstance = engineInstance;
	}

	/**
	 * Channel snapshot requests that failed in a row; 0 after one that answered.
	 */
	public int getNoInternetHits() {
		return mNoInternetHits;
	}

	public void setNoInternetHits(int noInternetHits) {
		mNoInternetHits = noInternetHits;
	}

	public boolean hasNoInternetPast() {
		// True after any failed request counted since the count was last set back to 0.
		return mNoInternetHits > 0;
	}

	public void resetStartTime() {
		// Wall-clock milliseconds, so changing the device clock moves the session window.
		mStartTime = System.currentTimeMillis();
	}

	/**
	 * True once a logged-in user has been away longer than SESSION_TIME since the last reset.
	 */
	public boolean isSessionTimeExceeded() {
		// No username means no logged-in session, so the result is then always false. With a
		// username and a reset at time t, it turns true from t + 1,200,001 ms.
		return mUsername != null && System.currentTimeMillis() - mStartTime > SESSION_TIME;
	}

	public RealityCheckTimer getRealityCheckTimer() {
		return mRealityCheckTimer;
	}

	/**
	 * Each timer the back end reports goes to the game screen, which shows the popup once it has expired.
	 */
	public void setRealityCheckTimer(RealityCheckTimer realityCheckTimer) {
		mRealityCheckTimer = realityCheckTimer;
		// A null timer clears the stored one without telling the screen; a timer set while no
		// engine fragment is registered is only stored.
		if (mEngineInstance != null && realityCheckTimer != null) {
			mEngineInstance.showRealityCheckPopup(realityCheckTimer);
		}
	}

	public boolean isRealityCheckServiceStarted() {
		return mRealityCheckServiceStarted;
	}

	public void setRealityCheckServiceStarted(boolean started) {
		mRealityCheckServiceStarted = started;
	}

	public boolean isRealityCheckPopupPresent() {
		return mRealityCheckPopupPresent;
	}

	public void setRealityCheckPopupPresent(boolean present) {
		mRealityCheckPopupPresent = present;
	}

	public boolean isRealitySessionStarted() {
		return mRealitySessionStarted;
	}

	public void setRealitySessionStarted(boolean started) {
		mRealitySessionStarted = started;
	}

	public boolean isShowPromoHub() {
		return mShowPromoHub;
	}

	public void setShowPromoHub(boolean showPromoHub) {
		mShowPromoHub = showPromoHub;
	}

	public boolean isShowPush() {
		return mShowPush;
	}

	public void setShowPush(boolean showPush) {
		mShowPush = showPush;
	}
}
