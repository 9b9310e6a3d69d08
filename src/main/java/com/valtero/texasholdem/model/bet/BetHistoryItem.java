/*
 * Holds one bet row of a history listing: id, selection, side, placement time, requested and
 * matched price, stake, profit or loss, outcome and round. Being Serializable lets BetHistory
 * write a list of these into a Parcel. Two helpers format the market label and the placement date
 * for display.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

public class BetHistoryItem implements Serializable {

	private long betId;
	/**
	 * For this object to serialize, the SelectionReference it holds must itself be Serializable.
	 */
	private SelectionReference selectionReference;
	private BidType bidType;
	private String placedDate;
	private BigDecimal price;
	private BigDecimal size;
	private BigDecimal priceMatched;
	private BigDecimal profitLoss;
	private WinLose winLose;
	private int roundNumber;

	public long getBetId() {
		return betId;
	}

	public void setBetId(long betId) {
		this.betId = betId;
	}

	public SelectionReference getSelectionReference() {
		return selectionReference;
	}

	public void setSelectionReference(SelectionReference selectionReference) {
		this.selectionReference = selectionReference;
	}

	public BidType getBidType() {
		return bidType;
	}

	public void setBidType(BidType bidType) {
		this.bidType = bidType;
	}

	public String getPlacedDate() {
		return placedDate;
	}

	public void setPlacedDate(String placedDate) {
		this.placedDate = placedDate;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	public BigDecimal getPriceMatched() {
		return priceMatched;
	}

	public void setPriceMatched(BigDecimal priceMatched) {
		this.priceMatched = priceMatched;
	}

	public BigDecimal getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(BigDecimal profitLoss) {
		this.profitLoss = profitLoss;
	}

	public WinLose getWinLose() {
		return winLose;
	}

	public void setWinLose(WinLose winLose) {
		this.winLose = winLose;
	}

	public int getRoundNumber() {
		return roundNumber;
	}

	public void setRoundNumber(int roundNumber) {
		this.roundNumber = roundNumber;
	}

	/**
	 * Requires selectionReference and its market reference to be set. Example: channel name Table
	 * A and market 123 give Table A, a newline, then Game ID:123, with no space after the colon.
	 */
	public String getFormattedMarket() {
		return this.selectionReference.getMarketReference().getChannelName()
				+ "\nGame ID:"
				+ this.selectionReference.getMarketReference().getMarketId();
	}

	/**
	 * Leaves the parsing and display formatting of the stored date string to Utils.formatDate.
	 */
	public String getFormattedPlacedDate() {
		return Utils.formatDate(this.placedDate);
	}

}
