/*
 * Holds one selection in a market: its id, name, status, amount matched, profit or loss, and the
 * best available back and lay price lists. It is a mutable, serializable holder whose accessors
 * store and return values exactly as given, without rounding or copying.
 */
package com.valtero.texasholdem.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Without a declared serialVersionUID, the serialized form's id is computed from the class
 * structure. Both Price lists and their elements must be serializable when an instance is written.
 */
public class Selection implements Serializable {

	private long id;
	private String name;
	private String status;
	private BigDecimal amountMatched;
	private BigDecimal profitLoss;
	private List<Price> bestAvailableToBackPrices;
	private List<Price> bestAvailableToLayPrices;

	/**
	 * Leaves id at 0 and every object field null, including both price lists and both amounts.
	 */
	public Selection() {
	}

	/**
	 * Arguments are stored as passed. Unlike the cash-out classes, the amounts get no null check
	 * and no scaling to two decimals.
	 */
	public Selection(long id, String name, String status, BigDecimal amountMatched, BigDecimal profitLoss,
			List<Price> bestAvailableToBackPrices, List<Price> bestAvailableToLayPrices) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.amountMatched = amountMatched;
		this.profitLoss = profitLoss;
		this.bestAvailableToBackPrices = bestAvailableToBackPrices;
		this.bestAvailableToLayPrices = bestAvailableToLayPrices;
	}

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public BigDecimal getAmountMatched() {
		return amountMatched;
	}

	public void setAmountMatched(final BigDecimal amountMatched) {
		this.amountMatched = amountMatched;
	}

	/**
	 * Returns the stored list directly, so a caller that edits it changes this selection's prices.
	 */
	public List<Price> getBestAvailableToBackPrices() {
		return bestAvailableToBackPrices;
	}

	public void setBestAvailableToBackPrices(final List<Price> bestAvailableToBackPrices) {
		this.bestAvailableToBackPrices = bestAvailableToBackPrices;
	}

	public List<Price> getBestAvailableToLayPrices() {
		return bestAvailableToLayPrices;
	}

	public void setBestAvailableToLayPrices(final List<Price> bestAvailableToLayPrices) {
		this.bestAvailableToLayPrices = bestAvailableToLayPrices;
	}

	public BigDecimal getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(BigDecimal profitLoss) {
		this.profitLoss = profitLoss;
	}
}
