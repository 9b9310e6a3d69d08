/*
 * Pairs the id of an edited bet with the result code the edit produced. The empty constructor
 * leaves betId at 0 and the code null until the setters run.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BetResult;

public class BetEditResult {

	private long betId;
	private BetResult resultCode;

	public BetEditResult() {

	}

	public BetEditResult(long betId, BetResult resultCode) {
		this.betId = betId;
		this.resultCode = resultCode;
	}

	public BetResult getResultCode() {
		return resultCode;
	}

	public void setResultCode(BetResult resultCode) {
		this.resultCode = resultCode;
	}

	public long getBetId() {
		return betId;
	}

	public void setBetId(long betId) {
		this.betId = betId;
	}

}
