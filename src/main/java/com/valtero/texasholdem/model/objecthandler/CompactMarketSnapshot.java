/*
 * Carries a compact market snapshot, made of an id, a plain-text status, the Game and an optional
 * ErrorCode, as a Parcelable. Failure and error text come only from the error code, and the status
 * string is never checked. Fields are written and read back in one fixed order, with CREATOR
 * calling the private Parcel constructor.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ObjectHandler;
import com.valtero.texasholdem.model.Game;
import com.valtero.texasholdem.util.AppState;

/**
 * This class will be used to hold all of the data retrieved for
 * the compact market snapshot.
 */
public class CompactMarketSnapshot implements ObjectHandler, Parcelable {
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.compactMarketSnapshot";
    /**
     * Computed once at class initialization from AppState.GAME_ID.
     */
    public static String CONTENT_URI = "/rest/v1/channels/" + AppState.GAME_ID + "/snapshot";
    public static int QueryType = 3;

    public static String getUrlEnd() {
        // Returns a query fragment that starts with & and sets game to false. It has no leading ?,
        // so it must follow an existing query part.
        return "&game=false";
    }

    public CompactMarketSnapshot() {
    }

    private long id;
    /**
     * Raw text, not an enum, so nothing here judges it as success or failure.
     */
    private String status;
    private Game game;
    private ErrorCode errorCode;

    public CompactMarketSnapshot(long id, String status, Game game) {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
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
        // constructor.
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
        // Empty unless the error code reports a failure.
        String errorDetailsCompiled = "";
        if (getErrorCode().isFailure()) {
            errorDetailsCompiled = getErrorCode().getValueFormatted(context);
        }
        return errorDetailsCompiled;
    }

    @Override
    public boolean isFailure() {
        // Only the error code decides, whatever the status text says.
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
        // The private constructor reads the fields back in the same order.
        out.writeLong(id);
        // writeString and readString keep a null status as null.
        out.writeString(status);
        out.writeValue(game);
        out.writeValue(errorCode);
    }

    private CompactMarketSnapshot(Parcel in) {
        id = in.readLong();
        status = in.readString();
        game = (Game) in.readValue(Game.class.getClassLoader());
        errorCode = (ErrorCode) in.readValue(ErrorCode.class.getClassLoader());
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling.
     */
    public static final Creator<CompactMarketSnapshot> CREATOR = new Creator<CompactMarketSnapshot>() {
        @Override
        public CompactMarketSnapshot createFromParcel(Parcel in) {
            return new CompactMarketSnapshot(in);
        }

        @Override
        public CompactMarketSnapshot[] newArray(int size) {
            return new CompactMarketSnapshot[size];
        }
    };

}
