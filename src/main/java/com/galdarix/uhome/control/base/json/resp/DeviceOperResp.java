/*
 * Extends the write answer with four channel fields: id, address, port and password. Each is read
 * from JSON by its @JsonField name, exposed through a getter and appended in toString after the
 * parent's text.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;

/**
 * device_oper_resp: the trace code and spans; for a resource, the channel to fetch it through.
 */
public class DeviceOperResp extends DeviceAttrWriteResp {
    @JsonField(name = "channelId")
    private String channelId;

    /**
     * These four values match the parameters ResourceNative.connect takes after its client id.
     */
    @JsonField(name = "addr")
    private String addr;

    @JsonField(name = "port")
    private int port;

    @JsonField(name = "password")
    private String password;

    public String getChannelId() {
        return channelId;
    }

    public String getAddr() {
        return addr;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "DeviceOperResp{" + super.toString() + ", channelId=" + channelId + ", addr=" + addr + ", port=" + port + ", password=" + password + '}';
    }
}
