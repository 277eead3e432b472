/*
 * Request describing how to reach one device: module, MAC address, BLE device id, IP and port, an
 * id, a numeric device type, protocol, token, security version and a shared-port value. buildJson
 * serializes these annotated fields with JsonUtil and wraps them under the key device_connect_req.
 * Every setter stores its argument as given, with no checks.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class DeviceConnectReq extends BasicDeviceReq {


    /**
     * The JSON names below match the field names exactly, so renaming a field's annotation changes
     * the key that is sent.
     */
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "macAddress")
    private String macAddress;

    @JsonField(name = "bleDevId")
    private String bleDevId;

    @JsonField(name = "ip")
    private String ip;

    /**
     * port and sharedPort are ints and default to 0 when never set.
     */
    @JsonField(name = "port")
    private int port;

    @JsonField(name = "uplusId")
    private String uplusId;

    /**
     * Numeric, not a string, and 0 when never set.
     */
    @JsonField(name = "deviceType")
    private int deviceType;

    @JsonField(name = "protocol")
    private String protocol;

    @JsonField(name = "token")
    private String token;

    @JsonField(name = "securityVersion")
    private String securityVersion;

    @JsonField(name = "sharedPort")
    private int sharedPort;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The wrapper key selects the request type; the inner object holds all eleven annotated
        // fields.
        json.put("device_connect_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Starts with the base class's text, then lists this class's fields in declaration order.
        return "DeviceConnectReq{" +
                super.toString() +
                "module='" + module +
                ", macAddress=" + macAddress +
                ", bleDevId=" + bleDevId +
                ", ip='" + ip +
                ", port=" + port +
                ", uplusId=" + uplusId +
                ", deviceType=" + deviceType +
                ", protocol=" + protocol +
                ", token=" + token +
                ", securityVersion=" + securityVersion +
                ", sharedPort=" + sharedPort +
                '}';
    }
}
