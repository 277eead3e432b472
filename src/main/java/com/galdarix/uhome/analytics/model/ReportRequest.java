/*
 * Describes one analytics upload request: target url, parameter map, event id and a code. The
 * network-type string and the creation time are captured when it is built. isValid screens
 * requests by code. equals and hashCode cover every field except context, so two requests match
 * only if they were built in the same millisecond with equal parameters.
 */
package com.galdarix.uhome.analytics.model;

import android.content.Context;

import com.zalteno.library.common.log.Logger2;

import java.util.Map;

public class ReportRequest {

    private String eventId;//事件id
    private int code;

    private Map<String, String> params;//请求内容
    private String url;
    private String deviceId;//接入网络类型
    private Context context;
    /**
     * Milliseconds since the epoch as a decimal string, set in the constructor; it takes part in
     * equals and hashCode.
     */
    private String requestTime;//请求时间
    private int type;//请求的类型

    public ReportRequest(String url, Map<String, String> params, String event, int code,
                         Context context) {
        this.eventId = event;
        this.url = url;
        this.deviceId = com.galdarix.uhome.analytics.util.AppUtils.getNetworkType2(context);
        this.code = code;
        this.context = context;
        this.requestTime = System.currentTimeMillis() + "";
        this.params = params;
        // type is always 1004 here and has no setter, so it never makes two instances differ.
        this.type = 1004;
    }

    /**
     * Accepts codes from 1 to 10000 inclusive. For example, 0, -5 or 10001 logs the code and
     * returns false, while 10000 returns true.
     */
    public boolean isValid() {
        if (this.getCode() > 0 && this.getCode() <= 10000) {
            return true;
        } else {
            Logger2.debug(this.getCode() + "");
            return false;
        }
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Combines the same seven fields that equals compares, using the 31-based scheme. The
     * ternaries on code and type yield the value itself, and a null reference adds 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == 0) ? 0 : code);
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + ((type == 0) ? 0 : type);
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((params == null) ? 0 : params.hashCode());
        result = prime * result + ((requestTime == null) ? 0 : requestTime.hashCode());
        result = prime * result + ((eventId != null) ? eventId.hashCode() : 0);
        return result;
    }

    /**
     * Compares field by field with null-safe checks. params uses Map.equals, so two different map
     * classes with the same entries count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportRequest other = (ReportRequest) obj;
        if (code == 0) {
            if (other.code != 0)
                return false;
        } else if (code != other.code)
            return false;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        if (type == 0) {
            if (other.type != 0)
                return false;
        } else if (type != other.type)
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;

        if (params == null) {
            if (other.params != null)
                return false;
        } else if (!params.equals(other.params))
            return false;

        if (requestTime == null) {
            if (other.requestTime != null)
                return false;
        } else if (!requestTime.equals(other.requestTime))
            return false;

        if (eventId == null) {
            if (other.eventId != null)
                return false;
        } else if (!eventId.equals(other.eventId))
            return false;
        return true;
    }
}
