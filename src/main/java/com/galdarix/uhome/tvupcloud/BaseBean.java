/*
 * Shared base for request and response beans: it turns a bean into JSON or a key=value form string
 * and builds new instances of the same runtime class from JSON, using the Gson instance the caller
 * supplies.
 */
package com.galdarix.uhome.tvupcloud;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseBean  implements Serializable {

    private final static String TAG = "BaseBean";

    private static final long serialVersionUID = 5521866797794888211L;

    public String toJson(Gson gson) {
        if (gson == null) {
            return null;
        }
        return gson.toJson(this);
    }

    public String toForm() {
        StringBuilder stringBuilder = new StringBuilder();
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields == null) {
            return stringBuilder.toString();
        }
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            SerializedName name = field.getAnnotation(SerializedName.class);
            String fieldName = null;
            if (name != null) {
                fieldName = name.value();
            }
            if (TextUtils.isEmpty(fieldName)) {
                fieldName = field.getName();
            }
            try {
                stringBuilder.append(fieldName + "=" + field.get(this) + "&");
            } catch (Exception e) {
                Log.e(TAG, "field get error=" + e.getMessage());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a new instance of this object's runtime class and leaves this one untouched; a null
     * Gson or empty text gives null.
     */
    public <T extends BaseBean> T parseJson(Gson gson,String json) throws JsonSyntaxException {
        if (gson == null || TextUtils.isEmpty(json)){
            return null;
        }

        return gson.fromJson(json,(Class<T>) this.getClass());
    }
}
