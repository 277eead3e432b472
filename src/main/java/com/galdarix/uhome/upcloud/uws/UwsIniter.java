/*
 * Adds a new UwsInterceptor bound to the given server to the OkHttp builder and returns that
 * builder for the next initer. When null is passed in, it first creates a new builder.
 */
package com.galdarix.uhome.upcloud.uws;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class UwsIniter implements OkHttpIniter {

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("UwsIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // Each call builds its own interceptor, so every client gets a separate sequence counter.
        return builder.addInterceptor(new UwsInterceptor(apiServer));
    }

}
