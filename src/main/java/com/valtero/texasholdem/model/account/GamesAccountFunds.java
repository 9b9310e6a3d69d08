/*
 * Snapshot of the games account balances for the REST path in CONTENT_URI, built either from
 * explicit values or from a Bundle whose entries are all strings. parseBundle converts each
 * present key to a Currency or BigDecimal and leaves absent amounts untouched. isFailure and
 * getFullErrorDetails report no failure and no error text for every instance, as this class keeps
 * no error state.
 */
package com.valtero.texasholdem.model.account;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.io.ObjectHandler;

import java.math.BigDecimal;

public class GamesAccountFunds implements ObjectHandler
{	
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.gamesAccountFunds";
	public static String CONTENT_URI =  "/rest/v1/account/snapshot";
	public static int QueryType = 3;	
	
	public GamesAccountFunds(){}
	
	/**
	 * Delegates straight to parseBundle, so any exception it throws escapes the constructor; a
	 * null bundle throws NullPointerException at the first containsKey call.
	 */
	public GamesAccountFunds(Bundle bundle)
	{
		parseBundle(bundle);
	}
	
	public GamesAccountFunds(Currency currency, BigDecimal exposureLimit,
			BigDecimal availableToBetBalance, BigDecimal availableToTransferOut,
			BigDecimal valteroGamesBalance, BigDecimal currentExposure,
			BigDecimal retainedCommission, BigDecimal valteroGamesBonusBalance) 
	{
		this.currency = currency;
		this.exposureLimit = exposureLimit;
		this.availableToBetBalance = availableToBetBalance;
		this.availableToTransferOut = availableToTransferOut;
		this.valteroGamesBalance = valteroGamesBalance;
		this.currentExposure = currentExposure;
		this.retainedCommission = retainedCommission;
		this.valteroGamesBonusBalance = valteroGamesBonusBalance;
	}

	private Currency currency;
	private BigDecimal exposureLimit;
	private BigDecimal availableToBetBalance;
	private BigDecimal availableToTransferOut;
	private BigDecimal valteroGamesBalance;
	private BigDecimal currentExposure;
	private BigDecimal retainedCommission;
	private BigDecimal valteroGamesBonusBalance;
	
	/**
	 * Constant results: no failure here, and an empty string for the detail text below.
	 */
	public boolean isFailure() 
	{
		return false;
	}

	public String getFullErrorDetails(Context context) 
	{
		return "";
	}

	/**
	 * Currency falls back to Currency.getDefault() when its key is absent, but amounts are
	 * assigned only when their key is present, so a missing amount stays null on a fresh object
	 * and keeps its old value on a reused one.
	 */
	public void parseBundle(Bundle bundle) 
	{
		// Currency.valueOf needs the exact constant name; an unknown name throws
		// IllegalArgumentException and a key mapped to null throws NullPointerException.
		if (bundle.containsKey("currency"))
			currency = Currency.valueOf(bundle.getString("currency"));
		else
			currency = Currency.getDefault();	
		
		// Amounts are parsed with BigDecimal(String), which keeps the written scale: '12.50'
		// becomes 12.50 with scale 2, not equal to 12.5 under equals. A non-numeric string throws
		// NumberFormatException.
		if (bundle.containsKey("exposureLimit"))
			exposureLimit = new BigDecimal(bundle.getString("exposureLimit"));
		
		if (bundle.containsKey("availableToBetBalance"))
			availableToBetBalance = new BigDecimal(bundle.getString("availableToBetBalance"));
		
		if (bundle.containsKey("availableToTransferOut"))
			availableToTransferOut = new BigDecimal(bundle.getString("availableToTransferOut"));
		
		if (bundle.containsKey("valteroGamesBalance"))
			valteroGamesBalance = new BigDecimal(bundle.getString("valteroGamesBalance"));
		
		if (bundle.containsKey("currentExposure"))
			currentExposure = new BigDecimal(bundle.getString("currentExposure"));
		
		if (bundle.containsKey("retainedCommission"))
			retainedCommission = new BigDecimal(bundle.getString("retainedCommission")); 
		
		if (bundle.containsKey("valteroGamesBonusBalance"))
			valteroGamesBonusBalance = new BigDecimal(bundle.getString("valteroGamesBonusBalance"));

	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public BigDecimal getExposureLimit() {
		return exposureLimit;
	}

	public void setExposureLimit(BigDecimal exposureLimit) {
		this.exposureLimit = exposureLimit;
	}

	public BigDecimal getAvailableToBetBalance() {
		return availableToBetBalance;
	}

	public void setAvailableToBetBalance(BigDecimal availableToBetBalance) {
		this.availableToBetBalance = availableToBetBalance;
	}

	public BigDecimal getAvailableToTransferOut() {
		return availableToTransferOut;
	}

	public void setAvailableToTransferOut(BigDecimal availableToTransferOut) {
		this.availableToTransferOut = availableToTransferOut;
	}

	public BigDecimal getValteroGamesBalance() {
		return valteroGamesBalance;
	}

	public void setValteroGamesBalance(BigDecimal valteroGamesBalance) {
		this.valteroGamesBalance = valteroGamesBalance;
	}

	public BigDecimal getCurrentExposure() {
		return currentExposure;
	}

	public void setCurrentExposure(BigDecimal currentExposure) {
		this.currentExposure = currentExposure;
	}

	public BigDecimal getRetainedCommission() {
		return retainedCommission;
	}

	public void setRetainedCommission(BigDecimal retainedCommission) {
		this.retainedCommission = retainedCommission;
	}

	public BigDecimal getValteroGamesBonusBalance() {
		return valteroGamesBonusBalance;
	}

	public void setValteroGamesBonusBalance(BigDecimal valteroGamesBonusBalance) {
		this.valteroGamesBonusBalance = valteroGamesBonusBalance;
	}
}
