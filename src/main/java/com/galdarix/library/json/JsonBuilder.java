package com.galdarix.library.json;

/**
 * Builds one JSON object text, key by key; values may be beans, trees or plain values.
 */
public class JsonBuilder {
    private final JsonObject object = new JsonObject();

    public JsonBuilder put(String key, Object value) {
        object.put(key, value);
        return this;
    }

    public String build() {
        return object.toJsonString();
    }

    public String toJsonString() {
        return build();
    }
}
