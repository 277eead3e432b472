/*
 * Forwards each request to the interceptor the InterceptorHolder currently holds, provided the
 * optional filter accepts the request. Otherwise the request goes straight down the chain. The
 * holder is read on every call, so the delegate can be swapped after the client is built.
 */
package com.galdarix.uhome.upcloud.common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorRepeater implements RequestFilter, Interceptor {
    private final InterceptorHolder holder;
    private RequestFilter filter;

    public InterceptorRepeater() {
        this(new InterceptorHolder(), null);
    }

    public InterceptorRepeater(InterceptorHolder holder, RequestFilter filter) {
        this.holder = holder;
        this.filter = filter;
    }

    public InterceptorHolder getHolder() {
        return holder;
    }

    public void setFilter(RequestFilter filter) {
        this.filter = filter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Interceptor interceptor = holder.getInterceptor();
        // The delegate receives the same chain and must proceed itself. With no delegate set,
        // every request passes through untouched.
        if (interceptor != null && shouldIntercept(request)) {
            return interceptor.intercept(chain);
        } else {
            return chain.proceed(request);
        }
    }

    @Override
    public boolean shouldIntercept(Request request) {
        // A null filter accepts every request.
        return filter == null || filter.shouldIntercept(request);
    }
}
