/*
 * Models a page of current bets with currency, paging bounds, a next-result-set value, a status
 * filter, items and an error state. getUrlEnd turns paging and status into query parameters, using
 * the channel held in AppState. BetHistory can be built from an instance to reuse its items.
 * Parcelable support writes and reads the fields in a fixed order, and the error accessors fall
 * back to ErrorCode.getDefault().
 */
package com.valtero.texasholdem.model.bet;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class BetSnapshot implements ObjectHandler, Parcelable {

	/**
	 * Content type and REST path for this resource. QueryType has the same value that BetHistory
	 * uses.
	 */
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.betSnapshot";
	public static String CONTENT_URI = "/rest/v1/bet/snapshot";
	public static int QueryType = 3;

	private Currency currency;
	private int start;
	private int end;
	private int total;
	private String nextResultSet;
	private String betStatus;
	private List<BetSnapshotItem> betSnapshotItems;
	private ErrorCode errorCode;
	private String errorDetails;

	/**
	 * Only the item list is set up here; the other fields stay null or zero until set.
	 */
	public BetSnapshot() {
		betSnapshotItems = new ArrayList<BetSnapshotItem>();
	}

	/**
	 * The given list is stored by reference, so passing null makes getBetSnapshotItems return
	 * null. betStatus is not a parameter and stays null.
	 */
	public BetSnapshot(Currency currency, int start, int end, int total,
			String nextResultSet, List<BetSnapshotItem> betSnapshotItems,
			ErrorCode errorCode, String errorDetails) {
		this.currency = currency;
		this.start = start;
		this.end = end;
		this.total = total;
		this.nextResultSet = nextResultSet;
		this.betSnapshotItems = betSnapshotItems;
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	/**
	 * Unlike BetHistory, paging comes first and neither recordCount nor date filters are added.
	 * The application context must be an AppState. Example: start 0, end 25, status open and
	 * channel 3 give &endRecord=25&betStatus=open&channelId=3.
	 */
	public String getUrlEnd(Context context) {
		String urlEnd = "";

		if (this.start > 0) {
			urlEnd += "&startRecord=" + this.start;
		}

		if (this.end > 0) {
			urlEnd += "&endRecord=" + this.end;
		}

		if (((AppState) context.getApplicationContext()).getChannelSnapshot() != null) {
			urlEnd += "&betStatus="
					+ this.getBetStatus()
					+ "&channelId="
					+ ((AppState) context.getApplicationContext())
							.getChannelSnapshot().getId();
		} else {
			urlEnd += "&betStatus=" + this.getBetStatus();
		}

		return urlEnd;
	}

	public String getBetStatus() {
		return betStatus;
	}

	public void setBetStatus(String betStatus) {
		this.betStatus = betStatus;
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

	public String getNextResultSet() {
		return nextResultSet;
	}

	public void setNextResultSet(String nextResultSet) {
		this.nextResultSet = nextResultSet;
	}

	public List<BetSnapshotItem> getBetSnapshotItems() {
		return betSnapshotItems;
	}

	public void setBetSnapshotItems(List<BetSnapshotItem> betSnapshotItems) {
		this.betSnapshotItems = betSnapshotItems;
	}

	/**
	 * Never returns null, because an unset code becomes ErrorCode.getDefault().
	 */
	public ErrorCode getErrorCode() {
		if (errorCode != null) {
			return errorCode;
		}
		return ErrorCode.getDefault();
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	@Override
	public void parseBundle(Bundle bundle) {
	}

	/**
	 * Non-empty stored details win. Otherwise a failure code supplies its formatted text for the
	 * context, and a non-failure gives an empty string.
	 */
	@Override
	public String getFullErrorDetails(Context context) {
		String errorDetailsCompiled = "";

		if (errorDetails != null) {
			if (errorDetails.length() > 0) {
				errorDetailsCompiled = errorDetails;
			}
		}

		if (getErrorCode().isFailure()) {
			if (errorDetailsCompiled.length() < 1) {
				errorDetailsCompiled = getErrorCode().getValueFormatted(context);
			}
		}

		return errorDetailsCompiled;
	}

	@Override
	public boolean isFailure() {
		return getErrorCode().isFailure() ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is positional and must match the Parcel constructor. nextResultSet and betStatus
	 * are written before the item list.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(currency);
		out.writeInt(start);
		out.writeInt(end);
		out.writeInt(total);
		out.writeString(nextResultSet);
		out.writeString(betStatus);
		out.writeList(betSnapshotItems);
		out.writeValue(errorCode);
		out.writeString(errorDetails);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<BetSnapshot> CREATOR = new Parcelable.Creator<BetSnapshot>() {
		public BetSnapshot createFromParcel(Parcel in) {
			return new BetSnapshot(in);
		}

		public BetSnapshot[] newArray(int size) {
			return new BetSnapshot[size];
		}
	};

	/**
	 * Mirrors the order used by writeToParcel. readArrayList returns a raw list, hence the
	 * suppressed warning, and the BetSnapshotItem class loader lets its elements be rebuilt.
	 */
	@SuppressWarnings("unchecked")
	private BetSnapshot(Parcel in) {
		currency = (Currency) in.readValue(Currency.class.getClassLoader());
		start = in.readInt();
		end = in.readInt();
		total = in.readInt();
		nextResultSet = in.readString();
		betStatus = in.readString();
		betSnapshotItems = in.readArrayList(BetSnapshotItem.class.getClassLoader());
		errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
		errorDetails = in.readString();
	}
}
