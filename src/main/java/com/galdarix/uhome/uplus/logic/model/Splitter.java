package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * One device attribute whose value holds several attributes, joined by separator (a regular
 * expression when splitting).
 */
public class Splitter implements Serializable {

    private String deviceAttrName;

    private String separator;

    private List<String> attrNames;

    public String getDeviceAttrName() {
        return deviceAttrName;
    }

    public String getSeparator() {
        return separator;
    }

    public List<String> getAttrNames() {
        return attrNames;
    }

    @Override
    public String toString() {
        return "Splitter{" +
                "deviceAttrName='" + deviceAttrName + '\'' +
                ", separator='" + separator + '\'' +
                ", attrNames=" + attrNames +
                '}';
    }
}
