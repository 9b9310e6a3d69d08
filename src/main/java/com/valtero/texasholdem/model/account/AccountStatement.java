/*
 * Describes one page of account statement entries for the REST path in CONTENT_URI, and builds the
 * query-string tail for that request from the optional channel, the placed-date filters and the
 * start/end record range. Error state travels with the items, and getErrorCode substitutes a
 * default so the failure checks never dereference a null field. The object is Parcelable so it can
 * pass between Android components; writeToParcel and the private Parcel constructor must handle
 * the fields in the same order.
 */
package com.valtero.texasholdem.model.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class AccountStatement implements ObjectHandler, Parcelable
{
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.accountStatement";
	public static String CONTENT_URI =  "/rest/v1/account/statement";
	public static int QueryType = 3;	
	public static int maxRecords = 50;
	
	/**
	 * A fresh statement starts with an empty item list and a zero range, so getUrlEnd adds no
	 * paging parameters until start or end is set.
	 */
	public AccountStatement()
	{
		accountStatementItems = new ArrayList<AccountStatementItem>();
		start = 0;
		end = 0;
	}
	
	public AccountStatement(Currency currency, int start, int end, int total,
			List<AccountStatementItem> accountStatementItems, ErrorCode errorCode,
			String errorDetails, String placedDateStart,
			String placedDateEnd) 
	{
		this.currency = currency;
		this.start = start;
		this.end = end;
		this.total = total;
		this.accountStatementItems = accountStatementItems;
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
		this.placedDateStart = placedDateStart;
		this.placedDateEnd = placedDateEnd;
	}	

	private Currency currency;
	private int start;
 	private int end;
 	private int total;
	private List<AccountStatementItem> accountStatementItems;
	
	private String placedDateStart;
	private String placedDateEnd;
	
	private ErrorCode errorCode;
	private String errorDetails;
	
	
	/**
	 * Builds the tail as channelId (when the application's AppState has a channel snapshot), then
	 * date filters, then paging. Each fragment starts with '&', so the result follows an existing
	 * parameter. The context's application context must be an AppState, or the cast throws
	 * ClassCastException.
	 */
	public String getUrlEnd(Context context)
	{
		String urlEnd = "";
		if (((AppState)context.getApplicationContext()).getChannelSnapshot() != null)
			urlEnd = "&channelId=" + ((AppState)context.getApplicationContext()).getChannelSnapshot().getId() + generateDateString();
		else
			urlEnd = generateDateString();
		
		// Zero means unset, so paging is added only when a bound is positive. Example: start 51,
		// end 100, no channel or dates gives '&startRecord=51&endRecord=100&recordCount=' followed
		// by BetHistory.maxRecords.
		if (start > 0 || end > 0)
		{
			if (start > 0)
				urlEnd += "&startRecord=" + start;
			if (end > 0)
				urlEnd += "&endRecord=" + end;
			urlEnd += "&recordCount=" + BetHistory.maxRecords;
		}
		return urlEnd;
	}
	
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public List<AccountStatementItem> getAccountStatementItems() {
		return accountStatementItems;
	}

	public void setAccountStatementItems(
			List<AccountStatementItem> accountStatementItems) {
		this.accountStatementItems = accountStatementItems;
	}
	
	public String getPlacedDateStart() {
		return placedDateStart;
	}

	public void setPlacedDateStart(String placedDateStart) {
		this.placedDateStart = placedDateStart;
	}

	public String getPlacedDateEnd() {
		return placedDateEnd;
	}

	public void setPlacedDateEnd(String placedDateEnd) {
		this.placedDateEnd = placedDateEnd;
	}
	
	/**
	 * Null and empty dates are skipped alike, so both filters are optional and the result may be
	 * an empty string.
	 */
	private String generateDateString()
	{
		String dateString = "";
		
		if (placedDateStart != null && placedDateStart.length() > 0)
			dateString += "&placedDateStart=" + placedDateStart;
		
		if (placedDateEnd != null && placedDateEnd.length() > 0)
			dateString += "&placedDateEnd=" + placedDateEnd;
				
		return dateString;
	}

	/**
	 * Falls back to ErrorCode.getDefault() when no code was set, which lets isFailure and
	 * getFullErrorDetails call methods on the result without a null check.
	 */
	public ErrorCode getErrorCode() 
	{
		return (errorCode != null) ? errorCode : ErrorCode.getDefault();
	}

	public void setErrorCode(ErrorCode errorCode) 
	{
		this.errorCode = errorCode;
	}

	public String getErrorDetails() 
	{
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) 
	{
		this.errorDetails = errorDetails;
	}

	public void parseBundle(Bundle bundle) 
	{

	}

	/**
	 * Non-empty error details win; otherwise a failing code supplies its formatted text, and a
	 * non-failure with no details yields an empty string.
	 */
	public String getFullErrorDetails(Context context) 
	{
		String errorDetailsCompiled = "";
		if (getErrorDetails() != null && getErrorDetails().length() > 0)
			errorDetailsCompiled = getErrorDetails();
		if (getErrorCode().isFailure() && errorDetailsCompiled.length() < 1)
			errorDetailsCompiled = getErrorCode().getValueFormatted(context);	
		return errorDetailsCompiled;
	}

	public boolean isFailure() 
	{
		return getErrorCode().isFailure();
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Parcels are read back by position, so this order must match the Parcel constructor exactly;
	 * a new field goes at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeValue(currency);
		out.writeInt(start);
		out.writeInt(end);
		out.writeInt(total);
		out.writeList(accountStatementItems);
		out.writeString(placedDateStart);
		out.writeString(placedDateEnd);
		out.writeValue(errorCode);
		out.writeString(errorDetails);
	}

	public static final Parcelable.Creator<AccountStatement> CREATOR
	= new Parcelable.Creator<AccountStatement>() {
		public AccountStatement createFromParcel(Parcel in) {
			return new AccountStatement(in);
		}
		
		public AccountStatement[] newArray(int size) {
			return new AccountStatement[size];
		}
	};
	
	/** Reconstruct from the Parcel */
	@SuppressWarnings("unchecked")
	private AccountStatement(Parcel in) 
	{
		currency = (Currency) in.readValue(Currency.class.getClassLoader());
		start = in.readInt();
		end = in.readInt();
		total = in.readInt();
		// The item class loader is passed so the list elements can be rebuilt; the list written by
		// writeList comes back as an ArrayList.
		accountStatementItems = in.readArrayList(AccountStatementItem.class.getClassLoader());
		placedDateStart = in.readString();
		placedDateEnd = in.readString();
		errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
		errorDetails = in.readString();
	}
}
