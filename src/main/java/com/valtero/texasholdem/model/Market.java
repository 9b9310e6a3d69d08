/*
 * A serializable holder for a game round's market: its id, next id, currency, status, commission
 * rate, type and selections. Each field is set on its own. Only id, currency, status and
 * selections can be read back, and the selection list is kept as the object passed in.
 */
package com.valtero.texasholdem.model;

import com.valtero.texasholdem.enums.Currency;

import java.io.Serializable;
import java.util.List;

/**
 * The market of a game round with its selections, one per hand.
 */
public class Market implements Serializable {

	private long id;
	private long nextId;
	private Currency currency;
	private String status;
	private double commissionRate;
	private String marketType;
	private List<Selection> selections;

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setNextId(final long nextId) {
		this.nextId = nextId;
	}

	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Takes the currency code of the markets element; an unknown code throws
	 * IllegalArgumentException.
	 */
	public void setCurrency(final String currency) {
		// Currency.valueOf matches the constant name exactly, case included, and throws
		// NullPointerException for a null code.
		this.currency = Currency.valueOf(currency);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setCommissionRate(final double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public void setMarketType(final String marketType) {
		this.marketType = marketType;
	}

	public List<Selection> getSelections() {
		return selections;
	}

	public void setSelections(final List<Selection> selections) {
		this.selections = selections;
	}
}
