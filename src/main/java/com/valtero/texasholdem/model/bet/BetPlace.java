/*
 * Describes a new bet: its bid type, price, stake size and the selection it is placed on. toXml
 * serializes these four values into a betPlace element in that order.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BidType;

import java.math.BigDecimal;

public class BetPlace {

	private BidType bidType;
	private BigDecimal price;
	private BigDecimal size;
	private long selectionId;

	public BetPlace() {

	}

	public BetPlace(BidType bidType, BigDecimal price, BigDecimal size,
			long selectionId) {
		this.bidType = bidType;
		this.price = price;
		this.size = size;
		this.selectionId = selectionId;
	}

	public BidType getBidType() {
		return bidType;
	}

	public void setBidType(BidType bidType) {
		this.bidType = bidType;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	public long getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(long selectionId) {
		this.selectionId = selectionId;
	}

	/**
	 * bidType must be non-null because getValue is called on it. A null price or size is written
	 * as the text null. Example: price 1.5 and size 10 give <price>1.5</price><size>10</size>.
	 */
	public String toXml() {
		String xml = "<betPlace>";
		xml += "<bidType>" + this.bidType.getValue() + "</bidType>";
		xml += "<price>" + this.price + "</price>";
		xml += "<size>" + this.size + "</size>";
		xml += "<selectionId>" + this.selectionId + "</selectionId>";
		xml += "</betPlace>";
		return xml;
	}

}
