/*
 * Adds a UmsInterceptor for the given server to an OkHttp builder, making a new builder when the
 * argument is null.
 */
package com.galdarix.uhome.upcloud.ums;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class UmsIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("UmsIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);

        // The server is passed through so the interceptor can read config such as appId and
        // accessToken on each request.
        return (builder != null ? builder : new OkHttpClient.Builder())
                .addInterceptor(new UmsInterceptor(apiServer));
    }
}
