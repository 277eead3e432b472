/*
 * Collects the settings for a module upgrade through setters: module name, timeout, package file
 * path, device IP and port, and security version. It serialises them under
 * device_start_module_ota_req. Only timeout also has a getter, so the wait that was set can be
 * read back.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

/**
 * Starts a device's module upgrade from a package file, over the device's LAN address.
 */
public class StartOTAReq extends BasicDeviceReq {
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "timeout")
    private int timeout;

    @JsonField(name = "otaFilePath")
    private String otaFilePath;

    /**
     * ip and port give the LAN address the upgrade goes over. port stays 0 until setPort is
     * called.
     */
    @JsonField(name = "ip")
    private String ip;

    @JsonField(name = "port")
    private int port;

    /**
     * A string rather than a number, so it is sent exactly as given.
     */
    @JsonField(name = "securityVersion")
    private String securityVersion;

    public void setModule(String module) {
        this.module = module;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_start_module_ota_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Only module and otaFilePath appear here; timeout, ip, port and securityVersion are left
        // out of the logged text.
        return "StartOTAReq{" + super.toString() + ", module=" + module + ", otaFilePath=" + otaFilePath + '}';
    }
}
