/*
 * Callback base whose parse step reads the whole response body into one byte array.
 */
package com.galdarix.library.okhttp.api;

import okhttp3.Response;

import java.io.IOException;

public abstract class BytesCallback extends NetworkCallback<byte[]> {
    @Override
    public byte[] parseNetworkResponse(Response response) throws IOException {
        return response.body().bytes();
    }
}
