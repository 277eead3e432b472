/*
 * Adds a SeAsiaSignInterceptor for the given server to an OkHttp builder, creating a new builder
 * if none is passed.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class SeAsiaSignIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("AppServerSignIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        // OkHttp runs application interceptors in the order they were added, so the signer sees
        // only headers set by interceptors added before it.
        return (builder != null ? builder : new OkHttpClient.Builder())
                .addInterceptor(new SeAsiaSignInterceptor(apiServer));

    }
}
