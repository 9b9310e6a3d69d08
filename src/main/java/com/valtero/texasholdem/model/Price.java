/*
 * A serializable pair of BigDecimals for one price level. BigDecimal keeps the odds and amounts
 * exact in decimal, with no binary rounding.
 */
package com.valtero.texasholdem.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One level of a selection's best back or lay prices: the odds and the amount still unmatched
 * at them.
 */
public class Price implements Serializable {

	private BigDecimal price;
	private BigDecimal amount;

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(final BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(final BigDecimal amount) {
		this.amount = amount;
	}
}
