package com.valtero.texasholdem.enums;

import com.valtero.texasholdem.util.Utils;

import java.math.BigDecimal;

/**
 * Symbols are not unique: "$" covers USD, SGD, HKD, AUD and CAD, and "kr" covers NOK, DKK and SEK.
 * Only the code identifies the currency.
 */
public enum Currency {
    //NAME                              SYMBOL        Minimum stake
    GBP    ("GBP", "\u00A3", new BigDecimal(2.0)),
    EUR    ("EUR", "\u20AC", new BigDecimal(2.0)),
    USD    ("USD", "$", new BigDecimal(4.0)),
    SGD    ("SGD", "$", new BigDecimal(6.0)),
    HKD    ("HKD", "$", new BigDecimal(25.0)),
    AUD    ("AUD", "$", new BigDecimal(6.0)),
    CAD    ("CAD", "$", new BigDecimal(2.0)),
    NOK    ("NOK", "kr", new BigDecimal(30.0)),
    DKK    ("DKK", "kr", new BigDecimal(30.0)),
    SEK    ("SEK", "kr", new BigDecimal(30.0)),
    ;

    /* Fields that store the actual value */
    private final String value;
    private final String symbol;
    private final BigDecimal minStake;


    private Currency(String value, String symbol,  BigDecimal minStake){
        this.value = value;
        this.symbol = symbol;
        this.minStake = minStake;
    }

    /* Falls back to the value of getDefault() when no value is set */
    public String getValue() {
        return value == null ? Currency.getDefault().value : value;
    }

    /* Identifies default value */
    public static Currency getDefault(){
        return GBP;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getValueFormatted() {
        return Utils.parseEnumString(getValue());
    }

    /* Min stake does not change. The value is fixed */
    public BigDecimal getMinStake() {
        // Every call returns the same immutable BigDecimal. The stakes pass through double, but
        // whole numbers convert exactly, so 25.0 gives 25 with scale 0.
        return minStake;
    }
}
