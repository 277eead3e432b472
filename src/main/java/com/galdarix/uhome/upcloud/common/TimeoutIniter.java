/*
 * Applies one timeout value, 15 seconds by default, to an OkHttp client builder as its call,
 * connect, read and write timeouts.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TimeoutIniter implements OkHttpIniter {
    private long timeout = 15;
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    public TimeoutIniter(){}

    public TimeoutIniter(long timeout, TimeUnit timeUnit){
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("TimeoutIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) builder = new OkHttpClient.Builder();
        // The call timeout bounds the whole call. With the default, a slow connect plus a slow
        // read still fails once 15 seconds pass in total, even if each phase stays under its own
        // 15-second limit.
        return builder.callTimeout(timeout, timeUnit)
                .connectTimeout(timeout, timeUnit)
                .readTimeout(timeout, timeUnit)
                .writeTimeout(timeout, timeUnit);
    }
}
