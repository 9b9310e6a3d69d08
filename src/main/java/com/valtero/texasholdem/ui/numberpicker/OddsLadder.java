/*
 * Moves a decimal odds value up or down by a step that grows with the value, using a ten-entry
 * table of thresholds and step sizes. The constructor fills the table in ascending threshold
 * order, which the lookup relies on. Increment and decrement each pick the step for the current
 * value and round the result to two decimal places.
 */
package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;

public class OddsLadder implements Ladder{
    private LadderSteps ladderSteps = new LadderSteps();

    public OddsLadder() {
        ladderSteps.addLadderStep(new BigDecimal(0.99), new BigDecimal(0.01));
        ladderSteps.addLadderStep(new BigDecimal(2.0), new BigDecimal(0.02));
        ladderSteps.addLadderStep(new BigDecimal(3.0), new BigDecimal(0.05));
        ladderSteps.addLadderStep(new BigDecimal(5.0), new BigDecimal(0.1));
        ladderSteps.addLadderStep(new BigDecimal(10.0), new BigDecimal(0.2));
        ladderSteps.addLadderStep(new BigDecimal(20.0), new BigDecimal(0.5));
        ladderSteps.addLadderStep(new BigDecimal(30.0), new BigDecimal(1));
        ladderSteps.addLadderStep(new BigDecimal(50.0), new BigDecimal(2));
        ladderSteps.addLadderStep(new BigDecimal(100.0), new BigDecimal(5));
        ladderSteps.addLadderStep(new BigDecimal(500.0), new BigDecimal(10));
    }

    @Override
    public BigDecimal increment(BigDecimal number) {
        LadderStep ladderStep = ladderSteps.getIncrement(number);
        // Example: 2.50 falls in the 2.0 band, so adding 0.02 gives 2.52. Rounding half-even to
        // two places also drops the long binary tail that the double-built steps carry.
        return number.add(ladderStep.getStep()).setScale(2, BigDecimal.ROUND_HALF_EVEN);

    }

    @Override
    public BigDecimal decrement(BigDecimal number) {
        LadderStep ladderStep = ladderSteps.getDecrement(number);
        // The band is chosen from the current value, so 3.00 steps down by 0.05 to 2.95, while
        // 2.95 steps up by 0.02 to 2.97.
        return number.subtract(ladderStep.getStep()).setScale(2, BigDecimal.ROUND_HALF_EVEN);

    }
}
