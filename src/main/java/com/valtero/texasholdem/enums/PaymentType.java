/*
 * Maps each kind of payment on an account statement to its wire string and a display label. Each
 * wire string equals the constant's name, so valueOf on received text and getValue agree.
 * getDefault supplies UNKNOWN wherever the parser meets text that matches no constant.
 */
package com.valtero.texasholdem.enums;

public enum PaymentType {
    COMMISSION_CHARGED("COMMISSION_CHARGED", "Commission Charged"),
    DEPOSIT("DEPOSIT", "Deposit"),
    WITHDRAWAL("WITHDRAWAL", "Withdrawal"),
    BONUS_ACCEPTED("BONUS_ACCEPTED", "Bonus Accepted"),
    BONUS_CANCELLED("BONUS_CANCELLED", "Bonus Cancelled"),
    BONUS_EXPIRED("BONUS_EXPIRED", "Bonus Expired"),
    BONUS_COMPLETED("BONUS_COMPLETED", "Bonus Completed"),
    UNKNOWN("UNKNOWN", "Unknown");

    private final String value;
    private final String formattedValue;

    private PaymentType(String value, String formattedValue) {
        this.value = value;
        this.formattedValue = formattedValue;
    }

    public String getValue() {
        return value;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public static PaymentType getDefault() {
        return UNKNOWN;
    }
}
