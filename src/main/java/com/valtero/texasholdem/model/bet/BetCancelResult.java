/*
 * Holds the result code returned for a cancellation. The no-argument constructor leaves the code
 * null until setResultCode is called.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BetResult;

public class BetCancelResult {

	private BetResult resultCode;

	public BetCancelResult() {

	}

	public BetCancelResult(BetResult betResult) {
		this.resultCode = betResult;
	}

	public BetResult getResultCode() {
		return resultCode;
	}

	public void setResultCode(BetResult resultCode) {
		this.resultCode = resultCode;
	}

}
