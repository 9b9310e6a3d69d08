/*
 * Holds the outcome of placing a bet: the id assigned to it and the result code. The no-argument
 * constructor leaves betId at 0 and resultCode null for later setters.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BetResult;

public class BetPlacementResult {

	private long betId;
	private BetResult resultCode;

	public BetPlacementResult() {

	}

	public BetPlacementResult(long betId, BetResult betResult) {
		this.betId = betId;
		this.resultCode = betResult;
	}

	public long getBetId() {
		return betId;
	}

	public void setBetId(long betId) {
		this.betId = betId;
	}

	public BetResult getResultCode() {
		return resultCode;
	}

	public void setResultCode(BetResult resultCode) {
		this.resultCode = resultCode;
	}

}
