package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.a.a.b;
import com.galdarix.library.a.a_2;
import com.galdarix.library.a.e;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceGetProtocolTypeReq extends BasicReq {

  @b(b = "uplusId")
  private String uplusId;

  public String getUplusId() {
    return uplusId;
  }

  public void setUplusId(String uplusId) {
    this.uplusId = uplusId;
  }

  @Override
  public String buildJson() {
    e builder = new e();
    builder.a("device_get_protocol_type_req", a_2.b(this));
    return builder.a();
  }

  @Override
  public String toString() {
    return "DeviceGetProtocolTypeReq{" +
        super.toString() +
        "uplusId=" + uplusId +
        '}';
  }
}
