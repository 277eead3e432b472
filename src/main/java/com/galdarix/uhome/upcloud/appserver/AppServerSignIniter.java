/*
 * Adds an AppServerSignInterceptor for the given ApiServer to an OkHttp client builder. The
 * interceptor reads appId and appKey through getConfig on each request, so those values only need
 * to exist by the time calls are made.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

/**
 * require {@link com.galdarix.uhome.upcloud.ApiServer#getConfig(String)} with params :
 * <ui>
 *     <li>appId</li>
 *     <li>appKey</li>
 * </ui>
 */
public class AppServerSignIniter implements OkHttpIniter {
    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("AppServerSignIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        // Same null handling as the other initers: a new builder is created, and that builder is
        // the one returned.
        if (builder == null) builder = new OkHttpClient.Builder();
        return builder.addInterceptor(new AppServerSignInterceptor(apiServer));
    }
}
