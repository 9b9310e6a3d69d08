/*
 * Serializable row of an account statement: a reference number, settlement and placement dates
 * kept as strings, a description of what the row is, and its amount and balance.
 */
package com.valtero.texasholdem.model.account;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountStatementItem implements Serializable
{
	/**
	 * The no-argument constructor leaves refNo at 0 and every object field null.
	 */
	public AccountStatementItem(){}
	
	/**
	 * As a long, refNo cannot be null, so an unset reference reads as 0.
	 */
	private long refNo;
	/**
	 * Dates are held as plain strings with no parsing or format check in this class.
	 */
	private String settleDate;
	private String placedDate;
	private AccountStatementDescription accountStatementDescription;
	private BigDecimal amount;
	private BigDecimal balance;
	
	public AccountStatementItem(long refNo, String settleDate,
			String placedDate,
			AccountStatementDescription accountStatementDescription,
			BigDecimal amount, BigDecimal balance) {
		super();
		this.refNo = refNo;
		this.settleDate = settleDate;
		this.placedDate = placedDate;
		this.accountStatementDescription = accountStatementDescription;
		this.amount = amount;
		this.balance = balance;
	}
	
	public long getRefNo() {
		return refNo;
	}
	public void setRefNo(long refNo) {
		this.refNo = refNo;
	}
	public String getSettleDate() {
		return settleDate;
	}
	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}
	public String getPlacedDate() {
		return placedDate;
	}
	public void setPlacedDate(String placedDate) {
		this.placedDate = placedDate;
	}
	public AccountStatementDescription getAccountStatementDescription() {
		return accountStatementDescription;
	}
	public void setAccountStatementDescription(
			AccountStatementDescription accountStatementDescription) {
		this.accountStatementDescription = accountStatementDescription;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
}
