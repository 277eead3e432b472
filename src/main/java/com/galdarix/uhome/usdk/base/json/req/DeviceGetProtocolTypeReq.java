/*
 * Request that asks for a device's protocol type by its uplusId. It serializes under the key
 * device_get_protocol_type_req, and ProtocolProcessor pairs it with DeviceGetProtocolTypeResp.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceGetProtocolTypeReq extends BasicReq {

  @JsonField(name = "uplusId")
  private String uplusId;

  public String getUplusId() {
    return uplusId;
  }

  public void setUplusId(String uplusId) {
    this.uplusId = uplusId;
  }

  @Override
  public String buildJson() {
    JsonObject builder = new JsonObject();
    builder.put("device_get_protocol_type_req", JsonConverter.toJson(this));
    return builder.toJsonString();
  }

  @Override
  public String toString() {
    return "DeviceGetProtocolTypeReq{" +
        super.toString() +
        "uplusId=" + uplusId +
        '}';
  }
}
