/*
 * Carries the id of a bet to cancel and renders it as a one-element XML request body.
 */
package com.valtero.texasholdem.model.bet;

public class BetCancel {

	private long betId;

	public BetCancel(long betId) {
		this.betId = betId;
	}

	public BetCancel() {

	}

	public long getBetId() {
		return betId;
	}

	public void setBetId(long betId) {
		this.betId = betId;
	}

	/**
	 * Example: betId 42 yields <betCancel><betId>42</betId></betCancel>.
	 */
	public String toXml() {
		String xml = "<betCancel>";
		xml += "<betId>" + this.betId + "</betId>";
		xml += "</betCancel>";
		return xml;
	}
}
