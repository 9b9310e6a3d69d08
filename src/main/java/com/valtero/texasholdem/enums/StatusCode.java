/*
 * Lists request outcomes, pairing each wire string with a failure flag and a string resource id
 * for the message shown to the user. Callers test isFailure to decide whether to report the
 * outcome, then getString resolves the message through a Context.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum StatusCode {
    OK("OK", false, R.string.no_error_message),
    FAILED("FAILED", true, R.string.status_failed),
    SITE_UPGRADE("SITE_UPGRADE", true, R.string.site_upgrade);

    private final String value;
    private final boolean failure;
    private final int stringCode;

    StatusCode(String value, boolean failure, int stringCode) {
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /**
     * Falls back to the default constant's string when value is null, so callers never receive
     * null.
     */
    public String getValue() {
        return value == null ? getDefault().value : value;
    }
    
    public static StatusCode getDefault() {
        return FAILED;
    }
    
    public boolean isFailure() {
        return failure;
    }
    
    public String getValueFormatted() {
        return Utils.parseEnumString(getValue());
    }
    
    public String getString(Context context) {
        return context.getString(stringCode);
    }
}
