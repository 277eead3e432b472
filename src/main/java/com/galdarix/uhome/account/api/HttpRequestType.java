package com.galdarix.uhome.account.api;

/**
 * HTTP method of a custom request.
 */
public enum HttpRequestType {
    GET,
    POST
}
