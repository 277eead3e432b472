/*
 * Adds an HttpLoggingInterceptor to an OkHttp client builder at the configured level, which
 * defaults to NONE, but forces BODY whenever Log.isDebug() is true.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingIniter implements OkHttpIniter {

    private HttpLoggingInterceptor.Level level;

    public LoggingIniter() {
        this(HttpLoggingInterceptor.Level.NONE);
    }

    public LoggingIniter(HttpLoggingInterceptor.Level level) {
        this.level = level;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("LoggingIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (Log.isDebug()) {
            // The override is written back into the field. Once debug mode has been seen, this
            // initer keeps using BODY on later initialize calls, even after debug is turned off.
            level = HttpLoggingInterceptor.Level.BODY;
        }
        interceptor.setLevel(level);
        return builder.addInterceptor(interceptor);
    }
}
