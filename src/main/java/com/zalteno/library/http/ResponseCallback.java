/*
 * Receives asynchronous results: parseResponse runs off the main thread, and onSuccess and
 * onFailure run on it.
 */
package com.zalteno.library.http;

import okhttp3.Response;

public abstract class ResponseCallback<T> {

    public abstract T parseResponse(Response response);

    public abstract void onSuccess(Response response, T t);

    public abstract void onFailure(Response response , Exception e);
}
