/*
 * Holds the fields the IRequest methods read for one request. AccountManager sets url, headers,
 * bodys and timeout, and it always serializes a body map into bodys, using an empty map when none
 * is given.
 */
package com.galdarix.uhome.account.model;

import java.util.Map;

/**
 * One HTTP request as uAccountRequest sends it: URL, headers, JSON body (or form fields) and
 * timeout in seconds.
 */
public class ReqModel {
    private String url;
    private Map<String, String> headers;
    /**
     * JSON text of the body, already serialized; AccountManager.build fills it through JsonUtil.
     */
    private String bodys;
    /**
     * Form fields; AccountManager never calls setBodysMap, so only ReqModels built by a caller
     * carry them.
     */
    private Map<String, String> bodysMap;
    private long timeout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBodys() {
        return bodys;
    }

    public void setBodys(String bodys) {
        this.bodys = bodys;
    }

    public Map<String, String> getBodysMap() {
        return bodysMap;
    }

    public void setBodysMap(Map<String, String> bodysMap) {
        this.bodysMap = bodysMap;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
