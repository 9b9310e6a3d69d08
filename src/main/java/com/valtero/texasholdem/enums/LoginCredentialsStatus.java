/*
 * Represents login outcomes with a failure flag and a message resource. LOGIN_SUCCESS and
 * LOGIN_WITH_MESSAGES are the only non-failures, so a login carrying messages still counts as a
 * success. getValueFormatted resolves the resource through a Context, falls back to a formatted
 * name when the text is empty, and reports the result through Utils.reportError. LOGIN_FAILURE is
 * the default.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum LoginCredentialsStatus {
    /**
     * Marked as a failure, so isFailure() is true when no credentials were submitted, the same as
     * for a rejected login.
     */
    CREDENTIALS_NOT_SUBMITTED                               ("CREDENTIALS_NOT_SUBMITTED", true, R.string.enter_username_password),
    LOGIN_SUCCESS                                           ("LOGIN_SUCCESS", false, R.string.no_error_message),
    LOGIN_ACCOUNT_NOW_LOCKED                                ("LOGIN_ACCOUNT_NOW_LOCKED", true, R.string.account_now_locked),
    LOGIN_ACCOUNT_ALREADY_LOCKED                            ("LOGIN_ACCOUNT_ALREADY_LOCKED", true, R.string.account_locked),
    /**
     * Both terms-acceptance constants and LOGIN_FAILURE use no_error_message, so their displayed
     * text depends on that resource, and the name is used only if it is empty.
     */
    LOGIN_REQUIRE_TERMS_AND_CONDITIONS_ACCEPTANCE           ("LOGIN_REQUIRE_TERMS_AND_CONDITIONS_ACCEPTANCE", true, R.string.no_error_message),
    LOGIN_REQUIRE_POKER_AND_WEB_TERMS_AND_CONDITIONS_ACCEPTANCE("LOGIN_REQUIRE_POKER_AND_WEB_TERMS_AND_CONDITIONS_ACCEPTANCE", true,R.string.no_error_message),
    LOGIN_REQUIRE_REFERRAL_BETEX                            ("LOGIN_REQUIRE_REFERRAL_BETEX", true,R.string.login_require_referral_betex),
    LOGIN_WITH_MESSAGES                                     ("LOGIN_WITH_MESSAGES", false, R.string.login_with_message),
    LOGIN_BANNED_COUNTRY                                    ("LOGIN_BANNED_COUNTRY", true, R.string.login_banned_country),
    LOGIN_BANNED_TRADING_ACCOUNT                            ("LOGIN_BANNED_TRADING_ACCOUNT", true, R.string.login_banned_trading_account),
    LOGIN_BANNED_MARGIN_ACCOUNT                             ("LOGIN_BANNED_MARGIN_ACCOUNT", true, R.string.login_banned_margin_account),
    LOGIN_FAILURE                                           ("LOGIN_FAILURE", true, R.string.no_error_message),
    INVALID_USERNAME_OR_PASSWORD                            ("INVALID_USERNAME_OR_PASSWORD", true, R.string.login_fail),
    ;

    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    private final boolean failure;


    private LoginCredentialsStatus(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? LoginCredentialsStatus.getDefault().value : value;
    }

    /* Identifies default value */
    public static LoginCredentialsStatus getDefault(){
        // Used when value is null; because it is a failure, the fallback reads as a failed login.
        return LOGIN_FAILURE;
    }


    public boolean isFailure() {
        return failure;
    }

    public String getValueFormatted(Context context){
        String error = getString(context);
        if (error == null || error.length() < 1){
            //no message text, use value instead
            error = Utils.parseEnumString(getValue());
        }

        // Runs for whichever text was chosen, so successful statuses are reported too, together
        // with the Context's runtime class name.
        Utils.reportError(error, context.getClass().getName());
        return error;
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
