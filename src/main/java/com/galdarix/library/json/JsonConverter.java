package com.galdarix.library.json;

/**
 * Converts a bean into a JSON tree that keeps the wire names of its fields.
 */
public class JsonConverter {
    public static Object toJson(Object bean) {
        return Json.toTree(bean);
    }
}
