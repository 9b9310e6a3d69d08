/*
 * Holds the game snapshot for one channel, made of an id, a GameState status, the Game and an
 * optional ErrorCode, and lets it travel between Android components as a Parcelable. Success
 * depends on both the status and the error code. Error text comes from whichever of the two fails,
 * with the status checked first. The Parcel methods write and read the four fields in one fixed
 * order, and CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.GameState;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.model.Game;
import com.valtero.texasholdem.util.AppState;

/**
 * This class will be used to hold all of the retrieved data
 * for the {@link Game} Snapshot
 */
public class ChannelSnapshot implements ObjectHandler, Parcelable {
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.channelSnapshot";
    /**
     * Built once when the class is initialized, so it keeps the AppState.GAME_ID value of that
     * moment. The trailing ? opens a URL query string.
     */
    public static String CONTENT_URI = "/rest/v1/channels/" + AppState.GAME_ID + "/snapshot?";
    public static int QueryType = 3;

    private long id;
    private GameState status;
    private Game game;
    private ErrorCode errorCode;


    public ChannelSnapshot() {}

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so the name must stay as it is.
     */
    public static final Creator<ChannelSnapshot> CREATOR = new Creator<ChannelSnapshot>() {
        @Override
        public ChannelSnapshot createFromParcel(Parcel in) {
            return new ChannelSnapshot(in);
        }

        @Override
        public ChannelSnapshot[] newArray(int size) {
            return new ChannelSnapshot[size];
        }
    };

    public ChannelSnapshot(long id, GameState status, Game game) {
        this.id = id;
        this.status = status;
        this.game = game;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public GameState getStatus() {
        return status;
    }

    public void setStatus(GameState status) {
        this.status = status;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public ErrorCode getErrorCode() {
        // Falls back to ErrorCode.getDefault() when no code was set, as after the three-argument
        // constructor, which leaves errorCode unset.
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
        // Stays empty when neither part fails, and a failing status wins over a failing error
        // code.
        String errorDetailsCompiled = "";
        if (getStatus() != null && getStatus().isFailure()) {
            errorDetailsCompiled = getStatus().getValueFormatted();
        } else if(getErrorCode()!= null && getErrorCode().isFailure()){
            errorDetailsCompiled = getErrorCode().getValueFormatted(context);
        }
        return errorDetailsCompiled;
    }

    @Override
    public boolean isFailure() {
        // Starts as failed and clears only when the error code passes. For example, a passing code
        // with a non-failing status gives false, while a passing code with a null status gives
        // true.
        boolean failure = true;
        if (!getErrorCode().isFailure()) {
            failure = false;
        }
        // A missing status also counts as a failure
        if (getStatus() == null || getStatus().isFailure()) {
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
        out.writeLong(id);
        // writeValue stores a type tag with each value and accepts null, so unset fields come back
        // as null.
        out.writeValue(status);
        out.writeValue(game);
        out.writeValue(errorCode);
    }

    private ChannelSnapshot(Parcel in) {
        id = in.readLong();
        // readValue needs a class loader that can find the stored type.
        status = (GameState) in.readValue(GameState.class.getClassLoader());
        game = (Game) in.readValue(Game.class.getClassLoader());
        errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
    }

}
