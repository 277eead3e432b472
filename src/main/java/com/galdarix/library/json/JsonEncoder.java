package com.galdarix.library.json;

/**
 * Writes beans under their keys as one JSON object text.
 */
public class JsonEncoder {
    private final JsonBuilder builder = new JsonBuilder();

    public JsonEncoder put(String key, Object bean) {
        builder.put(key, Json.toTree(bean));
        return this;
    }

    public String encode() {
        return builder.build();
    }
}
