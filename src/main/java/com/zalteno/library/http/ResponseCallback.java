package com.zalteno.library.http;

import com.zalteno.library.net.HttpResponse;

/**
 * Contract for asynchronous results. parseResponse runs on the response thread. onSuccess and
 * onFailure are posted to the main looper.
 */
public abstract class ResponseCallback<T> {

    public abstract T parseResponse(HttpResponse response);

    public abstract void onSuccess(HttpResponse response, T t);

    public abstract void onFailure(HttpResponse response , Exception e);
}
