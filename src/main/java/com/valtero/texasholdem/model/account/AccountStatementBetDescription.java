/*
 * Serializable record of one bet line on a statement: stake size, average price, win/lose outcome
 * and bid type.
 */
package com.valtero.texasholdem.model.account;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.WinLose;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountStatementBetDescription implements Serializable
{
	/**
	 * Defaults give zero amounts, NOT_APPLICABLE and BACK, so getters on a fresh object return
	 * non-null values; the four-argument constructor stores whatever it is given, nulls included.
	 */
	public AccountStatementBetDescription()
	{
		size = BigDecimal.ZERO;
		averagePrice = BigDecimal.ZERO;
		winLose = WinLose.NOT_APPLICABLE;
		bidType = BidType.BACK;
	}
	
	private BigDecimal size;
	private BigDecimal averagePrice;
	private WinLose winLose;
	private BidType bidType;
	
	public AccountStatementBetDescription(BigDecimal size,
			BigDecimal averagePrice, WinLose winLose, BidType bidType) {
		super();
		this.size = size;
		this.averagePrice = averagePrice;
		this.winLose = winLose;
		this.bidType = bidType;
	}

	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	public BigDecimal getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(BigDecimal averagePrice) {
		this.averagePrice = averagePrice;
	}

	public WinLose getWinLose() {
		return winLose;
	}

	public void setWinLose(WinLose winLose) {
		this.winLose = winLose;
	}

	public BidType getBidType() {
		return bidType;
	}

	public void setBidType(BidType bidType) {
		this.bidType = bidType;
	}
}
