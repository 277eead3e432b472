package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Gives the server's client an HTTP cache of its own in the app's cache folder. Without a context
 * (it is held weakly) the client has no cache.
 */
public class CacheIniter implements OkHttpIniter {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("CacheIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) builder = new OkHttpClient.Builder();
        if (context != null) {
            File folder = new File(context.getCacheDir(), "upcloud-" + apiServer.getClass().getSimpleName());
            builder.cache(new Cache(folder, CACHE_SIZE));
        }
        return builder;
    }
}
