/*
 * Gives payment card errors a failure flag and a message resource; OK is the only non-failure and
 * UNKNOWN the default. getValueFormatted resolves and reports the text the same way as the login
 * enums.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum PaymentCardError {
    OK                              ("OK", false, R.string.no_error_message),
    /**
     * UNKNOWN and API_ERROR use the same no_error_message resource as OK, so their displayed text
     * can fall back to the formatted name while their failure flags stay true.
     */
    UNKNOWN                         ("UNKNOWN", true,  R.string.no_error_message),
    INVALID_PASSWORD                ("INVALID_PASSWORD", true,  R.string.invalid_password),
    ACCOUNT_INACTIVE                ("ACCOUNT_INACTIVE", true,  R.string.account_inactive),
    UNAUTHORIZED                    ("UNAUTHORIZED", true,  R.string.unauthorized),
    API_ERROR                       ("API_ERROR", true,  R.string.no_error_message),
    ;


    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    private final boolean failure;


    private PaymentCardError(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? PaymentCardError.getDefault().value : value;
    }

    /* Identifies default value */
    public static PaymentCardError getDefault(){
        return UNKNOWN;
    }


    public boolean isFailure() {
        return failure;
    }

    public String getValueFormatted(Context context){
        String result = getString(context);
        if (result == null || result.length() < 1){
            //no message text, use value instead
            result = Utils.parseEnumString(getValue());
        }
 
        // Reached on both paths, so every call reports its text with the Context's runtime class
        // name.
        Utils.reportError(result, context.getClass().getName());
        return result;
    }

    public String getString(Context context){
        // Throws Android's Resources.NotFoundException if the id is not in the app's resources.
        return context.getString(stringCode);
    }
}
