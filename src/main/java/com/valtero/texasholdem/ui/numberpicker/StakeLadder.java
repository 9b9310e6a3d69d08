/*
 * Moves a stake amount up or down by a step that grows with the amount, using an eleven-entry
 * table of thresholds and step sizes. Entries must stay in ascending threshold order for the
 * lookup to work. Any amount below 5, including one below 3, uses the first entry's 0.5 step,
 * because the first threshold is never compared.
 */
package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;

public class StakeLadder implements Ladder{
    private LadderSteps ladderSteps = new LadderSteps();

    public StakeLadder() {
        ladderSteps.addLadderStep(new BigDecimal(3),         new BigDecimal(0.5));
        ladderSteps.addLadderStep(new BigDecimal(5),         new BigDecimal(1));
        ladderSteps.addLadderStep(BigDecimal.TEN,            new BigDecimal(2));
        ladderSteps.addLadderStep(new BigDecimal(20),        new BigDecimal(5));
        ladderSteps.addLadderStep(new BigDecimal(50),        new BigDecimal(10));
        ladderSteps.addLadderStep(new BigDecimal(100),       new BigDecimal(20));
        ladderSteps.addLadderStep(new BigDecimal(200),       new BigDecimal(50));
        ladderSteps.addLadderStep(new BigDecimal(500),       new BigDecimal(100));
        ladderSteps.addLadderStep(new BigDecimal(1000),       new BigDecimal(200));
        ladderSteps.addLadderStep(new BigDecimal(2000),       new BigDecimal(500));
        ladderSteps.addLadderStep(new BigDecimal(5000),       new BigDecimal(1000));

    }

    public BigDecimal increment(BigDecimal number) {
        LadderStep ladderStep = ladderSteps.getIncrement(number);
        // Example: 120 is in the 100 band, so it increments by 20 to 140.00.
        return number.add(ladderStep.getStep()).setScale(2, BigDecimal.ROUND_HALF_EVEN);

    }

    public BigDecimal decrement(BigDecimal number) {
        LadderStep ladderStep = ladderSteps.getDecrement(number);
        // Steps down from 100 use that band's 20 step and give 80.00, but incrementing 80.00 uses
        // the 50 band and gives 90.00.
        return number.subtract(ladderStep.getStep()).setScale(2, BigDecimal.ROUND_HALF_EVEN);

    }

}
