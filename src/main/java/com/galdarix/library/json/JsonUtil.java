/*
 * Static wrappers around Json's shared Gson, so results follow the JsonField names and exclusions.
 * parseTree instead returns Gson's own tree.
 */
package com.galdarix.library.json;

import com.google.gson.JsonElement;

/**
 * Bean and tree conversions by the fields' wire names.
 */
public class JsonUtil {
    public static JsonElement toJson(Object value) {
        return Json.toTree(value);
    }

    public static String toJsonString(Object value) {
        return Json.toText(value);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return Json.parseObject(text, clazz);
    }

    public static com.google.gson.JsonObject parseTree(String text) {
        // Throws IllegalStateException when the top level of the text is not an object.
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
    }

    public static <T> T fromJson(JsonElement tree, Class<T> clazz) {
        // Unlike parseObject, this calls no setters afterwards; only the field values are filled
        // in.
        return Json.GSON.fromJson(tree, clazz);
    }
}
