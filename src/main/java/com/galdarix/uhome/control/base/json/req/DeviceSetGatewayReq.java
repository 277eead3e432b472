/*
 * Request that gives a device gateway details: module, gateway address and port, an id, a host
 * address and port, security value, protocol and token. buildJson serializes these annotated
 * fields with JsonUtil and wraps them under the key device_set_gateway_req. Every setter stores
 * its argument as given.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class DeviceSetGatewayReq extends BasicDeviceReq {

    @JsonField(name = "module")
    private String module;

    @JsonField(name = "gateway")
    private String gateway;

    @JsonField(name = "uplusId")
    private String uplusId;

    /**
     * The JSON names are all lowercase here ("gatewayport", "ip4hostaddress"), and they are sent
     * exactly as written.
     */
    @JsonField(name = "gatewayport")
    private int gatewayport;

    @JsonField(name = "ip4hostaddress")
    private String ip4hostaddress;

    /**
     * Separate from gatewayport; both ints default to 0 when never set.
     */
    @JsonField(name = "port")
    private int port;

    @JsonField(name = "security")
    private String security;

    @JsonField(name = "protocol")
    private String protocol;

    @JsonField(name = "token")
    private String token;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getGatewayport() {
        return gatewayport;
    }

    public void setGatewayport(int gatewayport) {
        this.gatewayport = gatewayport;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getIp4hostaddress() {
        return ip4hostaddress;
    }

    public void setIp4hostaddress(String ip4hostaddress) {
        this.ip4hostaddress = ip4hostaddress;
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

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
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

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The wrapper key selects the request type; the inner object holds the nine annotated
        // fields.
        json.put("device_set_gateway_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Lists this class's nine fields only, without the base class's text.
        return "DeviceSetGatewayReq{" +
                "module='" + module + '\'' +
                ", gateway='" + gateway + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", gatewayport=" + gatewayport +
                ", ip4hostaddress='" + ip4hostaddress + '\'' +
                ", port=" + port +
                ", security='" + security + '\'' +
                ", protocol='" + protocol + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

}
