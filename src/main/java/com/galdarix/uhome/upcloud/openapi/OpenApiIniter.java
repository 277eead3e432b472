/*
 * Adds the interceptor that stamps common headers and a signature onto each request sent by an
 * OkHttp client built for the given API server.
 */
package com.galdarix.uhome.upcloud.openapi;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

/**
 * 开放服务的初始化<br>
 */

public class OpenApiIniter implements OkHttpIniter {

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("OpenApiIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);

        // A null builder is replaced by a fresh one; otherwise the interceptor is appended after
        // any already on the builder.
        builder = builder == null ? new OkHttpClient.Builder() : builder;
        return builder
                .addInterceptor(new OpenApiInterceptor(apiServer));
    }

}
