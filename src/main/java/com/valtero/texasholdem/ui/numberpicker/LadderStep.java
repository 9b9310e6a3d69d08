package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;

/**
 * Step applies from maxVal up to the next entry's maxVal, so maxVal works as a lower bound.
 */
public class LadderStep {
    private BigDecimal maxVal;
    private BigDecimal step;

    public LadderStep() {
    }

    public LadderStep(BigDecimal maxVal, BigDecimal step) {
        this.maxVal = maxVal;
        this.step = step;
    }

    public BigDecimal getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(BigDecimal maxVal) {
        this.maxVal = maxVal;
    }

    public BigDecimal getStep() {
        return step;
    }

    public void setStep(BigDecimal step) {
        this.step = step;
    }
}
