/*
 * Names the two sides of a bet, each with the string exchanged with the back end and a capitalised
 * form such as Back.
 */
package com.valtero.texasholdem.enums;

/**
 * Side of a bet. The value is what the back end sends and takes in bidType.
 */
public enum BidType {
    BACK("BACK", "Back"),
    LAY("LAY", "Lay");

    private final String value;
    private final String formattedValue;

    private BidType(String value, String formattedValue) {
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
