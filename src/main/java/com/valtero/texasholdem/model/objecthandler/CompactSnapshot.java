/*
 * Holds timing and status data for a compact snapshot: three long times, a percentage, market and
 * game status strings, a round number and an optional ErrorCode, passed between components as a
 * Parcelable. Failure and error text come only from the error code. writeToParcel and the private
 * constructor share one fixed field order, and CREATOR drives the rebuild.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.util.AppState;

/**
 * This class will hold information about compact snapshot
 */
public class CompactSnapshot implements ObjectHandler, Parcelable {
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.compactSnapshot";
    /**
     * Fixed once at class initialization with the AppState.GAME_ID value of that moment.
     */
    public static String CONTENT_URI = "/rest/v1/channels/"+ AppState.GAME_ID +"/compactSnapshot";
    public static int QueryType = 3;


    /**
     * The numeric fields start at 0, so an instance built with the no-argument constructor parcels
     * as all zeros.
     */
    private long roundStarts = 0;
    private long betStarts = 0;
    private long serverTime = 0;
    private int percentage = 0;
    /**
     * Stays null until set, and writeString carries that null through the parcel.
     */
    private String marketStatus;
    private int round = 0;
    private String gameStatus;
    private ErrorCode errorCode;


    public CompactSnapshot() {}

    /**
     * Leaves errorCode unset, so getErrorCode returns the default.
     */
    public CompactSnapshot(long roundStarts, long betStarts, long serverTime,
                           int percentage, String marketStatus, int round, String gameStatus) {
        this.roundStarts = roundStarts;
        this.betStarts = betStarts;
        this.serverTime = serverTime;
        this.percentage = percentage;
        this.marketStatus = marketStatus;
        this.round = round;
        this.gameStatus = gameStatus;
    }

    public long getRoundStarts() {
        return roundStarts;
    }

    public void setRoundStarts(long roundStarts) {
        this.roundStarts = roundStarts;
    }

    public long getBetStarts() {
        return betStarts;
    }

    public void setBetStarts(long betStarts) {
        this.betStarts = betStarts;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getMarketStatus() {
        return marketStatus;
    }

    public void setMarketStatus(String marketStatus) {
        this.marketStatus = marketStatus;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public String getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(String gameStatus) {
        this.gameStatus = gameStatus;
    }

    public ErrorCode getErrorCode() {
        // Falls back to ErrorCode.getDefault() when no code was set.
        return errorCode != null ? errorCode : ErrorCode.getDefault();
    }

    public void setErrorCode(final ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void parseBundle(Bundle bundle) {

    }

    @Override
    public String getFullErrorDetails(Context context) {
        // Empty unless the error code fails, and the status strings are not read.
        String errorDetailsCompiled = "";
        if (getErrorCode().isFailure()) {
            errorDetailsCompiled = getErrorCode().getValueFormatted(context);
        }
        return errorDetailsCompiled;
    }

    @Override
    public boolean isFailure() {
        // A failure depends on the error code alone, whatever the status strings hold.
        boolean failure = false;
        if (getErrorCode().isFailure()) {
            failure = true;
        }
        return failure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The private constructor must read the fields back with the same types and order.
        out.writeLong(roundStarts);
        // The layout is three longs, an int, a string, an int, a string, then a typed value. For
        // example, swapping percentage and round on only one side would silently hand back each
        // other's values, since both are ints.
        out.writeLong(betStarts);
        out.writeLong(serverTime);
        out.writeInt(percentage);
        out.writeString(marketStatus);
        out.writeInt(round);
        out.writeString(gameStatus);
        out.writeValue(errorCode);
    }

    private CompactSnapshot(Parcel in) {
        roundStarts = in.readLong();
        betStarts = in.readLong();
        serverTime = in.readLong();
        percentage = in.readInt();
        marketStatus = in.readString();
        round = in.readInt();
        gameStatus = in.readString();
        // readValue needs a class loader able to find the stored type.
        errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
    }

    /**
     * Android locates this public static CREATOR field by name to rebuild instances.
     */
    public static final Creator<CompactSnapshot> CREATOR = new Creator<CompactSnapshot>() {
        @Override
        public CompactSnapshot createFromParcel(Parcel in) {
            return new CompactSnapshot(in);
        }

        @Override
        public CompactSnapshot[] newArray(int size) {
            return new CompactSnapshot[size];
        }
    };

}
