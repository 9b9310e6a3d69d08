/*
 * Describes bet placement outcomes with two independent flags: whether the outcome is a failure
 * and whether a message should be shown. OK is the only constant with showMessage false, while
 * REMAINING_CANCELLED and REMAINING_SIZE_CANCELLED_BET_NOT_PLACED are not failures yet still show
 * their message. getValueFormatted resolves the constant's string resource through a Context,
 * falls back to a formatted name when the text is empty, and reports the result through
 * Utils.reportError. UNKNOWN_ERROR is the default.
 */
package com.valtero.texasholdem.enums;

import android.content.Context;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.Utils;

public enum BetResult {
    /**
     * Arguments are value (the constant's own name), failure, showMessage and message resource id,
     * in that order; swapping the two booleans would change which outcomes display a message.
     */
    OK                              ("OK", false, false, R.string.no_error_message),
    UNKNOWN_ERROR                   ("UNKNOWN_ERROR", true, true, R.string.unknown_error),
    BET_REJECTED_SUBMITTED_WITH_INVALID_BET("BET_REJECTED_SUBMITTED_WITH_INVALID_BET", true, true, R.string.bet_rejected_invalid_bet),
    REMAINING_CANCELLED             ("REMAINING_CANCELLED",false, true, R.string.remaining_cancelled),
    SITE_UPGRADE                    ("SITE_UPGRADE", true, true, R.string.site_upgrade),
    ACCOUNT_CLOSED                  ("ACCOUNT_CLOSED", true, true, R.string.account_closed),
    ACCOUNT_SUSPENDED               ("ACCOUNT_SUSPENDED", true, true, R.string.account_suspended),
    ACCOUNT_PENDING_AUTHORIZATION   ("ACCOUNT_PENDING_AUTHORIZATION", true, true, R.string.account_pending_authorization),
    EVENT_CLOSED                    ("EVENT_CLOSED",true, true, R.string.event_closed),
    BET_REJECTED_EVENT_CLOSED       ("BET_REJECTED_EVENT_CLOSED", true, true, R.string.bet_rejected_event_closed),
    SELECTION_ALREADY_LOST          ("SELECTION_ALREADY_LOST", true, true, R.string.selection_already_lost),
    SELECTION_ALREADY_WON           ("SELECTION_ALREADY_WON", true, true, R.string.selection_already_won),
    BETTING_ROUND_STALE             ("BETTING_ROUND_STALE", true, true, R.string.beting_round_stale),
    BET_REJECTED_ROUND_STALE        ("BET_REJECTED_ROUND_STALE", true, true, R.string.beting_rejected_round_stale),
    INTERNAL_ERROR                  ("INTERNAL_ERROR", true, true, R.string.internal_error),
    UNMATCHED_BET_NOT_FOUND         ("UNMATCHED_BET_NOT_FOUND", true, true, R.string.unmatched_bet_not_found),
    ERROR_CALCULATING_EXPOSURE      ("ERROR_CALCULATING_EXPOSURE", true, true, R.string.error_calculating_exposure),
    REMAINING_SIZE_CANCELLED_BET_NOT_PLACED ("REMAINING_SIZE_CANCELLED_BET_NOT_PLACED",false, true, R.string.remaining_size_cancelled_bet_not_placed),
    EXPOSURE_CALCULATION_IN_PROGRESS ("EXPOSURE_CALCULATION_IN_PROGRESS", true, true, R.string.exposure_calculation_in_progress),
    EXPOSURE_OR_AVAILABLE_BALANCE_EXCEEDED  ("EXPOSURE_OR_AVAILABLE_BALANCE_EXCEEDED",true, true, R.string.exposure_or_availiable_balance_exceeded),
    FROM_COUNTRY_ON_EVENT_FORBIDDEN  ("FROM_COUNTRY_ON_EVENT_FORBIDDEN", true, true, R.string.from_country_on_event_forbidden),
    INVALID_ASIAN_LINE_ID           ("INVALID_ASIAN_LINE_ID", true, true, R.string.invalid_asian_line_id),
    INVALID_BET_TYPE                ("INVALID_BET_TYPE", true, true, R.string.invalid_bet_type),
    INVALID_INCREMENT               ("INVALID_INCREMENT", true, true, R.string.invalid_increment),
    INVALID_MARKET                  ("INVALID_MARKET", true, true, R.string.invalid_market),
    INVALID_SELECTION               ("INVALID_SELECTION", true, true, R.string.invalid_selection),
    INVALID_SIZE_OR_PRICE           ("INVALID_SIZE_OR_PRICE", true, true, R.string.invalid_size_or_price),
    LOSS_LIMIT_EXCEEDED             ("LOSS_LIMIT_EXCEEDED", true, true, R.string.loss_limit_exceeded),
    GAME_DOES_NOT_EXIST_OR_STALE    ("GAME_DOES_NOT_EXIST_OR_STALE", true, true, R.string.game_does_not_exist_or_stale),
    GAMEX_EXCLUSION                 ("GAMEX_EXCLUSION", true, true, R.string.gamex_exclusion),
    ;


    /* Fields that store the actual value */
    private final String value;
    private final int stringCode;
    private final boolean failure;
    /**
     * Kept separate from failure so a non-failure outcome can still carry a message, as the two
     * cancelled-remainder constants do.
     */
    private final boolean showMessage;

    private BetResult(String value, boolean failure, boolean showMessage, int stringCode){
        this.value = value;
        this.failure = failure;
        this.stringCode = stringCode;
        this.showMessage = showMessage;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? BetResult.getDefault().value : value;
    }

    /* Identifies default value */
    public static BetResult getDefault(){
        return UNKNOWN_ERROR;
    }


    public boolean isFailure() {
        return failure;
    }

    public boolean showMessage() {
        // Mirrors getValue's fallback: with no value, the default UNKNOWN_ERROR's flag is used,
        // which is true; otherwise the constant's own flag is returned.
        return value == null ? BetResult.getDefault().showMessage : showMessage;
    }

    public String getValueFormatted(Context context){
        String result = getString(context);

        // The formatted name is used only when the resource yields null or empty text; for
        // example, a constant whose resource text is empty returns parseEnumString of its name
        // instead.
        if (result == null || result.length() < 1){
            //no message text, use value instead
            result = Utils.parseEnumString(getValue());
        }        

        // Reached on every path, so even OK passes its text and the Context's runtime class name
        // to Utils.reportError.
        Utils.reportError(result, context.getClass().getName());
        return result;
    }

    public String getString(Context context){
        // Resolves the id with Android's Context.getString, which throws
        // Resources.NotFoundException if the id is not in the app's resources.
        return context.getString(stringCode);
    }
}
