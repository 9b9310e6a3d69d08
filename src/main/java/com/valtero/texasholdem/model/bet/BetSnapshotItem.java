/*
 * Serializable record of one bet: its id, bid type, placed/cancelled/matched dates kept as plain
 * strings, requested price and size, the selection it is on, the matched price, an update stamp
 * and a round number. Apart from accessors, its only logic is getFormattedBet, which builds a
 * one-line label and shows the matched price in place of the requested one once priceMatched is
 * set.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds the information about each bet.
 *
 */
public class BetSnapshotItem implements Serializable {

    private long betId;
    private BidType bidType;
    /**
     * Date fields are stored exactly as given and never parsed, so their format is whatever the
     * producer supplied.
     */
    private String placedDate;
    private String cancelledDate;
    private String matchedDate;
    private BigDecimal price;
    private BigDecimal size;
    private SelectionReference selectionReference;
    /**
     * Null until a match price is known; getFormattedBet uses null as the signal to fall back to
     * price.
     */
    private BigDecimal priceMatched;

    private long updateStamp;
    private int roundNumber;

    public BetSnapshotItem() {
        // Empty constructor
    }

    /**
     * Stores every argument as passed with no checks, so any reference field may be null here.
     */
    public BetSnapshotItem(final long betId, final BidType bidType, final String placedDate,
                           final String cancelledDate, final String matchedDate, final BigDecimal price,
                           final BigDecimal size, final SelectionReference selectionReference,
                           final BigDecimal priceMatched, final long updateStamp, final int roundNumber) {
        super();
        this.betId = betId;
        this.bidType = bidType;
        this.placedDate = placedDate;
        this.cancelledDate = cancelledDate;
        this.matchedDate = matchedDate;
        this.price = price;
        this.size = size;
        this.selectionReference = selectionReference;
        this.priceMatched = priceMatched;
        this.updateStamp = updateStamp;
        this.roundNumber = roundNumber;
    }

    public long getBetId() {
        return betId;
    }

    public void setBetId(long betId) {
        this.betId = betId;
    }

    public BidType getBidType() {
        return bidType;
    }

    public void setBidType(BidType bidType) {
        this.bidType = bidType;
    }

    public String getPlacedDate() {
        return placedDate;
    }

    public void setPlacedDate(String placedDate) {
        this.placedDate = placedDate;
    }

    public String getCancelledDate() {
        return cancelledDate;
    }

    public void setCancelledDate(String cancelledDate) {
        this.cancelledDate = cancelledDate;
    }

    public String getMatchedDate() {
        return matchedDate;
    }

    public void setMatchedDate(String matchedDate) {
        this.matchedDate = matchedDate;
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

    public SelectionReference getSelectionReference() {
        return selectionReference;
    }

    public void setSelectionReference(SelectionReference selectionReference) {
        this.selectionReference = selectionReference;
    }

    public BigDecimal getPriceMatched() {
        return priceMatched;
    }

    public void setPriceMatched(BigDecimal priceMatched) {
        this.priceMatched = priceMatched;
    }

    public long getUpdateStamp() {
        return updateStamp;
    }

    public void setUpdateStamp(long updateStamp) {
        this.updateStamp = updateStamp;
    }

    public int getRoundNumber() {
        return roundNumber;
    }

    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    /**
     * Builds "selection - symbol size @ price" from BigDecimal.toString output, so scale is kept:
     * name "Player 1", symbol "$", size 10.00 and priceMatched 2.5 give "Player 1 - $10.00 @ 2.5".
     * selectionReference and currency must be non-null or a NullPointerException is thrown; a null
     * price or size prints as "null".
     */
    public String getFormattedBet(final Currency currency) {
        String formattedString;

        // Matched price wins whenever present, even if it equals the requested price.
        if (priceMatched != null) {
            formattedString = selectionReference.getSelectionName() + " - " + currency.getSymbol() + getSize() + " @ " + getPriceMatched();
        } else {
            formattedString = selectionReference.getSelectionName() + " - " + currency.getSymbol() + getSize() + " @ " + getPrice();
        }

        return formattedString;
    }
}
