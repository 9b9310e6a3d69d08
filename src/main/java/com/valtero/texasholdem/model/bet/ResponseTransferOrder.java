/*
 * Carries the outcome of a transfer order: a balance response message, an error code, a credential
 * status and error details. parseBundle fills these from string entries in a Bundle by enum name,
 * and isFailure and getFullErrorDetails merge all three status sources into a single verdict and a
 * single message.
 */
package com.valtero.texasholdem.model.bet;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.enums.BalanceResponseType;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.LoginCredentialsStatus;
import com.valtero.texasholdem.io.ObjectHandler;

/**
 * Object representing the results of a betting transfer order.
 * 
 * 
 */
public class ResponseTransferOrder implements ObjectHandler {

    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.responseTransferOrder";
    public static String CONTENT_URI = "/rest/v1/account/transferOrder";
    public static int QueryType = 3;

    private BalanceResponseType message;
    private ErrorCode errorCode;
    private LoginCredentialsStatus loginCredentials;
    private String errorDetails;

    public ResponseTransferOrder() {
        // Empty constructor
    }

    public ResponseTransferOrder(final BalanceResponseType message, final ErrorCode errorCode, final String errorDetails, final LoginCredentialsStatus loginCredentials) {
        super();
        this.message = message;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
        this.loginCredentials = loginCredentials;
    }

    /**
     * Replaces a null message with the default and stores it, so later checks see the same value.
     */
    public BalanceResponseType getMessage() {
        if (message == null) {
            message = BalanceResponseType.getDefault();
        }
        return message;
    }

    public void setMessage(BalanceResponseType message) {
        this.message = message;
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
     * Each key is optional, and a missing key leaves the field unchanged. Values are converted
     * with valueOf, which throws IllegalArgumentException for an unknown name and
     * NullPointerException for a null value. The "credentialCheck" key fills loginCredentials.
     */
    @Override
    public void parseBundle(Bundle bundle) {
        if (bundle.containsKey("message")) {
            message = BalanceResponseType.valueOf(bundle.getString("message"));
        }

        if (bundle.containsKey("credentialCheck")) {
            loginCredentials = LoginCredentialsStatus.valueOf(bundle.getString("credentialCheck"));
        }

        if (bundle.containsKey("errorCode")) {
            errorCode = ErrorCode.valueOf(bundle.getString("errorCode"));
        }

        if (bundle.containsKey("errorDetails")) {
            errorDetails = bundle.getString("errorDetails");
        }

    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    /**
     * A failing credential status takes priority over even non-empty server details, and a failing
     * message comes next and also replaces those details. The error code's text is used only when
     * neither of these fails and no details are set. For example, details "X" plus a failing
     * message returns the message text, not "X".
     */
    @Override
    public String getFullErrorDetails(Context context) {
        String errorDetailsCompiled = "";
        if (errorDetails != null && errorDetails.length() > 0) {
            errorDetailsCompiled = errorDetails;
        }

        if (loginCredentials != null && loginCredentials.isFailure()) {
            errorDetailsCompiled = loginCredentials.getValueFormatted(context);
        } else
        if (getMessage().isFailure()) {
            errorDetailsCompiled = getMessage().getString(context);
        } else
        if (getErrorCode().isFailure() && errorDetailsCompiled.length() < 1) {
            errorDetailsCompiled = getErrorCode().getValueFormatted(context);
        }

        return errorDetailsCompiled;
    }

    /**
     * True if any of the three sources fails; a null loginCredentials counts as not failing.
     */
    @Override
    public boolean isFailure() {
        boolean failure = false;

        if (getErrorCode().isFailure()) {
            failure = true;
        }

        if (getMessage().isFailure()) {
            failure = true;
        }

        if (loginCredentials != null && loginCredentials.isFailure()) {
            failure = true;
        }

        return failure;
    }
}
