package com.galdarix.uhome.trace.api;

import java.util.HashMap;

/**
 * One node of a device-operation trace: business id and name, device, result code, the user's
 * token, and any further values.
 */
public class DITraceNode {
    private final HashMap<String, String> values = new HashMap<>();

    public DITraceNode(String bId, String bName, String devId, String code, String accessToken) {
        add("bId", bId);
        add("bName", bName);
        add("dId", devId);
        add("code", code);
        add("tk", accessToken);
    }

    /**
     * Adds one value; a null value is left out.
     */
    public void add(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    HashMap<String, String> toMap() {
        return new HashMap<>(values);
    }
}
