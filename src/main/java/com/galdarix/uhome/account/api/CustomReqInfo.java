/*
 * Carries a caller's description of a custom request. AccountManager.sendCustomRequest copies the
 * headers and adds the token as the access-token header. It then serializes the body to JSON and
 * sends the request as GET or POST depending on requestType.
 */
package com.galdarix.uhome.account.api;

import java.util.Map;

/**
 * A request to a UWS endpoint that the caller describes: full URL, access token, JSON body,
 * method, extra headers and timeout in seconds.
 */
public class CustomReqInfo {
    private String url;
    /**
     * When non-null, this is put after the copied headers, so it replaces any access-token entry
     * that headers already holds under the same key.
     */
    private String token;
    /**
     * A null body is sent as an empty JSON object, because AccountManager.build substitutes an
     * empty map.
     */
    private Map<String, Object> body;
    /**
     * Defaults to POST; AccountManager sends any value other than GET as POST.
     */
    private HttpRequestType requestType = HttpRequestType.POST;
    private boolean https;
    private boolean notUwsType;
    /**
     * Passed to ReqModel unchanged; the fixed endpoints of AccountManager always pass 0 instead.
     */
    private long timeout;
    private Map<String, String> headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    public HttpRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(HttpRequestType requestType) {
        this.requestType = requestType;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isNotUwsType() {
        return notUwsType;
    }

    public void setNotUwsType(boolean notUwsType) {
        this.notUwsType = notUwsType;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
