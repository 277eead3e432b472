/*
 * Describes the body of the device-list response. CommonDataResponse carries a Data, which holds a
 * list of Device entries. Each Device pairs a BaseInfo (id, name, type, Wi-Fi type, online flag)
 * with an ExtendedInfo (brand, type name, room, model, product number, image address, bind type).
 * Data is a static nested class. Device, BaseInfo and ExtendedInfo are inner classes, so each of
 * their instances is tied to an enclosing GetDeviceListResponse instance.
 */
package com.galdarix.uhome.uplus.multiscreen.data.remote;

import com.galdarix.uhome.upcloud.common.CommonDataResponse;

import java.util.List;

public class GetDeviceListResponse extends CommonDataResponse<GetDeviceListResponse.Data> {

  public static class Data {

    /**
     * Stays null until it is set, so callers should check for null before iterating.
     */
    private List<Device> deviceInfos;

    public List<Device> getDeviceInfos() {
      return deviceInfos;
    }

    public void setDeviceInfos(List<Device> deviceInfos) {
      this.deviceInfos = deviceInfos;
    }
  }

  public class Device {

    private BaseInfo baseInfo;
    private ExtendedInfo extendedInfo;

    public BaseInfo getBaseInfo() {
      return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
      this.baseInfo = baseInfo;
    }

    public ExtendedInfo getExtendedInfo() {
      return extendedInfo;
    }

    public void setExtendedInfo(ExtendedInfo extendedInfo) {
      this.extendedInfo = extendedInfo;
    }
  }

  public class BaseInfo {

    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String wifiType;
    /**
     * Defaults to false when it is never set. The accessors are named isOnline and setOnline
     * rather than following the field name.
     */
    private boolean isOnline;

    public String getDeviceId() {
      return deviceId;
    }

    public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
    }

    public String getDeviceName() {
      return deviceName;
    }

    public void setDeviceName(String deviceName) {
      this.deviceName = deviceName;
    }

    public String getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(String deviceType) {
      this.deviceType = deviceType;
    }

    public String getWifiType() {
      return wifiType;
    }

    public void setWifiType(String wifiType) {
      this.wifiType = wifiType;
    }

    public boolean isOnline() {
      return isOnline;
    }

    public void setOnline(boolean online) {
      isOnline = online;
    }
  }

  public class ExtendedInfo {

    /**
     * All fields are strings and stay null when they are not set.
     */
    private String brand;
    private String appTypeName;
    private String room;
    private String model;
    private String prodNo;
    private String imageAddr1;
    private String bindType;

    public String getBrand() {
      return brand;
    }

    public void setBrand(String brand) {
      this.brand = brand;
    }

    public String getAppTypeName() {
      return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
      this.appTypeName = appTypeName;
    }

    public String getRoom() {
      return room;
    }

    public void setRoom(String room) {
      this.room = room;
    }

    public String getModel() {
      return model;
    }

    public void setModel(String model) {
      this.model = model;
    }

    public String getProdNo() {
      return prodNo;
    }

    public void setProdNo(String prodNo) {
      this.prodNo = prodNo;
    }

    public String getImageAddr1() {
      return imageAddr1;
    }

    public void setImageAddr1(String imageAddr1) {
      this.imageAddr1 = imageAddr1;
    }

    public String getBindType() {
      return bindType;
    }

    public void setBindType(String bindType) {
      this.bindType = bindType;
    }
  }
}
