/*
 * Moves a BigDecimal value up or down by one ladder step.
 */
package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;

public interface Ladder {
    public BigDecimal increment(BigDecimal number);
    public BigDecimal decrement(BigDecimal number);
}
