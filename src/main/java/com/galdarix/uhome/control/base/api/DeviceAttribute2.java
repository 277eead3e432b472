/*
 * Serializable name/value attribute whose public setters check input on every call, not only at
 * construction: a null or empty name, or a null value, throws IllegalArgumentException and leaves
 * the field unchanged.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备属性
 */
public class DeviceAttribute2 implements Serializable {

  private String name;
  private String value;

  protected DeviceAttribute2() {
  }

  public DeviceAttribute2(final String name, final String value) {
    this.setName(name);
    this.setValue(value);
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("DeviceAttribute name must not be empty!");
    }
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(final String value) {
    if (value == null) {
      throw new IllegalArgumentException("DeviceAttribute value must not be null!");
    }
    this.value = value;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("%s{");
    sb.append("attrName=%s");
    sb.append(",attrValue=%s");
    sb.append("}");
    // The runtime class's simple name opens the text, so a subclass prints under its own name,
    // e.g. "DeviceAttribute2{attrName=power,attrValue=on}".
    return String.format(sb.toString(), this.getClass().getSimpleName(), name, value);
  }
}
