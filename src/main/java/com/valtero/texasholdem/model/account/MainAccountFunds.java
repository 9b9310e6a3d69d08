/*
 * Snapshot of the main account's currency and the amount available to transfer in, for the REST
 * path in CONTENT_URI, filled either directly or from a string-valued Bundle; it reports no
 * failure and no error text.
 */
package com.valtero.texasholdem.model.account;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.io.ObjectHandler;

import java.math.BigDecimal;

public class MainAccountFunds implements ObjectHandler
{
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.mainAccountFunds";
	public static String CONTENT_URI =  "/rest/v1/account/valtero/snapshot";
	public static int QueryType = 3;	
	
	public MainAccountFunds(){}
	
	public MainAccountFunds(Bundle bundle)
	{
		parseBundle(bundle);
	}
	
	public MainAccountFunds(Currency currency,
			BigDecimal availableToTransferIn) 
	{
		this.currency = currency;
		this.availableToTransferIn = availableToTransferIn;
	}	

	private Currency currency;
	private BigDecimal availableToTransferIn;
	
	public boolean isFailure() 
	{
		return false;
	}

	public String getFullErrorDetails(Context context) 
	{
		return "";
	}

	/**
	 * Currency defaults via Currency.getDefault() when absent; the amount is parsed with
	 * BigDecimal(String) only when its key is present, so an absent key leaves it null on a fresh
	 * object, and non-numeric text throws NumberFormatException.
	 */
	public void parseBundle(Bundle bundle) 
	{
		if (bundle.containsKey("currency"))
			currency = Currency.valueOf(bundle.getString("currency"));
		else
			currency = Currency.getDefault();	
		
		if (bundle.containsKey("availableToTransferIn"))
			availableToTransferIn = new BigDecimal(bundle.getString("availableToTransferIn"));
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public BigDecimal getAvailableToTransferIn() {
		return availableToTransferIn;
	}

	public void setAvailiableToTransferIn(BigDecimal availableToTransferIn) {
		this.availableToTransferIn = availableToTransferIn;
	}	
}
