/*
 * Holds one device alarm as a serializable value: a type name, a free-form value and a timestamp.
 * Only the two-argument constructor validates the name and stamps the current time from TimeUtils;
 * the no-argument one leaves every field null until the protected setters are used.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.util.TimeUtils;

import java.io.Serializable;

/**
 * 设备告警
 */
public class DeviceAlarm implements Serializable {

  /** 时间戳 */
  private String timestamp;

  /** 告警类型 */
  private String name;

  /** 告警信息 */
  private String value;

  public DeviceAlarm() {
  }

  public DeviceAlarm(final String name, final String value) {
    this.setName(name);
    this.setValue(value);
    this.timestamp = TimeUtils.getCurrentDateTime();
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getName() {
    return name;
  }

  /**
   * A null or empty name throws IllegalArgumentException before the field changes.
   */
  protected void setName(final String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("mName is empty");
    }
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  protected void setValue(final String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    StringBuilder format = new StringBuilder("DeviceAlarm[name=%s,value=%s,timestamp=%s]");
    return String.format(format.toString(), name, value, timestamp);
  }

}
