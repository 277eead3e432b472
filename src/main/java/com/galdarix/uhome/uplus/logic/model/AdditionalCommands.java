package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Commands a matched constraint adds to the pending ones, replacing them or before or after them.
 */
public class AdditionalCommands implements Serializable {

    public enum MergeType {
        REPLACE, PREPEND, APPEND
    }

    private List<Command> commands;

    private MergeType mergeType;

    public List<Command> getCommands() {
        return commands;
    }

    public MergeType getMergeType() {
        return mergeType;
    }

    @Override
    public String toString() {
        return "AdditionalCommands{" +
                "commands=" + commands +
                ", mergeType=" + mergeType +
                '}';
    }
}
