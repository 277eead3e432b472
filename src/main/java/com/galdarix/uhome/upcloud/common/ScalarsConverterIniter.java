/*
 * Adds a scalars converter factory to a Retrofit builder, creating one if null is passed, so
 * String, primitive and boxed bodies convert as plain text. The apiServer and context arguments
 * are only logged.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ScalarsConverterIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("ScalarsConverterIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]",builder, apiServer, context);
        if (builder == null) builder = new Retrofit.Builder();
        return builder.addConverterFactory(ScalarsConverterFactory.create());
    }
}
