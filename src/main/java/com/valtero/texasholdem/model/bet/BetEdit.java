/*
 * Describes a change to an existing bet. It holds the bet's current price and unmatched size next
 * to the requested new price and new unmatched size, plus the bid type and the selection. toXml
 * flattens all seven fields into a betEdit element in a fixed child order, using the string forms
 * of long and BigDecimal.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BidType;

import java.math.BigDecimal;

public class BetEdit {

	private long betId;
	private BigDecimal price;
	private BigDecimal unmatchedSize;
	private BidType bidType;
	private BigDecimal newPrice;
	/**
	 * The field and its accessors are spelled newUmatchedSize, but toXml writes the element as
	 * newUnmatchedSize.
	 */
	private BigDecimal newUmatchedSize;
	private long selectionId;

	public BetEdit(long betId, BigDecimal price, BigDecimal unmatchedSize,
			BidType bidType, BigDecimal newPrice, BigDecimal newUnmatchedSize,
			long selectionId) {
		this.betId = betId;
		this.price = price;
		this.unmatchedSize = unmatchedSize;
		this.bidType = bidType;
		this.newPrice = newPrice;
		this.newUmatchedSize = newUnmatchedSize;
		this.selectionId = selectionId;
	}

	public BetEdit() {

	}

	public long getBetId() {
		return betId;
	}

	public void setBetId(long betId) {
		this.betId = betId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getUnmatchedSize() {
		return unmatchedSize;
	}

	public void setUnmatchedSize(BigDecimal unmatchedSize) {
		this.unmatchedSize = unmatchedSize;
	}

	public BidType getBidType() {
		return bidType;
	}

	public void setBidType(BidType bidType) {
		this.bidType = bidType;
	}

	public BigDecimal getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(BigDecimal newPrice) {
		this.newPrice = newPrice;
	}

	public BigDecimal getNewUmatchedSize() {
		return newUmatchedSize;
	}

	public void setNewUmatchedSize(BigDecimal newUmatchedSize) {
		this.newUmatchedSize = newUmatchedSize;
	}

	public long getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(long selectionId) {
		this.selectionId = selectionId;
	}

	/**
	 * bidType must be set because its getValue result is written. Any null BigDecimal field is
	 * written as the text null by string concatenation. Example: a price of 2.50 gives
	 * <price>2.50</price>, because BigDecimal keeps its scale.
	 */
	public String toXml() {
		String xml = "<betEdit>";
		xml += "<betId>" + this.betId + "</betId>";
		xml += "<price>" + this.price + "</price>";
		xml += "<unmatchedSize>" + this.unmatchedSize + "</unmatchedSize>";
		xml += "<bidType>" + this.bidType.getValue() + "</bidType>";
		xml += "<newPrice>" + this.newPrice + "</newPrice>";
		xml += "<newUnmatchedSize>" + this.newUmatchedSize
				+ "</newUnmatchedSize>";
		xml += "<selectionId>" + this.selectionId + "</selectionId>";
		xml += "</betEdit>";
		return xml;
	}

}
