package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.a.a.b;
import com.galdarix.library.a.a_2;
import com.galdarix.library.a.e;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SetLogLevelReq extends BasicReq {
  /**
   * Stays 0 if setLogLevel is never called.
   */
  @b(b = "logLevel")
  private int logLevel;

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  @Override
  public String buildJson() {
    e builder = new e();
    builder.a("set_log_level_req", a_2.b(this));
    return builder.a();
  }

  @Override
  public String toString() {
    return "SetLogLevelReq{" +
        super.toString() +
        ", logLevel=" + logLevel +
        '}';
  }
}
