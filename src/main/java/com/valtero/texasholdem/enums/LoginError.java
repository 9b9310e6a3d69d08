/*
 * Maps login error names to a failure flag and a message resource. OK and OK_MESSAGES are the only
 * non-failures, and UNKNOWN is the default. getValueFormatted turns a constant into text by
 * resolving its resource through a Context, using a formatted name when that text is empty, and
 * passing the result to Utils.reportError.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum LoginError {
    /**
     * OK, OK_MESSAGES, UNKNOWN and API_ERROR all use no_error_message, so getString returns the
     * same text for the two successes and for these two failures.
     */
    OK                                          ("OK", false, R.string.no_error_message),
    OK_MESSAGES                                 ("OK_MESSAGES", false,  R.string.no_error_message),
    UNKNOWN                                     ("UNKNOWN", true,  R.string.no_error_message),
    FAILED_MESSAGE                              ("FAILED_MESSAGE", true,  R.string.failed_messages),
    INVALID_USERNAME_OR_PASSWORD                ("INVALID_USERNAME_OR_PASSWORD", true,  R.string.invalid_username_or_password),
    USER_NOT_ACCOUNT_OWNER                      ("USER_NOT_ACCOUNT_OWNER", true,  R.string.user_not_account_owner),
    INVALID_VENDOR_SOFTWARE_ID                  ("INVALID_VENDOR_SOFTWARE_ID", true,  R.string.invalid_vendor_software_id),
    INVALID_PRODUCT                             ("INVALID_PRODUCT", true,  R.string.invalid_product),
    INVALID_LOCATION                            ("INVALID_LOCATION", true,  R.string.invalid_location),
    LOGIN_FAILED_ACCOUNT_LOCKED                 ("LOGIN_FAILED_ACCOUNT_LOCKED", true,  R.string.login_failed_account_locked),
    ACCOUNT_SUSPENDED                           ("ACCOUNT_SUSPENDED", true,  R.string.account_suspended),
    T_AND_C_ACCEPTANCE_REQUIRED                 ("T_AND_C_ACCEPTANCE_REQUIRED", true,  R.string.t_and_c_acceptance_required),
    LOGIN_REQUIRE_TERMS_AND_CONDITIONS_ACCEPTANCE("LOGIN_REQUIRE_TERMS_AND_CONDITIONS_ACCEPTANCE", true,  R.string.login_require_terms_and_conditions_acceptance),
    LOGIN_UNAUTHORIZED                          ("LOGIN_UNAUTHORIZED", true,  R.string.login_unauthorized),
    ACCOUNT_CLOSED                              ("ACCOUNT_CLOSED", true,  R.string.account_closed),
    LOGIN_RESTRICTED_LOCATION                   ("LOGIN_RESTRICTED_LOCATION", true,  R.string.login_restricted_location),
    API_ERROR                                   ("API_ERROR", true,  R.string.no_error_message),
    ;

    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    /**
     * Set per constant and never derived from the resource, so a failure such as API_ERROR can
     * still carry no_error_message.
     */
    private final boolean failure;


    private LoginError(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        // Each constant passes its own name, so this returns, for example, "LOGIN_UNAUTHORIZED"
        // for LOGIN_UNAUTHORIZED.
        return value == null ? LoginError.getDefault().value : value;
    }

    /* Identifies default value */
    public static LoginError getDefault(){
        return UNKNOWN;
    }


    public boolean isFailure() {
        return failure;
    }

    public String getValueFormatted(Context context){
        String result = getString(context);
        // Null or empty text selects the name instead; otherwise the resource text is kept
        // unchanged.
        if (result == null || result.length() < 1){
            //no message text, use value instead
            result = Utils.parseEnumString(getValue());
        }

        // Called for every result, successes included, with the Context's runtime class name as
        // the second argument.
        Utils.reportError(result, context.getClass().getName());
        return result;
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
