/*
 * A Serializable bean, filled through setters, that pairs a pending condition with additional
 * commands. Constraints are ordered by the complexity of their pending conditions.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;

public class Constraint implements Serializable, Comparable<Constraint> {

    private PendingCondition pendingCondition;

    private AdditionalCommands additionalCommands;

    public PendingCondition getPendingCondition() {
        return pendingCondition;
    }

    public void setPendingCondition(PendingCondition pendingCondition) {
        this.pendingCondition = pendingCondition;
    }

    public AdditionalCommands getAdditionalCommands() {
        return additionalCommands;
    }

    public void setAdditionalCommands(AdditionalCommands additionalCommands) {
        this.additionalCommands = additionalCommands;
    }

    @Override
    public String toString() {
        return "Constraint{" +
                "pendingCondition=" + pendingCondition +
                ", additionalCommands=" + additionalCommands +
                '}';
    }

    /**
     * Reverses PendingCondition's ascending order, so sorting puts constraints whose condition
     * counts more attributes first. For example, an AND condition over 3 attributes (complexity 3)
     * sorts ahead of an OR condition (complexity 1). Both constraints must have pendingCondition
     * set, since it is dereferenced on each side.
     */
    @Override
    public int compareTo(Constraint other) {
        // The higher complex constraint should be earlier.
        return other.pendingCondition.compareTo(this.pendingCondition);
    }
}
