package com.galdarix.library.okhttp.api;

import java.io.IOException;

import okhttp3.Response;

/**
 * Receives one request's outcome: the body is parsed on the network thread, then onResponse or
 * onError runs on the main thread.
 */
public abstract class NetworkCallback<T> {
    public abstract T parseNetworkResponse(Response response) throws IOException;

    public abstract void onResponse(Response response, Object result);

    public abstract void onError(Response response, Exception e);
}
