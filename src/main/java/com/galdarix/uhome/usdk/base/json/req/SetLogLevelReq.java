/*
 * Request that sets the native log level. It serializes under set_log_level_req, and
 * ProtocolProcessor pairs it with SetLogLevelResp.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SetLogLevelReq extends BasicReq {
  /**
   * Sent unchanged under logLevel; it stays 0 unless set.
   */
  @JsonField(name = "logLevel")
  private int logLevel;

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  @Override
  public String buildJson() {
    JsonObject builder = new JsonObject();
    builder.put("set_log_level_req", JsonConverter.toJson(this));
    return builder.toJsonString();
  }

  @Override
  public String toString() {
    return "SetLogLevelReq{" +
        super.toString() +
        ", logLevel=" + logLevel +
        '}';
  }
}
