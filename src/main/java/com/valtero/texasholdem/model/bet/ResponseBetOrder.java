/*
 * Carries the outcome of a bet order: per-action result lists for placements, edits and cancels,
 * plus an error code, a result code, a credential status and free-text error details. Through
 * ObjectHandler, isFailure and getFullErrorDetails work out overall status from the two codes,
 * substituting defaults when either is null. parseBundle does nothing, so fields are filled only
 * by the constructor or setters. The Parcelable part writes and reads only the mData int, so none
 * of the lists or codes travel through a Parcel.
 */
package com.valtero.texasholdem.model.bet;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtero.texasholdem.enums.BetResult;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.LoginCredentialsStatus;
import com.valtero.texasholdem.io.ObjectHandler;

import java.util.List;

/**
 * Response to a bet order. Mirrors the structure of the
 * PostBetOrder
 *
 */
public class ResponseBetOrder implements ObjectHandler, Parcelable {
    /**
     * Class-level identifiers for this response type: a content type string, a REST path and a
     * query type; the query type value 3 is the same as ResponseTransferOrder's.
     */
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.responseBetOrder";
    public static String CONTENT_URI = "/rest/v1/bet/order";
    public static int QueryType = 3;


    private List<BetPlacementResult> betPlacementResults;
    private List<BetEditResult> betEditResults;
    private List<BetCancelResult> betCancelResults;
    private ErrorCode errorCode;
    private BetResult resultCode;
    private LoginCredentialsStatus loginCredentials;
    private String errorDetails;

    public ResponseBetOrder() {
        // Empty constructor
    }

    public ResponseBetOrder(final List<BetPlacementResult> betPlacementResults, final List<BetEditResult> betEditResults, final List<BetCancelResult> betCancelResults, final ErrorCode errorCode, final String errorDetails, final BetResult resultCode, final LoginCredentialsStatus loginCredentials) {
        super();
        this.betPlacementResults = betPlacementResults;
        this.betEditResults = betEditResults;
        this.betCancelResults = betCancelResults;
        this.errorCode = errorCode;
        this.errorDetails  = errorDetails;
        this.resultCode = resultCode;
        this.loginCredentials = loginCredentials;
    }

    public List<BetPlacementResult> getBetPlacementResults() {
        return betPlacementResults;
    }

    public void setBetPlacementResults(List<BetPlacementResult> betPlacementResults) {
        this.betPlacementResults = betPlacementResults;
    }

    public List<BetEditResult> getBetEditResults() {
        return betEditResults;
    }

    public void setBetEditResults(List<BetEditResult> betEditResults) {
        this.betEditResults = betEditResults;
    }

    public List<BetCancelResult> getBetCancelResults() {
        return betCancelResults;
    }

    public void setBetCancelResults(List<BetCancelResult> betCancelResults) {
        this.betCancelResults = betCancelResults;
    }

    /**
     * Returns the default result code when none is set, without storing it.
     */
    public BetResult getResultCode() {
        return resultCode != null ? resultCode : BetResult.getDefault();
    }

    public void setResultCode(BetResult resultCode) {
        this.resultCode = resultCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode != null ? errorCode : ErrorCode.getDefault();
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public LoginCredentialsStatus getLoginCredentials() {
        return loginCredentials;
    }

    public void setLoginCredentials(LoginCredentialsStatus loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    /**
     * Intentionally empty: a Bundle passed here changes nothing on this object.
     */
    @Override
    public void parseBundle(Bundle bundle) {
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    /**
     * Picks one message in priority order: non-empty server details first, then the error code's
     * formatted text if it is a failure, then the result code's. With no details and both codes
     * failing, the error code's text is returned; with nothing failing and no details, the result
     * is an empty string.
     */
    @Override
    public String getFullErrorDetails(Context context) {
        String errorDetailsCompiled = "";
        if (errorDetails != null && errorDetails.length() > 0) {
            errorDetailsCompiled = errorDetails;
        }

        // The length check keeps any text chosen earlier, so a later code never overwrites it.
        if (getErrorCode().isFailure() && errorDetailsCompiled.length() < 1) {
            errorDetailsCompiled = getErrorCode().getValueFormatted(context);
        }

        if (getResultCode().isFailure() && errorDetailsCompiled.length() < 1) {
            errorDetailsCompiled = getResultCode().getValueFormatted(context);
        }

        return errorDetailsCompiled;
    }

    /**
     * True when either code reports failure; the login credential status is not consulted here.
     */
    @Override
    public boolean isFailure() {
        boolean failure = false;

        if (getErrorCode().isFailure()) {
            failure = true;
        }

        if (getResultCode().isFailure()) {
            failure = true;
        }

        return failure;
    }


    /**
     * 0 means the parcelled contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only mData; the private Parcel constructor must read the same single int in the same
     * order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mData);
    }

    /**
     * Android requires this static CREATOR so the framework can rebuild instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<ResponseBetOrder> CREATOR
            = new Parcelable.Creator<ResponseBetOrder>() {
        public ResponseBetOrder createFromParcel(Parcel in) {
            return new ResponseBetOrder(in);
        }

        public ResponseBetOrder[] newArray(int size) {
            return new ResponseBetOrder[size];
        }
    };

    /**
     * Set only by the Parcel constructor; objects built any other way keep 0.
     */
    private int mData;

    private ResponseBetOrder(Parcel in) {
        mData = in.readInt();
    }

}
