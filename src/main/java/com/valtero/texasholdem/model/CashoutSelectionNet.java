/*
 * Holds the net stake, net payout and net profit for one selection in one hand, with its hand
 * number, id and name. The three amounts are kept at two decimal places, rounded half-up. The
 * constructors round them. The setters store values as given, and each amount getter rounds again
 * and writes the result back.
 */
package com.valtero.texasholdem.model;

import java.math.BigDecimal;

public class CashoutSelectionNet {

	private BigDecimal netStake;
	private BigDecimal netPayout;
	private BigDecimal netProfit;

	private int handNumber;
	private long selectionId;
	private String name;

	/**
	 * All amounts start at 0.00, the numeric ids at 0 and name at null.
	 */
	public CashoutSelectionNet() {
		netStake = BigDecimal.ZERO;
		netPayout = BigDecimal.ZERO;
		netProfit = BigDecimal.ZERO;

		setDefaultScales();
	}

	/**
	 * netStake, netPayout and netProfit must not be null, because setDefaultScales calls setScale
	 * on each of them.
	 */
	public CashoutSelectionNet(int handNumber, long selectionId, String name, BigDecimal netStake,
			BigDecimal netPayout, BigDecimal netProfit) {
		this.handNumber = handNumber;
		this.selectionId = selectionId;
		this.name = name;
		this.netStake = netStake;
		this.netPayout = netPayout;
		this.netProfit = netProfit;

		setDefaultScales();
	}

	private void setDefaultScales() {
		netStake = netStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		netPayout = netPayout.setScale(2, BigDecimal.ROUND_HALF_UP);
		netProfit = netProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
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

	/**
	 * Rounds and stores before returning. A set value of 10.125 comes back as 10.13, and the field
	 * then holds 10.13.
	 */
	public BigDecimal getNetStake() {
		netStake = netStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		return netStake;
	}

	/**
	 * No rounding happens here. A null stored through this setter makes the getter throw
	 * NullPointerException.
	 */
	public void setNetStake(final BigDecimal netStake) {
		this.netStake = netStake;
	}

	public BigDecimal getNetPayout() {
		netPayout = netPayout.setScale(2, BigDecimal.ROUND_HALF_UP);
		return netPayout;
	}

	public void setNetPayout(final BigDecimal netPayout) {
		this.netPayout = netPayout;
	}

	public BigDecimal getNetProfit() {
		netProfit = netProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
		return netProfit;
	}

	public void setNetProfit(final BigDecimal netProfit) {
		this.netProfit = netProfit;
	}

}
