/*
 * Serializable holder for a market's id, its channel id and name, and the game start date as an
 * unparsed string; it has no logic beyond its constructors and accessors.
 */
package com.valtero.texasholdem.model.bet;

import java.io.Serializable;

/**
 * Basic market reference information.
 * 
 * 
 */
public class MarketReference implements Serializable {

    private long marketId;
    private long channelId;
    private String channelName;
    /**
     * Kept as a string, so no date validation or time zone handling happens here.
     */
    private String gameStartDate;

    public MarketReference() {
        // Empty constructor
    }

    /**
     * Copies the four values as given; the no-arg constructor leaves both ids at 0 and both
     * strings null.
     */
    public MarketReference(final long marketId, final long channelId, final String channelName, final String gameStartDate) {
        super();
        this.marketId = marketId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.gameStartDate = gameStartDate;
    }

    public long getMarketId() {
        return marketId;
    }

    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGameStartDate() {
        return gameStartDate;
    }

    public void setGameStartDate(String gameStartDate) {
        this.gameStartDate = gameStartDate;
    }

}
