/*
 * Adds a SeAsiaHeadersInterceptor for the given server to an OkHttp builder, creating a new
 * builder when none is passed, so the result is never null.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class SeAsiaHeadersIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("AppServerHeadersIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        // The interceptor keeps the server reference and reads config values when each request is
        // made, not now.
        return (builder != null ? builder : new OkHttpClient.Builder())
                .addInterceptor(new SeAsiaHeadersInterceptor(apiServer));

    }
}
