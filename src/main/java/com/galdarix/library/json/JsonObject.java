/*
 * Insertion-ordered map of JSON values whose getters convert on read. Strings holding JSON are
 * parsed when an object or array is asked for, and toString gives the Gson text.
 */
package com.galdarix.library.json;

import java.util.LinkedHashMap;

/**
 * A JSON object that keeps its keys in insertion order; its text form is JSON.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    public JsonObject() {
    }

    public JsonObject(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public JsonObject put(String key, Object value) {
        // Returns this instead of the previous value so that puts can chain, which means the
        // replaced value is lost.
        super.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        // Non-string values come back as their JSON text: the number 5 gives "5", and a nested
        // object gives its JSON.
        return value == null ? null : value instanceof String ? (String) value : Json.toText(value);
    }

    public Integer getInteger(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        // Numbers are truncated by intValue, so 3.9 gives 3. Other values are parsed from their
        // trimmed text, and text that is not a number throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public JsonObject getJsonObject(String key) {
        Object value = get(key);
        // A string is parsed on every call into a fresh object that is not stored back. Any other
        // value that is not a JsonObject throws ClassCastException.
        return value instanceof String ? Json.parseJsonObject((String) value) : (JsonObject) value;
    }

    public JsonArray getJsonArray(String key) {
        Object value = get(key);
        return value instanceof String ? (JsonArray) Json.fromTree(com.google.gson.JsonParser.parseString((String) value))
                : (JsonArray) value;
    }

    public String toJsonString() {
        return Json.toText(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
