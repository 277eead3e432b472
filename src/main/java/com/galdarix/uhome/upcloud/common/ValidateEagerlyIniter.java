/*
 * Configures a Retrofit builder so that every service interface method is validated when the
 * service proxy is created, rather than on its first call.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;

/**
 * 使Retrofit尽快地校验发起的调用<br>
 */

public class ValidateEagerlyIniter implements RetrofitIniter {

    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("ValidateEagerlyIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);

        // A null builder is replaced by a fresh one, so the result can always be chained by the
        // next initializer.
        builder = builder == null ? new Retrofit.Builder() : builder;
        return builder.validateEagerly(true);
    }
}
