/*
 * Adds an AppServerHeadersInterceptor, bound to the given ApiServer, to an OkHttp client builder,
 * creating a fresh builder when null is passed.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class AppServerHeadersIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("AppServerHeadersIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        // A null builder yields a new one, so callers must carry forward the returned builder
        // rather than their argument.
        if (builder == null) builder = new OkHttpClient.Builder();
        return builder.addInterceptor(new AppServerHeadersInterceptor(apiServer));
    }
}
