/*
 * Equality and hashing use only name and code, so a time-stamped clone still matches in a HashSet
 * or HashMap key. desc, clear and time are ignored by both.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;

/**
 * A device alarm as the config declares it; the one marked clear cancels all others. A reported
 * caution is a clone that carries the report's time, and equals its declaration.
 */
public class Caution implements Serializable, Cloneable {

    private String name;

    private String code;

    private String desc;

    private boolean clear;

    private String time;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isClear() {
        return clear;
    }

    /**
     * This is the only setter, and time takes no part in equality, so setting it after insertion
     * into a HashSet keeps the entry findable.
     */
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public Caution clone() throws CloneNotSupportedException {
        return (Caution) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Caution.
        if (o == null || getClass() != o.getClass()) return false;
        Caution that = (Caution) o;
        return (name == null ? that.name == null : name.equals(that.name))
                && (code == null ? that.code == null : code.equals(that.code));
    }

    @Override
    public int hashCode() {
        // For example, a null name with code "E1" hashes to 31 * 0 + "E1".hashCode(). Equal
        // cautions always hash alike because both methods read the same two fields.
        return 31 * (name == null ? 0 : name.hashCode()) + (code == null ? 0 : code.hashCode());
    }

    @Override
    public String toString() {
        return "Caution{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", clear=" + clear +
                ", time='" + time + '\'' +
                '}';
    }
}
