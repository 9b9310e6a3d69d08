/*
 * Translates server error codes into user-facing messages and a failure flag. getValueFormatted
 * first resolves the constant's string resource. Outside AppState.DEV_MODE it swaps in the
 * site-unavailable text for every code whose resource id equals CHANNEL_NOT_RUNNING's; otherwise
 * it falls back to a formatted name when the text is empty. The result is reported through
 * Utils.reportError. UNKNOWN is both the default and the one constant not marked as a failure.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.Utils;

public enum ErrorCode {
    /**
     * Several constants share R.string.no_error_message, which matters in getValueFormatted
     * because the comparison there is on resource ids, not on constants.
     */
    UNKNOWN                                         ("UNKNOWN", false, R.string.no_error_message),
    MAINTENANCE_WORK                                ("MAINTENANCE_WORK", true, R.string.site_upgrade),
    LOGIN_ERROR                                     ("LOGIN_ERROR", true, R.string.no_error_message),
    BANNED_COUNTRY                                  ("BANNED_COUNTRY", true, R.string.illegal_country),
    INPUT_CURRENCY_DOES_NOT_MATCH_ACCOUNT_CURRENCY  ("INPUT_CURRENCY_DOES_NOT_MATCH_ACCOUNT_CURRENCY", true, R.string.input_currency_does_not_match_account_currency),
    INVALID_OR_MISSING_BET_STATUS_CRITERIA          ("INVALID_OR_MISSING_BET_STATUS_CRITERIA", true, R.string.invalid_or_missing_bet_status_criteria),
    INVALID_OR_MISSING_GAME_ID_CRITERIA             ("INVALID_OR_MISSING_GAME_ID_CRITERIA", true, R.string.no_error_message),
    INVALID_GAME_TYPE_CRITERIA                      ("INVALID_GAME_TYPE_CRITERIA", true, R.string.no_error_message),
    INVALID_ACCOUNT_CRITERIA                        ("INVALID_ACCOUNT_CRITERIA", true, R.string.no_error_message),
    INVALID_TIME_ZONE                               ("INVALID_TIME_ZONE", true, R.string.invalid_time_zone),
    INVALID_START_DATE                              ("INVALID_START_DATE", true, R.string.invalid_start_date),
    INVALID_END_DATE                                ("INVALID_END_DATE", true, R.string.invalid_end_date),
    INVALID_START_RECORD                            ("INVALID_START_RECORD", true, R.string.invalid_start_record),
    INVALID_RECORD_COUNT                            ("INVALID_RECORD_COUNT", true, R.string.invalid_record_count),
    INVALID_ORDER_BY_CRITERIA                       ("INVALID_ORDER_BY_CRITERIA", true, R.string.invalid_order_by_criteria),
    INVALID_CHANNEL_ID                              ("INVALID_CHANNEL_ID", true, R.string.invalid_channel_id),
    INVALID_CHANNEL_OR_SELECTIONS_TYPE              ("INVALID_CHANNEL_OR_SELECTIONS_TYPE", true, R.string.invalid_channel_or_selections_type),
    INVALID_MARKET_ID                               ("INVALID_MARKET_ID", true, R.string.invalid_market_id),
    INVALID_SELECTION_ID                            ("INVALID_SELECTION_ID", true, R.string.no_error_message),
    INVALID_BET_ORDER                               ("INVALID_BET_ORDER", true, R.string.invalid_bet_order),
    INVALID_CHANNEL_SNAPSHOT_CRITERIA               ("INVALID_CHANNEL_SNAPSHOT_CRITERIA", true, R.string.no_error_message),
    CHANNEL_NOT_RUNNING                             ("CHANNEL_NOT_RUNNING", true, R.string.no_error_message),
    EXCEPTION                                       ("EXCEPTION", true, R.string.no_error_message);

    /* Fields that store the actual value */
    private final String value;
    /**
     * Compared by value in getValueFormatted, so two constants with the same resource id are
     * handled alike there.
     */
    private final int stringCode;
    private final boolean failure;

    private ErrorCode(String value, boolean failure, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? ErrorCode.getDefault().value : value;
    }

    /* Identifies default value */
    public static ErrorCode getDefault(){
        return UNKNOWN;
    }


    public boolean isFailure() {
        return failure;
    }

    public String getValueFormatted(Context context){
        // This is looked up before the branch, even when the result is replaced, so an id missing
        // from the resources would throw here first.
        String result = getString(context);

        // outside dev mode, codes sharing CHANNEL_NOT_RUNNING's message show the site-unavailable text
        if (!AppState.DEV_MODE && stringCode == CHANNEL_NOT_RUNNING.stringCode){
            result = context.getString(R.string.site_unavailable_text);
        } else if (result == null || result.length() < 1){
            //no message text, use value instead
            result = Utils.parseEnumString(getValue());
        }

        // Runs on all three paths, passing the chosen text and the Context's runtime class name to
        // Utils.reportError.
        Utils.reportError(result, context.getClass().getName());
        return result;
    }

    public String getString(Context context){
        return context.getString(stringCode);
    }
}
