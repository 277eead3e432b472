package com.galdarix.library.json;

import com.galdarix.library.json.annotation.JsonField;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Entry point of the JSON library: beans are read and written by their fields, with the names
 * and exclusions their {@link JsonField} annotations give.
 */
public class Json {
    /** Fields marked serialize false are neither written nor read, so Gson never looks into their types. */
    private static final ExclusionStrategy NOT_SERIALIZED = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            JsonField field = f.getAnnotation(JsonField.class);
            return field != null && !field.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy((Field f) -> {
                JsonField field = f.getAnnotation(JsonField.class);
                return field == null || field.name().isEmpty() ? f.getName() : field.name();
            })
            .addSerializationExclusionStrategy(NOT_SERIALIZED)
            .addDeserializationExclusionStrategy(NOT_SERIALIZED)
            .create();

    /**
     * Reads a bean from text, then hands each annotated field the text carries to the bean's
     * setter of that field, where it has one, so a setter that checks or completes its value has
     * the last word; a value it refuses fails the parse.
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        JsonElement tree = com.google.gson.JsonParser.parseString(text);
        T bean = GSON.fromJson(tree, clazz);
        if (bean != null && tree.isJsonObject()) {
            callSetters(bean, tree.getAsJsonObject());
        }
        return bean;
    }

    private static void callSetters(Object bean, com.google.gson.JsonObject tree) {
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                JsonField annotation = field.getAnnotation(JsonField.class);
                if (annotation == null || !annotation.serialize() || !tree.has(GSON.fieldNamingStrategy().translateName(field))) {
                    continue;
                }
                String name = field.getName();
                try {
                    Method setter = type.getDeclaredMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                            field.getType());
                    setter.setAccessible(true);
                    field.setAccessible(true);
                    setter.invoke(bean, field.get(bean));
                } catch (NoSuchMethodException e) {
                    // a field without a setter keeps the value read
                } catch (InvocationTargetException e) {
                    throw new com.google.gson.JsonParseException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new com.google.gson.JsonParseException(e);
                }
            }
        }
    }

    public static JsonObject parseJsonObject(String text) {
        return (JsonObject) fromTree(com.google.gson.JsonParser.parseString(text));
    }

    /**
     * A bean as a JSON tree that keeps its field names; maps and lists of beans are converted too.
     */
    static JsonElement toTree(Object value) {
        return GSON.toJsonTree(value);
    }

    static String toText(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Turns a parsed tree into the library's own objects: JsonObject, JsonArray, String, Number,
     * Boolean or null.
     */
    static Object fromTree(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), fromTree(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(fromTree(item));
            }
            return array;
        }
        com.google.gson.JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
}
