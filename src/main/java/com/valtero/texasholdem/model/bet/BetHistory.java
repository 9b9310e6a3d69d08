/*
 * Models a page of bet history with paging bounds, a status filter, optional placed-date filters,
 * items and an error state. It can be built empty, from explicit values, or from a BetSnapshot, in
 * which case each snapshot item is copied into a history item. getUrlEnd turns the filters and
 * paging into query-string parameters and reads the current channel from the application's
 * AppState. The Parcelable methods let the whole object pass between Android components, and the
 * error accessors fall back to ErrorCode.getDefault() when no code is set.
 */
package com.valtero.texasholdem.model.bet;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.util.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BetHistory implements ObjectHandler, Parcelable {

	/**
	 * Content type and REST path for this resource. QueryType has the same value that BetSnapshot
	 * uses.
	 */
	public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.betHistory";
	public static String CONTENT_URI = "/rest/v1/bet/history";
	public static int QueryType = 3;

	/**
	 * Page size, appended as recordCount whenever start or end is positive.
	 */
	public static int maxRecords = 50;

	private Currency currency;
	private int start;
	private int end;
	private int total;
	private List<BetHistoryItem> betHistoryItems;
	private ErrorCode errorCode;
	private String errorDetails;
	private String betStatus;
	private String placedDateStart;
	private String placedDateEnd;

	public BetHistory() {
		this.betHistoryItems = new ArrayList<BetHistoryItem>();
		this.start = 0;
		this.end = 0;
	}

	/**
	 * Copies the snapshot's currency, paging counts and status, while the error fields and date
	 * filters stay null. Each item becomes a history item with profitLoss set to zero and winLose
	 * set to NOT_APPLICABLE; the other item fields are copied one by one.
	 */
	public BetHistory(BetSnapshot betSnapshot) {
		this.betHistoryItems = new ArrayList<BetHistoryItem>();
		this.currency = betSnapshot.getCurrency();
		this.start = betSnapshot.getStart();
		this.end = betSnapshot.getEnd();
		this.total = betSnapshot.getTotal();
		this.betStatus = betSnapshot.getBetStatus();

		// A null or empty snapshot list leaves betHistoryItems as the new empty list.
		if (betSnapshot.getBetSnapshotItems() != null) {
			if (betSnapshot.getBetSnapshotItems().size() > 0) {
				for (int i = 0; i < betSnapshot.getBetSnapshotItems().size(); i++) {
					BetHistoryItem betHistoryItem = new BetHistoryItem();
					betHistoryItem.setBetId(betSnapshot.getBetSnapshotItems()
							.get(i).getBetId());
					betHistoryItem.setBidType(betSnapshot.getBetSnapshotItems()
							.get(i).getBidType());
					betHistoryItem.setPlacedDate(betSnapshot
							.getBetSnapshotItems().get(i).getPlacedDate());
					betHistoryItem.setPrice(betSnapshot.getBetSnapshotItems()
							.get(i).getPrice());
					betHistoryItem.setPriceMatched(betSnapshot
							.getBetSnapshotItems().get(i).getPriceMatched());
					betHistoryItem.setProfitLoss(BigDecimal.ZERO);
					betHistoryItem.setRoundNumber(betSnapshot
							.getBetSnapshotItems().get(i).getRoundNumber());
					betHistoryItem
							.setSelectionReference(betSnapshot
									.getBetSnapshotItems().get(i)
									.getSelectionReference());
					betHistoryItem.setSize(betSnapshot.getBetSnapshotItems()
							.get(i).getSize());
					betHistoryItem.setWinLose(WinLose.NOT_APPLICABLE);
					betHistoryItems.add(betHistoryItem);
				}
			}
		}
	}

	public BetHistory(Currency currency, int start, int end, int total,
			List<BetHistoryItem> betHistoryItems, ErrorCode errorCode,
			String errorDetails, String betStatus, String placedDateStart,
			String placedDateEnd) {
		this.currency = currency;
		this.start = start;
		this.end = end;
		this.total = total;
		this.betHistoryItems = betHistoryItems;
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
		this.betStatus = betStatus;
		this.placedDateStart = placedDateStart;
		this.placedDateEnd = placedDateEnd;
	}

	/**
	 * Every parameter starts with &, so the caller appends the result to a URL that already has a
	 * query. The application context must be an AppState. Example: status settled, channel 7,
	 * start 51, end 100 and no dates give
	 * &betStatus=settled&channelId=7&startRecord=51&endRecord=100&recordCount=50. A null status is
	 * written as betStatus=null.
	 */
	public String getUrlEnd(Context context) {
		String urlEnd = "";
		if (((AppState) context.getApplicationContext()).getChannelSnapshot() != null) {
			urlEnd = "&betStatus=" + this.getBetStatus() + "&channelId="
					+ ((AppState) context.getApplicationContext())
							.getChannelSnapshot().getId()
					+ this.generateDateString();
		} else {
			urlEnd = "&betStatus=" + this.getBetStatus()
					+ this.generateDateString();
		}
		// Paging is sent only when at least one bound is positive. Each bound is added on its own,
		// and recordCount comes with either one.
		if (start > 0 || end > 0) {
			if (this.start > 0) {
				urlEnd += "&startRecord=" + this.start;
			}

			if (this.end > 0) {
				urlEnd += "&endRecord=" + this.end;
			}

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

	public List<BetHistoryItem> getBetHistoryItems() {
		return betHistoryItems;
	}

	public void setBetHistoryItems(List<BetHistoryItem> betHistoryItems) {
		this.betHistoryItems = betHistoryItems;
	}

	public String getBetStatus() {
		return betStatus;
	}

	public void setBetStatus(String betStatus) {
		this.betStatus = betStatus;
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
	 * Returns an empty string when neither date is set, so getUrlEnd adds nothing. An empty date
	 * string counts as unset.
	 */
	private String generateDateString() {
		String dateString = "";

		if (this.placedDateStart != null) {
			if (this.placedDateStart.length() > 0) {
				dateString += "&placedDateStart=" + this.placedDateStart;
			}
		}

		if (this.placedDateEnd != null) {
			if (this.placedDateEnd.length() > 0) {
				dateString += "&placedDateEnd=" + this.placedDateEnd;
			}
		}

		return dateString;
	}

	/**
	 * Never returns null, which lets isFailure and getFullErrorDetails call methods on the result
	 * directly.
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
	 * Uses the stored details when they are non-empty. Only when they are null or empty and the
	 * code is a failure does it fall back to the code's formatted text for this context. A
	 * non-failure with no details yields an empty string.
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
	 * Parcel reads are positional, so the field order here must match the Parcel constructor
	 * exactly. Adding a field means changing both methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(currency);
		out.writeInt(start);
		out.writeInt(end);
		out.writeInt(total);
		// writeList writes each element through writeValue, so each BetHistoryItem goes in as a
		// Serializable.
		out.writeList(betHistoryItems);
		out.writeValue(errorCode);
		out.writeString(errorDetails);
		out.writeString(betStatus);
		out.writeString(placedDateStart);
		out.writeString(placedDateEnd);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<BetHistory> CREATOR = new Parcelable.Creator<BetHistory>() {
		public BetHistory createFromParcel(Parcel in) {
			return new BetHistory(in);
		}

		public BetHistory[] newArray(int size) {
			return new BetHistory[size];
		}
	};

	/**
	 * Reads the fields back in the order writeToParcel wrote them. The class loaders let readValue
	 * and readArrayList resolve the app's own types. readArrayList returns a raw list, hence the
	 * suppressed unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	private BetHistory(Parcel in) {
		currency = (Currency) in.readValue(Currency.class.getClassLoader());
		start = in.readInt();
		end = in.readInt();
		total = in.readInt();
		betHistoryItems = in.readArrayList(BetHistoryItem.class.getClassLoader());
		errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
		errorDetails = in.readString();
		betStatus = in.readString();
		placedDateStart = in.readString();
		placedDateEnd = in.readString();
	}
}
