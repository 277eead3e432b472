package com.galdarix.library.json;

/**
 * Parses JSON text into a JsonObject, or into a bean by its fields' wire names.
 */
public class JsonParser {
    public static JsonObject parseObject(String text) {
        return Json.parseJsonObject(text);
    }

    public static <T> T parseAs(String text, Class<T> clazz) {
        return Json.parseObject(text, clazz);
    }
}
