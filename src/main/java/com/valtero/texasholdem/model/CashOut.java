/*
 * Holds a cash-out result: the amount to take, the current liability and the profit or loss,
 * together with the list of BetPlace entries they relate to. It is a plain mutable holder whose
 * getters and setters store and return values exactly as given.
 */
package com.valtero.texasholdem.model;

import com.valtero.texasholdem.model.bet.BetPlace;

import java.math.BigDecimal;
import java.util.List;

public class CashOut {

	private BigDecimal takeAmount;
	private BigDecimal currentLiability;
	private BigDecimal profitLoss;
	private List<BetPlace> betPlaces;

	/**
	 * All three amounts start at zero, but betPlaces stays null until it is set, so callers must
	 * assign it before they iterate over it.
	 */
	public CashOut() {
		takeAmount = BigDecimal.ZERO;
		currentLiability = BigDecimal.ZERO;
		profitLoss = BigDecimal.ZERO;
	}

	/**
	 * Stores every argument as passed, without null checks or decimal rounding.
	 */
	public CashOut(BigDecimal takeAmount, BigDecimal currentLiability, BigDecimal profitLoss, List<BetPlace> betPlaces) {
		this.takeAmount = takeAmount;
		this.currentLiability = currentLiability;
		this.profitLoss = profitLoss;
		this.betPlaces = betPlaces;
	}

	public BigDecimal getTakeAmount() {
		return takeAmount;
	}

	public void setTakeAmount(final BigDecimal takeAmount) {
		this.takeAmount = takeAmount;
	}

	public BigDecimal getCurrentLiability() {
		return currentLiability;
	}

	public void setCurrentLiability(final BigDecimal currentLiability) {
		this.currentLiability = currentLiability;
	}

	public BigDecimal getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(final BigDecimal profitLoss) {
		this.profitLoss = profitLoss;
	}

	public List<BetPlace> getBetPlaces() {
		return betPlaces;
	}

	public void setBetPlaces(final List<BetPlace> betPlaces) {
		this.betPlaces = betPlaces;
	}

}
