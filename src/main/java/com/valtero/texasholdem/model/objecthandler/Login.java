/*
 * Holds the outcome of a login check: a StatusCode, a credential check, a user status and optional
 * error text, filled from a Bundle by parseBundle or set directly. Each enum getter replaces a
 * missing value with its type's default before isFailure and getFullErrorDetails call isFailure on
 * it. Error text sent in the bundle takes precedence over the text built from the enums.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.LoginCredentialsStatus;
import com.valtero.texasholdem.enums.StatusCode;
import com.valtero.texasholdem.enums.UserStatus;
import com.valtero.texasholdem.io.ObjectHandler;

public class Login implements ObjectHandler {
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.login";
    public static String CONTENT_URI = "/rest/v1/ping";
    public static int QueryType = 3;


    private StatusCode statusCodeEnum;
    private LoginCredentialsStatus credentialCheck;
    private UserStatus userStatus;
    private String errorDetails;

    public Login() {
    }

    /**
     * Fields whose keys are absent from the bundle stay null and read back as defaults through the
     * getters.
     */
    public Login(Bundle bundle) {
        parseBundle(bundle);
    }

    public Login(StatusCode statusCodeEnum, LoginCredentialsStatus credentialCheck,
                 UserStatus userStatus, String errorDetails) {
        this.statusCodeEnum = statusCodeEnum;
        this.credentialCheck = credentialCheck;
        this.userStatus = userStatus;
        this.errorDetails = errorDetails;
    }

    public StatusCode getStatusCodeEnum() {
        // Returns StatusCode.getDefault() when no code was set, and the other two enum getters
        // follow the same rule.
        return statusCodeEnum != null ? statusCodeEnum : StatusCode.getDefault();
    }

    public void setStatusCodeEnum(StatusCode statusCodeEnum) {
        this.statusCodeEnum = statusCodeEnum;
    }

    public LoginCredentialsStatus getCredentialCheck() {
        return credentialCheck != null ? credentialCheck : LoginCredentialsStatus.getDefault();
    }

    public void setCredentialCheck(LoginCredentialsStatus credentialCheck) {
        this.credentialCheck = credentialCheck;
    }

    public UserStatus getUserStatus() {
        return userStatus != null ? userStatus : UserStatus.getDefault();
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    @Override
    public boolean isFailure() {
        boolean failure = false;

        // Any one of the three failing marks the whole login as failed.
        if (getStatusCodeEnum().isFailure() ||
                getCredentialCheck().isFailure() ||
                getUserStatus().isFailure())
            failure = true;

        return failure;
    }

    @Override
    public String getFullErrorDetails(Context context) {
        String errorDetailsCompiled = "";

        // Non-empty errorDetails is returned as is, and the enum checks are skipped.
        if (errorDetails != null && errorDetails.length() > 0) {
            errorDetailsCompiled = errorDetails;
        } else {
            // Each later check overwrites the earlier text, so user status beats the credential
            // check, which beats the status code. For example, a failing status code together with
            // a failing user status returns the user status text.
            if (getStatusCodeEnum().isFailure())
                errorDetailsCompiled = getStatusCodeEnum().getValueFormatted();

            if (getCredentialCheck().isFailure()) {

                errorDetailsCompiled = getCredentialCheck().getString(context);

                // getString may give an empty string, which triggers the fallback below.
                if (errorDetailsCompiled.length() == 0) { // If there is no string, fall back onto the enum string
                    errorDetailsCompiled = context.getString(R.string.login_fail,
                            getCredentialCheck().getValueFormatted(context));
                }
            }

            if (getUserStatus().isFailure())
                errorDetailsCompiled = getUserStatus().getValueFormatted();
        }

        return errorDetailsCompiled;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        if (bundle.containsKey("code")) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the key maps to null, so each value must match a constant
            // name exactly.
            statusCodeEnum = StatusCode.valueOf(bundle.getString("code"));
        }

        if (bundle.containsKey("credentialCheck")) {
            credentialCheck = LoginCredentialsStatus.valueOf(bundle.getString("credentialCheck"));
        }

        if (bundle.containsKey("userStatus")) {
            userStatus = UserStatus.valueOf(bundle.getString("userStatus"));
        }

        if (bundle.containsKey("errorDetails")) {
            errorDetails = bundle.getString("errorDetails");
        }
    }
}
