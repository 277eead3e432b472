/*
 * Pairs a device argument name with its value. The public constructor sends both through the
 * protected setters, which throw IllegalArgumentException on a null or empty name and on a null
 * value; an empty value string is accepted. The protected no-argument constructor skips these
 * checks.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

/**
 * 设备参数
 */

public class DeviceArgument {

  /**
   * 参数名
   */
  private String mName;
  /**
   * 参数值
   */
  private String mValue;

  protected DeviceArgument() {

  }


  public DeviceArgument(final String name, final String value) {
    this.setName(name);
    this.setValue(value);
  }

  public String getName() {
    return mName;
  }

  protected void setName(final String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException(
          "DeviceArgument name must not be empty!");
    }
    this.mName = name;
  }

  public String getValue() {
    return mValue;
  }

  protected void setValue(final String value) {
    if (value == null) {
      throw new IllegalArgumentException("DeviceArgument value must not be null!");
    }
    this.mValue = value;
  }

  @Override
  public String toString() {
    return "DeviceArgument{" +
        "mName=" + mName +
        ", mValue=" + mValue +
        "}";
  }
}
