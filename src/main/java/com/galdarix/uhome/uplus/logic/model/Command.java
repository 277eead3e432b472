/*
 * A value holder pairing a command name with a value and a manual flag. No method changes the
 * fields after construction, and toString prints all three.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;

public class Command implements Serializable {

    private String name;

    private String value;

    private final boolean manual;

    /**
     * The two-argument form always marks the command as manual. A non-manual command needs the
     * three-argument constructor.
     */
    public Command(String name, String value) {
        this(name, value, true);
    }

    public Command(String name, String value, boolean manual) {
        this.name = name;
        this.value = value;
        this.manual = manual;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isManual() {
        return manual;
    }

    @Override
    public String toString() {
        return "Command{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", manual=" + manual +
                '}';
    }
}
