/*
 * Request to read one named attribute, serialized with JsonUtil and wrapped under the key
 * device_attr_read_req.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class DeviceAttrReadReq extends BasicOpReq {
    @JsonField(name = "name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        // Both null and empty names are rejected. If setName is never called, name stays null, and
        // buildJson does not check it.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceAttrReadReq name should not be null");
        }
        this.name = name;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_attr_read_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "DeviceAttrReadReq{" +
                "name=" + name +
                '}';
    }
}
