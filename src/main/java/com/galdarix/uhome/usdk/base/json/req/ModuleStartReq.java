package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.a.a.b;
import com.galdarix.library.a.a_2;
import com.galdarix.library.a.e;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Fields never set stay null when the request is serialized.
 */
public class ModuleStartReq extends BasicReq {

  @b(b = "clientId")
  private String clientId;

  @b(b = "profileUrl")
  private String profileUrl;

  /**
   * 配置文件保存的路径
   */
  @b(b = "profileSavePath")
  private String profileSavePath;

  @Override
  public String buildJson() {
    e builder = new e();
    builder.a("module_start_req", a_2.b(this));
    return builder.a();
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
