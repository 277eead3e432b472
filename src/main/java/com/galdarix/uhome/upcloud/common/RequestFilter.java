package com.galdarix.uhome.upcloud.common;

import okhttp3.Request;

/**
 * Decides whether an optional interceptor handles a request.
 */
public interface RequestFilter {
    boolean shouldIntercept(Request request);
}
