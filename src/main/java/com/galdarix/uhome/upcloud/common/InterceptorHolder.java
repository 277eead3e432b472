package com.galdarix.uhome.upcloud.common;

import okhttp3.Interceptor;

/**
 * Holds an interceptor that can be swapped at runtime, while clients built earlier keep using the
 * holder.
 */
public class InterceptorHolder {
    private volatile Interceptor interceptor;

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }
}
