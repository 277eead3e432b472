/*
 * Holds one group command of a config: its name, code and the names of its member attributes.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Attributes that go to the device together, under the group's code (or name).
 */
public class GroupCommand implements Serializable, Cloneable {

    private String name;

    private String code;

    private List<String> attrNameList;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<String> getAttrNameList() {
        return attrNameList;
    }

    /**
     * Makes a shallow copy: the clone shares attrNameList with the original, so editing the list
     * through one object changes it for both.
     */
    @Override
    public GroupCommand clone() throws CloneNotSupportedException {
        return (GroupCommand) super.clone();
    }

    @Override
    public String toString() {
        return "GroupCommand{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", attrNameList=" + attrNameList +
                '}';
    }
}
