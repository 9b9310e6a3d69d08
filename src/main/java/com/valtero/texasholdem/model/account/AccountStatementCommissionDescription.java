/*
 * Serializable record of a commission line on a statement: payment type, commission rate, net
 * winnings and the market it refers to.
 */
package com.valtero.texasholdem.model.account;

import com.valtero.texasholdem.enums.PaymentType;
import com.valtero.texasholdem.model.bet.MarketReference;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountStatementCommissionDescription implements Serializable
{
	/**
	 * No defaults are set, so every field stays null until a setter or the four-argument
	 * constructor fills it; callers reading rate or winnings must allow for null.
	 */
	public AccountStatementCommissionDescription(){}
	
	private PaymentType paymentType;
	private BigDecimal commissionRate;
	private BigDecimal netWinnings;
	/**
	 * MarketReference must itself be serializable for this object to serialize, since Java
	 * serialization walks every non-transient field.
	 */
	private MarketReference marketReference;

	public AccountStatementCommissionDescription(PaymentType paymentType,
			BigDecimal commissionRate, BigDecimal netWinnings,
			MarketReference marketReference)
	{
		this.paymentType = paymentType;
		this.commissionRate = commissionRate;
		this.netWinnings = netWinnings;
		this.marketReference = marketReference;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public BigDecimal getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(BigDecimal commissionRate) {
		this.commissionRate = commissionRate;
	}

	public BigDecimal getNetWinnings() {
		return netWinnings;
	}

	public void setNetWinnings(BigDecimal netWinnings) {
		this.netWinnings = netWinnings;
	}

	public MarketReference getMarketReference() {
		return marketReference;
	}

	public void setMarketReference(MarketReference marketReference) {
		this.marketReference = marketReference;
	}
}
