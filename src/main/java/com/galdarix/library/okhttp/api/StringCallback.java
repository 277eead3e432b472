/*
 * Callback base whose parse step reads the whole response body as one String.
 */
package com.galdarix.library.okhttp.api;

import okhttp3.Response;

import java.io.IOException;

public abstract class StringCallback extends NetworkCallback<String> {
    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
