/*
 * Holds one modifier action's config, read only through getters. It has no setters or constructor
 * arguments, so its fields stay at their defaults unless something sets them reflectively, for
 * example deserialization.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;

/**
 * Rewrites one attribute: rewriteFields flags which of default value (D), value range (V) and
 * writability (W) it sets.
 */
public class Action implements Serializable {

    private String name;

    private String rewriteFields;

    private String defaultValue;

    private ValueRange valueRange;

    private boolean writable;

    public String getName() {
        return name;
    }

    public String getRewriteFields() {
        return rewriteFields;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public ValueRange getValueRange() {
        return valueRange;
    }

    /**
     * Named getWritable rather than isWritable, and an unset value reads as false.
     */
    public boolean getWritable() {
        return writable;
    }

    @Override
    public String toString() {
        return "Action{" +
                "name='" + name + '\'' +
                ", rewriteFields='" + rewriteFields + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", valueRange=" + valueRange +
                ", writable=" + writable +
                '}';
    }
}
