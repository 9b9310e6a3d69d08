/*
 * A mutable pair of BigDecimal values that serves as one entry of a step table: a lower bound, and
 * the amount added or subtracted at or above it.
 */
package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;

/**
 * Step applies from minVal up to the next entry's minVal.
 */
public class LadderStep {
    /**
     * Unused as a bound when this is a table's first entry, because lookups take entry zero as the
     * fallback.
     */
    private BigDecimal minVal;
    private BigDecimal step;

    public LadderStep() {
    }

    public LadderStep(BigDecimal minVal, BigDecimal step) {
        this.minVal = minVal;
        this.step = step;
    }

    public BigDecimal getMinVal() {
        return minVal;
    }

    public void setMinVal(BigDecimal minVal) {
        this.minVal = minVal;
    }

    public BigDecimal getStep() {
        return step;
    }

    public void setStep(BigDecimal step) {
        this.step = step;
    }
}
