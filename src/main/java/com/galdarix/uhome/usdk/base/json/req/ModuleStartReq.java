/*
 * Request that starts the module, carrying a client id, a profile URL and a save path for the
 * profile. buildJson wraps the serialized fields under module_start_req, ProtocolProcessor pairs
 * the request with ModuleStartResp, and NativeRequestSender passes the resulting text to the
 * native layer.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ModuleStartReq extends BasicReq {

  /**
   * Serialized as clientId; it stays null until setClientId is called.
   */
  @JsonField(name = "clientId")
  private String clientId;

  /**
   * Serialized as profileUrl, next to profileSavePath, the path where the profile is saved.
   */
  @JsonField(name = "profileUrl")
  private String profileUrl;

  /**
   * 配置文件保存的路径
   */
  @JsonField(name = "profileSavePath")
  private String profileSavePath;

  @Override
  public String buildJson() {
    JsonObject builder = new JsonObject();
    builder.put("module_start_req", JsonConverter.toJson(this));
    return builder.toJsonString();
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getProfileUrl() {
    return profileUrl;
  }

  public void setProfileUrl(String profileUrl) {
    this.profileUrl = profileUrl;
  }

  public String getProfileSavePath() {
    return profileSavePath;
  }

  public void setProfileSavePath(String profileSavePath) {
    this.profileSavePath = profileSavePath;
  }

  @Override
  public String toString() {
    return "ModuleStartReq{" +
            super.toString() +
            ", clientId=" + clientId +
            ", profileUrl=" + profileUrl +
            ", profileSavePath=" + profileSavePath +
            '}';
  }
}
