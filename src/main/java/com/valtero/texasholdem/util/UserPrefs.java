/*
 * Reads and writes single settings in the private "userPrefs" SharedPreferences file, each under a
 * fixed key with a default returned while nothing is stored. Every setter goes through one of the
 * two put overloads, which commit at once. The getters read from the same SharedPreferences
 * object, so a value set is visible to the next get.
 */
package com.valtero.texasholdem.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

/**
 * The user's settings, kept in SharedPreferences so they outlive the app.
 */
public class UserPrefs {

	private final SharedPreferences mPrefs;

	public UserPrefs(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		mPrefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
	}

	private void put(String key, boolean value) {
		// commit() writes to disk on the calling thread before returning; the boolean it returns
		// is not checked.
		mPrefs.edit().putBoolean(key, value).commit();
	}

	private void put(String key, String value) {
		// Passing null as the value removes the key, so the getter's default comes back, for
		// example null from getRememberUsername.
		mPrefs.edit().putString(key, value).commit();
	}

	// Chip labels are whole numbers, each at least the minimum stake and all different.
	public String getChipRed() {
		// Stored as text: the default is "2" until setChipRed stores another string, which is not
		// checked here.
		return mPrefs.getString("chipRed", "2");
	}

	public void setChipRed(String value) {
		put("chipRed", value);
	}

	public String getChipYellow() {
		return mPrefs.getString("chipYellow", "5");
	}

	public void setChipYellow(String value) {
		put("chipYellow", value);
	}

	public String getChipGreen() {
		return mPrefs.getString("chipGreen", "10");
	}

	public void setChipGreen(String value) {
		put("chipGreen", value);
	}

	public String getChipBlue() {
		return mPrefs.getString("chipBlue", "20");
	}

	public void setChipBlue(String value) {
		put("chipBlue", value);
	}

	public boolean getChipsEnabled() {
		// Chips are off on a fresh install, while confirmBetPlacement below starts on.
		return mPrefs.getBoolean("chipsEnabled", false);
	}

	public void setChipsEnabled(boolean value) {
		put("chipsEnabled", value);
	}

	public boolean getConfirmBetPlacement() {
		return mPrefs.getBoolean("confirmBetPlacement", true);
	}

	public void setConfirmBetPlacement(boolean value) {
		put("confirmBetPlacement", value);
	}

	public boolean getPinActivatedMessage() {
		return mPrefs.getBoolean("pinActivatedMessage", false);
	}

	public void setPinActivatedMessage(boolean value) {
		put("pinActivatedMessage", value);
	}

	public boolean getPinAlertDisplayed() {
		return mPrefs.getBoolean("pinAlertDisplayed", false);
	}

	public void setPinAlertDisplayed(boolean value) {
		put("pinAlertDisplayed", value);
	}

	public boolean getPinLogin() {
		return mPrefs.getBoolean("pinLogin", false);
	}

	public void setPinLogin(boolean value) {
		put("pinLogin", value);
	}

	public boolean getPushEnabled() {
		return mPrefs.getBoolean("pushEnabled", false);
	}

	public void setPushEnabled(boolean value) {
		put("pushEnabled", value);
	}

	public String getRememberUsername() {
		return mPrefs.getString("rememberUsername", null);
	}

	public void setRememberUsername(String value) {
		put("rememberUsername", value);
	}

	public boolean getShowLiquidity() {
		return mPrefs.getBoolean("showLiquidity", true);
	}

	public void setShowLiquidity(boolean value) {
		put("showLiquidity", value);
	}

	public boolean getShowPL() {
		return mPrefs.getBoolean("showPL", true);
	}

	public void setShowPL(boolean value) {
		put("showPL", value);
	}

	public boolean getSmallScreenWarning() {
		return mPrefs.getBoolean("smallScreenWarning", true);
	}

	public void setSmallScreenWarning(boolean value) {
		put("smallScreenWarning", value);
	}

	/**
	 * The saved stake, or the given default (the currency's minimum stake) when none is saved.
	 */
	public BigDecimal getStakeSize(BigDecimal defaultStake) {
		String stake = mPrefs.getString("stakeSize", null);
		// new BigDecimal throws NumberFormatException if the stored text is not a number; the
		// default is used only when nothing is stored.
		return stake == null ? defaultStake : new BigDecimal(stake);
	}

	public void setStakeSize(BigDecimal value) {
		// toPlainString avoids exponent form, so a stake of 1E+1 is saved as "10" and read back as
		// 10.
		put("stakeSize", value.toPlainString());
	}

	public boolean getTutorialEnabled() {
		return mPrefs.getBoolean("tutorialEnabled", true);
	}

	public void setTutorialEnabled(boolean value) {
		put("tutorialEnabled", value);
	}

	public String getUniqueAccountId() {
		// No default: the result is null until setUniqueAccountId has stored a value.
		return mPrefs.getString("uniqueAccountId", null);
	}

	public void setUniqueAccountId(String value) {
		put("uniqueAccountId", value);
	}
}
