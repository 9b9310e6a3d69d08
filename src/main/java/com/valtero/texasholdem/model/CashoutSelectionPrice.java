/*
 * Holds one price line of a selection's cash-out: the price, the stake needed, the proposed stake
 * and the payout remaining. All four are kept at two decimal places, rounded half-up, by the
 * constructors and again by each getter, which writes the rounded value back.
 */
package com.valtero.texasholdem.model;

import java.math.BigDecimal;

public class CashoutSelectionPrice {

	private BigDecimal price;
	private BigDecimal stakeNeeded;
	private BigDecimal proposedStake;
	private BigDecimal payoutRemaining;

	/**
	 * Every amount starts as 0.00.
	 */
	public CashoutSelectionPrice() {
		price = BigDecimal.ZERO;
		stakeNeeded = BigDecimal.ZERO;
		proposedStake = BigDecimal.ZERO;
		payoutRemaining = BigDecimal.ZERO;
		
		setDefaultScales();
	}

	/**
	 * None of the four arguments may be null, since setDefaultScales calls setScale on each of
	 * them.
	 */
	public CashoutSelectionPrice(BigDecimal price, BigDecimal stakeNeeded, BigDecimal proposedStake, BigDecimal payoutRemaining) {
		this.price = price;
		this.stakeNeeded = stakeNeeded;
		this.proposedStake = proposedStake;
		this.payoutRemaining = payoutRemaining;
		
		setDefaultScales();
	}
	
	/**
	 * HALF_UP at scale 2: a price of 2.675 becomes 2.68, and 2.674 becomes 2.67.
	 */
	private void setDefaultScales() {
		price = price.setScale(2, BigDecimal.ROUND_HALF_UP);
		stakeNeeded = stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
		proposedStake = proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		payoutRemaining = payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Because setters skip rounding, this getter rounds and stores on each call. A stored 1.999 is
	 * returned and kept as 2.00.
	 */
	public BigDecimal getPrice() {
		price = price.setScale(2, BigDecimal.ROUND_HALF_UP);
		return price;
	}

	public void setPrice(final BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getStakeNeeded() {
		stakeNeeded = stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
		return stakeNeeded;
	}

	public void setStakeNeeded(final BigDecimal stakeNeeded) {
		this.stakeNeeded = stakeNeeded;
	}

	public BigDecimal getProposedStake() {
		proposedStake = proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
		return proposedStake;
	}

	public void setProposedStake(final BigDecimal proposedStake) {
		this.proposedStake = proposedStake;
	}

	public BigDecimal getPayoutRemaining() {
		payoutRemaining = payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);
		return payoutRemaining;
	}

	public void setPayoutRemaining(final BigDecimal payoutRemaining) {
		this.payoutRemaining = payoutRemaining;
	}
	
}
