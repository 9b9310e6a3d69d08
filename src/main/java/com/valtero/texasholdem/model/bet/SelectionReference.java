/*
 * A serializable holder that pairs a selection's id and name with the MarketReference of its
 * market. The reference is kept as the object it was set with. A new instance has selection id 0
 * and a null name and market.
 */
package com.valtero.texasholdem.model.bet;

import java.io.Serializable;

/**
 * The selection a bet is on, with the market it belongs to.
 */
public class SelectionReference implements Serializable {

	private MarketReference marketReference;
	private long selectionId;
	private String selectionName;

	public MarketReference getMarketReference() {
		return marketReference;
	}

	public void setMarketReference(MarketReference marketReference) {
		this.marketReference = marketReference;
	}

	public long getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(long selectionId) {
		this.selectionId = selectionId;
	}

	public String getSelectionName() {
		return selectionName;
	}

	public void setSelectionName(String selectionName) {
		this.selectionName = selectionName;
	}
}
