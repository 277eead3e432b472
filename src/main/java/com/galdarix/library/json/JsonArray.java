/*
 * ArrayList of plain values, JsonObjects and nested arrays. Its text form is the Gson output, so
 * printing or concatenating it yields JSON.
 */
package com.galdarix.library.json;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A JSON array; its text form is JSON.
 */
public class JsonArray extends ArrayList<Object> {

    public JsonArray() {
    }

    public JsonArray(int initialCapacity) {
        super(initialCapacity);
    }

    public JsonArray(Collection<?> items) {
        super(items);
    }

    public JsonObject getJsonObject(int index) {
        // The cast is unchecked, so an element that is not a JsonObject throws ClassCastException.
        return (JsonObject) get(index);
    }

    public String toJson() {
        return Json.toText(this);
    }

    public String toJsonString() {
        return toJson();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
