/*
 * Lists account states, each with its wire string, a flag marking whether the state blocks the
 * user, and a string resource id explaining it. ACTIVE and UNKNOWN are the only non-blocking
 * states, and both point at the no-error message. UNKNOWN is also the default. getString turns the
 * resource id into text through the caller's Context.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum UserStatus {
    ACTIVE("ACTIVE", false, R.string.no_error_message),
    UNKNOWN("UNKNOWN", false, R.string.no_error_message),
    CLOSED("CLOSED", true, R.string.closed),
    DUPLICATE_CARDS("DUPLICATE_CARDS", true, R.string.duplicate_cards),
    LOCKED("LOCKED", true, R.string.locked),
    PENDING_AUTH("PENDING_AUTH", true, R.string.pending_auth),
    SUSPENDED("SUSPENDED", true, R.string.suspended),
    TELBET_TCs_NA("TELBET_TCs_NA", true, R.string.telbet_tcs_na),
    SEC_QUES_WRONG_3X("SEC_QUES_WRONG_3X", true, R.string.sec_ques_wrong),
    KYC_SUSPEND("KYC_SUSPEND", true, R.string.kyc_suspend);

    private final String value;
    private final boolean failure;
    private final int stringCode;

    UserStatus(String value, boolean failure, int stringCode) {
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    public String getValue() {
        // Returns UNKNOWN's string if value is null.
        return value == null ? getDefault().value : value;
    }
    
    public static UserStatus getDefault() {
        return UNKNOWN;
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
