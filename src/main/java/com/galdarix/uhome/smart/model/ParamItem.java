package com.galdarix.uhome.smart.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * One name/value argument of an operation on a hosted device.
 */
public class ParamItem {
    @JsonField(name = "name")
    private String name;

    @JsonField(name = "value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
