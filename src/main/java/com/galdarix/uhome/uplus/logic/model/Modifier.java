package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Actions that rewrite attributes while its trigger matches; the more complex trigger comes first.
 */
public class Modifier implements Serializable, Comparable<Modifier> {

    private Trigger trigger;

    private List<Action> actions;

    public Trigger getTrigger() {
        return trigger;
    }

    public List<Action> getActions() {
        return actions;
    }

    @Override
    public int compareTo(Modifier other) {
        return trigger.compareTo(other.trigger);
    }

    @Override
    public String toString() {
        return "Modifier{" +
                "trigger=" + trigger +
                ", actions=" + actions +
                '}';
    }
}
