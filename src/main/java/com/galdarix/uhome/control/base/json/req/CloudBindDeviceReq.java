/*
 * Holds the user's identifier and token for a cloud bind and serialises them through JsonUtil
 * under the key cloud_bind_device_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

/**
 * Binds a device to the user on the cloud.
 */
public class CloudBindDeviceReq extends BasicOpReq {
    @JsonField(name = "uplusId")
    private String uplusId;

    @JsonField(name = "token")
    private String token;

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The key names the message. The serialised fields become the value nested under that key.
        json.put("cloud_bind_device_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
