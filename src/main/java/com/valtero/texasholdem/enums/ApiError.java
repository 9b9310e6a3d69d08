/*
 * Maps API error names to a failure flag and an Android string resource, so callers can test
 * isFailure() and turn a code into user-facing text. getValueFormatted looks up the resource
 * through the given Context, falls back to a formatted form of the name when that text is empty,
 * and hands the result to Utils.reportError before returning it. OK is the only constant not
 * marked as a failure, and UNKNOWN is the default.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum ApiError {
    /**
     * Each constant passes its own name as value, then the failure flag, then the message resource
     * id; UNKNOWN uses the same no_error_message resource as OK.
     */
    OK                                  ("OK", false, R.string.no_error_message),
    UNKNOWN                             ("UNKNOWN", true, R.string.no_error_message),
    INTERNAL_ERROR                      ("INTERNAL_ERROR", true, R.string.internal_error),
    EXCEEDED_THROTTLE                   ("EXCEEDED_THROTTLE", true, R.string.exceeded_throttle),
    USER_NOT_SUBSCRIBED_TO_PRODUCT      ("USER_NOT_SUBSCRIBED_TO_PRODUCT", true, R.string.user_not_subscribed_to_product),
    SUBSCRIPTION_INACTIVE_OR_SUSPENDED  ("SUBSCRIPTION_INACTIVE_OR_SUSPENDED", true, R.string.subscription_inactive_or_suspended),
    VENDOR_SOFTWARE_INACTIVE            ("VENDOR_SOFTWARE_INACTIVE", true, R.string.vendor_software_inactive),
    VENDOR_SOFTWARE_INVALID             ("VENDOR_SOFTWARE_INVALID", true, R.string.vendor_software_invalid),
    SERVICE_NOT_AVAILABLE_IN_PRODUCT    ("SERVICE_NOT_AVAILABLE_IN_PRODUCT", true, R.string.service_not_availiable_in_product),
    NO_SESSION                          ("NO_SESSION", true, R.string.no_session),
    TOO_MANY_REQUESTS                   ("TOO_MANY_REQUESTS", true, R.string.too_many_requests),
    PRODUCT_REQUIRES_FUNDED_ACCOUNT     ("PRODUCT_REQUIRES_FUNDED_ACCOUNT", true, R.string.product_requires_funded_account),
    SERVICE_NOT_AVAILABLE_FOR_LOGIN_STATUS ("SERVICE_NOT_AVAILABLE_FOR_LOGIN_STATUS", true, R.string.service_not_availiable_for_login_status),
    ;

    /* Fields that store the actual value */
    private final String value;
    /**
     * Android string resource id read by getString; more than one constant can hold the same id.
     */
    private final int stringCode;
    private final boolean failure;


    private ApiError(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? ApiError.getDefault().value : value;
    }

    /* Identifies default value */
    public static ApiError getDefault(){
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

        // This runs on every call, success codes included, so each call sends the chosen text and
        // the Context's runtime class name to Utils.reportError.
        Utils.reportError(result, context.getClass().getName());
        return result;
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
