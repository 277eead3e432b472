/*
 * Request carrying a host address, token, port, security value, shared-port flag and protocol.
 * buildJson serializes them with JsonUtil and wraps them under the key device_get_bind_info_req.
 * No setter checks its input.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class DeviceBindInfoReq extends BasicDeviceReq {

    /**
     * Sent as "ip4hostAddress" with a capital A, while DeviceSetGatewayReq sends "ip4hostaddress".
     * Each spelling goes out exactly as written.
     */
    @JsonField(name = "ip4hostAddress")
    private String ip4hostAddress;

    @JsonField(name = "token")
    private String token;

    /**
     * Defaults to 0 when never set; any int is accepted.
     */
    @JsonField(name = "port")
    private int port;

    @JsonField(name = "security")
    private String security;

    /**
     * Held as an int rather than a boolean, so it is serialized as a number; 0 when unset.
     */
    @JsonField(name = "isSharePort")
    private int isSharePort;

    @JsonField(name = "protocol")
    private String protocol;

    public String getIp4hostAddress() {
        return ip4hostAddress;
    }

    public void setIp4hostAddress(String ip4hostAddress) {
        this.ip4hostAddress = ip4hostAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsSharePort() {
        return isSharePort;
    }

    public void setIsSharePort(int isSharePort) {
        this.isSharePort = isSharePort;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The wrapper key selects the request type; the inner object comes from the six annotated
        // fields.
        json.put("device_get_bind_info_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Prints all six fields of this class but not the base class's fields.
        return "DeviceBindInfoReq{"

                + "ip4hostAddress='" + ip4hostAddress + '\'' +
                ", token='" + token + '\'' +
                ", port=" + port +
                ", security='" + security + '\'' +
                ", isSharePort=" + isSharePort +
                ", protocol='" + protocol + '\'' +
                '}';
    }
}
