package com.valtero.texasholdem.ui.numberpicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Lookups assume entries are sorted by ascending minVal.
 */
public class LadderSteps {
    private List<LadderStep> ladderSteps;

    public LadderSteps() {
        this.ladderSteps = new ArrayList<LadderStep>();
    }

    public LadderSteps(List<LadderStep> ladderSteps) {
        this.ladderSteps = ladderSteps;
    }

    /**
     * Returns the last entry whose minVal is at or below number. The first entry is the fallback
     * and its minVal is never compared. An empty list throws.
     */
    public LadderStep getIncrement (BigDecimal number) {
        LadderStep ladderStep = ladderSteps.get(0);
        for (int i=1; i<ladderSteps.size(); i++){
            if (ladderSteps.get(i).getMinVal().compareTo(number) <= 0) {
                ladderStep = ladderSteps.get(i);
            } else {
                break;
            }
        }
        return ladderStep;
    }

    /**
     * Uses the same rule as getIncrement, so a value on a boundary steps down by that boundary's
     * step.
     */
    public LadderStep getDecrement (BigDecimal number) {
        LadderStep ladderStep = ladderSteps.get(0);
        for (int i=1; i<ladderSteps.size(); i++){
            if (ladderSteps.get(i).getMinVal().compareTo(number) <= 0) {
                ladderStep = ladderSteps.get(i);
            } else {
                break;
            }
        }
        return ladderStep;
    }

    public List<LadderStep> getLadderSteps() {
        return ladderSteps;
    }

    public void setLadderSteps(List<LadderStep> ladderSteps) {
        this.ladderSteps = ladderSteps;
    }

    /**
     * Appends to the end, so entries must be added in ascending minVal order.
     */
    public void addLadderStep(BigDecimal minValue, BigDecimal step) {
        LadderStep ladderStep = new LadderStep(minValue, step);
        ladderSteps.add(ladderStep);
    }
}
