/*
 * Names the settled outcomes of a bet, pairing each wire string with a display label; the wire
 * string equals the constant name, so valueOf can read parsed text.
 */
package com.valtero.texasholdem.enums;

public enum WinLose {
    WON("WON", "Won"),
    LOST("LOST", "Lost"),
    TIED("TIED", "Tied"),
    ERROR("ERROR", "Error"),
    FIX("FIX", "Fix"),
    NOT_APPLICABLE("NOT_APPLICABLE", "Not Applicable");

    private final String value;
    private final String formattedValue;

    private WinLose(String value, String formattedValue) {
        this.value = value;
        this.formattedValue = formattedValue;
    }

    public String getValue() {
        return value;
    }

    public String getFormattedValue() {
        return formattedValue;
    }
}
