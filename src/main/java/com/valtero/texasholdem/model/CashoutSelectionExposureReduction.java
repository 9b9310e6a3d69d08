/*
 * Holds the cash-out figures for one selection in one hand: payout needed, total proposed stake,
 * possible profit and exposure reduction. It also keeps a list of CashoutSelectionPrice entries, a
 * bet type and an order value. The four amounts are kept at two decimal places, rounded half-up.
 * Both constructors round them through setDefaultScales. The setters store values unrounded, so
 * each amount getter rounds again and writes the result back to the field.
 */
package com.valtero.texasholdem.model;

import com.valtero.texasholdem.enums.BidType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashoutSelectionExposureReduction {

	private BigDecimal payoutNeeded;
	private BigDecimal totalProposedStake;
	private BigDecimal possibleProfit;
	private BigDecimal exposureReduction;
	private BidType betType;

	/**
	 * Starts as an empty ArrayList under the default constructor. The full constructor uses
	 * whatever list the caller passes.
	 */
	private List<CashoutSelectionPrice> cashoutSelectionPrices;

	private int handNumber;
	private long selectionId;
	private String name;
	private int selectionOrder;

	/**
	 * Besides the zero amounts, the BACK bet type and the empty list, handNumber, selectionId and
	 * selectionOrder stay 0 and name stays null.
	 */
	public CashoutSelectionExposureReduction() {
		payoutNeeded = BigDecimal.ZERO;
		totalProposedStake = BigDecimal.ZERO;
		possibleProfit = BigDecimal.ZERO;
		exposureReduction = BigDecimal.ZERO;
		betType = BidType.BACK;

		cashoutSelectionPrices = new ArrayList<>();

		setDefaultScales();
	}

	/**
	 * All four BigDecimal amounts must be non-null, because setDefaultScales calls setScale on
	 * each of them and a null would throw NullPointerException here.
	 */
	public CashoutSelectionExposureReduction(int handNumber, long selectionId, String name, BigDecimal payoutNeeded, List<CashoutSelectionPrice> cashoutSelectionPrices,
			BigDecimal totalProposedStake, BigDecimal possibleProfit, BigDecimal exposureReduction,
			int selectionOrder, BidType betType) {
		this.handNumber = handNumber;
		this.selectionId = selectionId;
		this.name = name;
		this.payoutNeeded = payoutNeeded;
		this.cashoutSelectionPrices = cashoutSelectionPrices;
		this.totalProposedStake = totalProposedStake;
		this.possibleProfit = possibleProfit;
		this.exposureReduction = exposureReduction;
		this.selectionOrder = selectionOrder;
		this.betType = betType;

		setDefaultScales();
	}

	/**
	 * Rounds to two places with HALF_UP. For example, 1.005 becomes 1.01 and 2.344 becomes 2.34,
	 * while a zero becomes 0.00. ROUND_HALF_UP is the older int constant that stands for
	 * RoundingMode.HALF_UP.
	 */
	private void setDefaultScales() {
		payoutNeeded = payoutNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
		totalProposedStake = totalProposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		possibleProfit = possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
		exposureReduction = exposureReduction.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public int getHandNumber() {
		return handNumber;
	}

	public void setHandNumber(final int handNumber) {
		this.handNumber = handNumber;
	}

	public long getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(final long selectionId) {
		this.selectionId = selectionId;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public BigDecimal getPayoutNeeded() {
		// The getter has a side effect. If a setter stored 3.456, this returns 3.46 and keeps 3.46
		// in the field. If a setter stored null, this throws NullPointerException.
		payoutNeeded = payoutNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
		return payoutNeeded;
	}

	/**
	 * Stores the value unrounded. Rounding happens the next time the getter runs.
	 */
	public void setPayoutNeeded(final BigDecimal payoutNeeded) {
		this.payoutNeeded = payoutNeeded;
	}

	/**
	 * Returns the held list itself, so changes the caller makes to it show up in this object.
	 */
	public List<CashoutSelectionPrice> getCashoutSelectionPrices() {
		return cashoutSelectionPrices;
	}

	public void setCashoutSelectionPrices(final List<CashoutSelectionPrice> cashoutSelectionPrices) {
		this.cashoutSelectionPrices = cashoutSelectionPrices;
	}

	public BigDecimal getTotalProposedStake() {
		totalProposedStake = totalProposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		return totalProposedStake;
	}

	public void setTotalProposedStake(final BigDecimal totalProposedStake) {
		this.totalProposedStake = totalProposedStake;
	}

	public BigDecimal getPossibleProfit() {
		possibleProfit = possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
		return possibleProfit;
	}

	public void setPossibleProfit(final BigDecimal possibleProfit) {
		this.possibleProfit = possibleProfit;
	}

	public BigDecimal getExposureReduction() {
		exposureReduction = exposureReduction.setScale(2, BigDecimal.ROUND_HALF_UP);
		return exposureReduction;
	}

	public void setExposureReduction(final BigDecimal exposureReduction) {
		this.exposureReduction = exposureReduction;
	}

	public int getSelectionOrder() {
		return selectionOrder;
	}

	public void setSelectionOrder(final int selectionOrder) {
		this.selectionOrder = selectionOrder;
	}

	public BidType getBetType() {
		return betType;
	}

	public void setBetType(final BidType betType) {
		this.betType = betType;
	}
}
