/*
 * Collects the place, edit and cancel actions for one market and round, together with a currency,
 * and turns them into a single XML request body. toXml writes the root element's attributes, then
 * asks each action to render its own XML, placements first, then edits, then cancels. Null or
 * empty lists contribute nothing, so an order with no actions still produces a valid empty root
 * element.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.Currency;

import java.util.List;

/**
 * 
 * Contains lists of order actions. Actions can be of type
 * BetPlace, BetEdit or BetCancel.
 * 
 */
public class PostBetOrder {

    private List<BetPlace> betPlace;
    private List<BetEdit> betEdit;
    private List<BetCancel> betCancel;
    private long marketId;
    private int round;
    private Currency currency;

    public PostBetOrder(long marketId, int round, Currency currency, List<BetPlace> betPlace, List<BetEdit> betEdit,
            List<BetCancel> betCancel) {
        super();
        this.marketId = marketId;
        this.round = round;
        this.currency = currency;
        this.betPlace = betPlace;
        this.betEdit = betEdit;
        this.betCancel = betCancel;
    }

    /**
     * Leaves all three lists null, marketId and round at 0 and currency null; toXml and
     * getCurrency are written to cope with these values.
     */
    public PostBetOrder() {
        super();
        betPlace = null;
        betEdit = null;
        betCancel = null;
    }

    public long getMarketId() {
        return marketId;
    }

    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Replaces a null currency with the default and stores it, so every later call and toXml see
     * the same value.
     */
    public Currency getCurrency() {
        if (currency == null) {
            currency = Currency.getDefault();
        }
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public List<BetPlace> getBetPlace() {
        return betPlace;
    }

    public void setBetPlace(List<BetPlace> betPlace) {
        this.betPlace = betPlace;
    }

    public List<BetEdit> getBetEdit() {
        return betEdit;
    }

    public void setBetEdit(List<BetEdit> betEdit) {
        this.betEdit = betEdit;
    }

    public List<BetCancel> getBetCancel() {
        return betCancel;
    }

    public void setBetCancel(List<BetCancel> betCancel) {
        this.betCancel = betCancel;
    }

    public String toXml() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xml = xml + "<postBetOrder xmlns=\"urn:valtero:games:api:v1\" ";
        // Currency is written through string concatenation of getCurrency(), so the default
        // applies when none was set. With marketId 42 and round 3 this yields marketId="42"
        // round="3".
        xml = xml + "marketId=\"" + marketId + "\" round=\"" + round + "\" currency=\"" + getCurrency() + "\">";

        int i;
        // The three loops run in a fixed order, which decides the order of the child elements in
        // the output.
        if (betPlace != null && betPlace.size() > 0) {
            for (i = 0; i < betPlace.size(); i++) {
                xml = xml + betPlace.get(i).toXml();
            }
        }

        if (betEdit != null && betEdit.size() > 0) {
            for (i = 0; i < betEdit.size(); i++) {
                xml = xml + betEdit.get(i).toXml();
            }
        }

        if (betCancel != null && betCancel.size() > 0) {
            for (i = 0; i < betCancel.size(); i++) {
                xml = xml + betCancel.get(i).toXml();
            }
        }

        xml = xml + "</postBetOrder>";

        return xml;
    }
}
