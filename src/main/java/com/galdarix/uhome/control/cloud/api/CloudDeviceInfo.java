/*
 * Plain holder of a cloud device's id, MAC, product key, type, name, tags and timestamp, all set
 * through setters. unbindDevice reaches the shared service directly and unsubscribes the resource
 * under the stored deviceId.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

import java.util.ArrayList;

/**
 * 云设备信息
 *
 */
public class CloudDeviceInfo {
    /**
     * 设备id
     */
    private String deviceId;

    /**
     * mac 地址
     */
    private String mac;

    /**
     * 产品密钥
     */
    private String productKey;

    /**
     * 设备类型
     */
    private int type;
    private String name;
    /**
     * Starts out null, so calling addTag or removeTag before setTags throws NullPointerException.
     * getTags returns this same list, so changes made through it bypass the synchronized add and
     * remove.
     */
    private ArrayList<String> tags;
    private long timestamp;

    /**
     * 解除设备绑定
     * @param traceId traceId
     * @param errorCallback error callback
     */
    public void unbindDevice(String traceId, ErrorCallback errorCallback) {
        // Takes the service from CloudControlService.getInstance() rather than from a
        // CloudManager, and unbinds by deviceId.
        CloudControlService service = CloudControlService.getInstance();
        // deviceId must be set before this call; it is passed as is, so an unset id reaches the
        // service as null.
        service.unsubscribeResource(deviceId, traceId, errorCallback);
    }

    /**
     * Duplicates are kept, and removeTag drops only the first matching entry.
     */
    public synchronized void addTag(String tag) {
        tags.add(tag);
    }

    public synchronized void removeTag(String tag) {
        tags.remove(tag);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
