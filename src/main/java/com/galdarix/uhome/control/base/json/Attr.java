package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * One attribute of a device, a name and a value, as the native layer reports it.
 */
public class Attr {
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

    public Attr() {
    }

    public Attr(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
