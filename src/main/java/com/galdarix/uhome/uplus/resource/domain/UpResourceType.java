/*
 * Maps each resource type to a short text key and back; fromText looks the key up in a static map
 * filled from the five constants and returns null for any text that matches none of them.
 */
package com.galdarix.uhome.uplus.resource.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源类型
 */
public enum UpResourceType {
    ALL_RES(""),
    HTML("h5"),
    REACT_NATIVE("react"),
    DEVICE_CONFIG("config"),
    API_CLOUD("apicloud");

    private final String text;

    UpResourceType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    private static Map<String, UpResourceType> sTypeMap = new HashMap<String, UpResourceType>() {
        {
            put(ALL_RES.text, ALL_RES);
            put(HTML.text, HTML);
            put(REACT_NATIVE.text, REACT_NATIVE);
            put(DEVICE_CONFIG.text, DEVICE_CONFIG);
            put(API_CLOUD.text, API_CLOUD);
        }
    };

    public static UpResourceType fromText(String text) {
        return sTypeMap.get(text);
    }
}
