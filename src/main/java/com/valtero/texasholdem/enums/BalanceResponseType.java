/*
 * Lists transfer outcomes, each with its wire name, a failure flag and a message resource; SUCCESS
 * is the only non-failure and FAILED is the default.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum BalanceResponseType {
    SUCCESS                 ("SUCCESS", false, R.string.successful_transfer),
    INSUFFICIENT_FUNDS      ("INSUFFICIENT_FUNDS", true, R.string.insufficient_funds),
    OVER_TRANSFER_LIMIT     ("OVER_TRANSFER_LIMIT", true, R.string.over_transfer_limit),
    FAILED                  ("FAILED", true, R.string.failed_transfer),
    ;

    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    private final boolean failure;


    private BalanceResponseType(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? BalanceResponseType.getDefault().value : value;
    }

    /* Identifies default value */
    public static BalanceResponseType getDefault(){
        // The fallback for unset values is itself a failure, so isFailure() on it returns true.
        return FAILED;
    }


    public boolean isFailure() {
        return failure;
    }

    /**
     * Unlike getString, this needs no Context and never reads the message resource; it only
     * formats the name through Utils.parseEnumString and reports nothing.
     */
    public String getValueFormatted(){
        return Utils.parseEnumString(getValue());
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
