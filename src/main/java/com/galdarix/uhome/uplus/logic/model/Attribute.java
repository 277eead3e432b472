/*
 * Holds one attribute of a device config plus its current display value. value, defaultValue,
 * valueRange and writable have setters, which covers the three fields an Action can rewrite. name,
 * code, operationType, readable and visible have getters only.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A device attribute as the config declares it, with its current display value. operationType
 * holds "I" (sent alone) and/or "G" (sent in a group command).
 */
public class Attribute implements Serializable, Cloneable {

    private String name;

    /**
     * One attribute may carry several codes, and getCode returns this array itself rather than a
     * copy.
     */
    private String[] code;

    private String value;

    private String defaultValue;

    private ValueRange valueRange;

    private String operationType;

    private boolean readable;

    private boolean visible;

    private boolean writable;

    public String getName() {
        return name;
    }

    public String[] getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ValueRange getValueRange() {
        return valueRange;
    }

    public void setValueRange(ValueRange valueRange) {
        this.valueRange = valueRange;
    }

    public String getOperationType() {
        return operationType;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Makes a shallow copy: the code array and the valueRange object are shared with the original,
     * so changing them inside affects both. Replacing them through a setter changes only the one
     * object.
     */
    @Override
    public Attribute clone() throws CloneNotSupportedException {
        return (Attribute) super.clone();
    }

    @Override
    public String toString() {
        return "Attribute{" +
                "name='" + name + '\'' +
                ", code=" + Arrays.toString(code) +
                ", value='" + value + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", valueRange=" + valueRange +
                ", operationType='" + operationType + '\'' +
                ", readable=" + readable +
                ", visible=" + visible +
                ", writable=" + writable +
                '}';
    }
}
