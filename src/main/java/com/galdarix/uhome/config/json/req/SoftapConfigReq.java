/*
 * Describes a soft-AP configuration request: the target network, gateway domain and port, security
 * value, country, trace id, token, BSSID and uplusId. Every string getter except getSsid returns
 * "" in place of null, so readers of those getters never see null. The fields themselves keep
 * whatever was set. Only the SSID and port setters validate input. buildJson nests the annotated
 * fields under one key, and toString prints the raw fields with the password masked.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SoftapConfigReq extends BasicReq {
    @JsonField(name = "uplusId")
    private String uplusId;

    @JsonField(name = "ssid")
    private String ssid;

    @JsonField(name = "password")
    private String password;

    @JsonField(name = "mainGatewayDomain")
    private String mainGatewayDomain;

    @JsonField(name = "mainGatewayPort")
    private int mainGatewayPort;

    @JsonField(name = "security")
    private int security;

    @JsonField(name = "country")
    private String country;

    @JsonField(name = "traceId")
    private String traceId;

    @JsonField(name = "token")
    private String token;

    @JsonField(name = "bssid")
    private String bssid;

    public String getUplusId() {
        if(uplusId == null){
            return "";
        }
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getPassword() {
        if(null == password){
            return "";
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        // A null or empty SSID throws, and so does one longer than 32 characters; a valid value is
        // stored unchanged.
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("apSid should not be null");
        }
        if(ssid.length()>32){
            throw new IllegalArgumentException("ssid length Illegal : " + ssid);
        }
        this.ssid = ssid;
    }

    public String getMainGatewayDomain() {
        if(null == mainGatewayDomain){
            return "";
        }
        return mainGatewayDomain;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        // Only negative values are refused, so 0 passes; 0 is also the value left when this setter
        // is never called.
        if(mainGatewayPort<0){
            throw new IllegalArgumentException("mainGatewayPort : " + mainGatewayPort);
        }
        this.mainGatewayPort = mainGatewayPort;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public String getCountry() {
        if(null == country){
            return "";
        }
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTraceId() {
        if(null == traceId){
            return "";
        }
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getToken() {
        if(null == token){
            return "";
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBssid() {
        if(null == bssid){
            return "";
        }
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        // The converted fields become the value of the single key "softap_config_req".
        builder.put("softap_config_req", JsonConverter.toJson(this));
        return builder.build();
    }

    @Override
    public String toString() {
        // Raw fields are printed here, not the getters, so unset strings show as null even though
        // their getters return "". The password appears only as the mask or null, and sn comes
        // from the BasicReq superclass.
        return "SoftapConfigReq{" + "sn=" + getSn() + ", uplusId=" + uplusId + ", ssid=" + ssid + ", password="
                + (password == null ? null : "******")
                + ", mainGatewayDomain=" + mainGatewayDomain + ", mainGatewayPort=" + mainGatewayPort + ", country="
                + country + ", security=" + security + ", traceId=" + traceId  + ", token=" + token+ ", bssid=" + bssid + "} ";
    }
}
