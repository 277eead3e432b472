/*
 * Holds the parsed contents of one config through getters only. With no constructor or setters,
 * each list stays null until set reflectively. The getters hand out the stored lists themselves,
 * so callers share them with this object.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * A device's config file: its attributes and cautions, the group commands it takes, the
 * modifiers and constraints between attributes, and how composite attributes split.
 */
public class DeviceConfig implements Serializable {

    private List<Attribute> attributes;

    private List<Caution> cautions;

    private List<GroupCommand> groupCommands;

    private List<Modifier> modifiers;

    private List<Constraint> constraints;

    private List<Splitter> splitters;

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<Caution> getCautions() {
        return cautions;
    }

    public List<GroupCommand> getGroupCommands() {
        return groupCommands;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public List<Constraint> getConstraints() {
        return constraints;
    }

    public List<Splitter> getSplitters() {
        return splitters;
    }

    @Override
    public String toString() {
        // Prints every list in full through each element's toString, so a large config gives a
        // very long string.
        return "DeviceConfig{" +
                "attributes=" + attributes +
                ", cautions=" + cautions +
                ", groupCommands=" + groupCommands +
                ", modifiers=" + modifiers +
                ", constraints=" + constraints +
                ", splitters=" + splitters +
                '}';
    }
}
