/*
 * Lists game lifecycle states with a failure flag; RUNNING and ACTIVATED are the only states not
 * marked as failures, and STOPPED is the default.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum GameState {
    RUNNING             ("RUNNING", false, R.string.no_error_message),
    ACTIVATED           ("ACTIVATED", false, R.string.no_error_message),
    /**
     * Every failure state uses the generic unknown_error resource, so getString returns the same
     * text for all of them.
     */
    STOPPED             ("STOPPED", true, R.string.unknown_error),
    WILL_BE_ABANDONED   ("WILL_BE_ABANDONED", true, R.string.unknown_error),
    ABANDONED           ("ABANDONED", true, R.string.unknown_error),
    DEACTIVATED         ("DEACTIVATED", true, R.string.unknown_error),
    VOIDED              ("VOIDED", true, R.string.unknown_error),
    PENDING_RUNNING     ("PENDING_RUNNING",true, R.string.unknown_error),
    PENDING_ABANDON     ("PENDING_ABANDON",true, R.string.unknown_error),
    PENDING_STOP        ("PENDING_STOP",true, R.string.unknown_error),
    ;

    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    private final boolean failure;


    private GameState(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? GameState.getDefault().value : value;
    }

    /* Identifies default value */
    public static GameState getDefault(){
        // The default is itself a failure state, so isFailure() on the fallback is true.
        return STOPPED;
    }


    public boolean isFailure() {
        return failure;
    }

    /**
     * Gives per-state text by formatting the name, unlike getString; it needs no Context and
     * reports nothing.
     */
    public String getValueFormatted(){
        return Utils.parseEnumString(getValue());
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
