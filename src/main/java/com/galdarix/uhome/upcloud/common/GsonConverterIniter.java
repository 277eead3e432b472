/*
 * Registers a Gson converter factory, built on a default Gson instance, on a Retrofit builder,
 * creating a new builder if null is passed. Retrofit consults converters in the order they are
 * added, so this factory's position decides which types it handles.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GsonConverterIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("GsonConverterIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]",builder, apiServer, context);
        if (builder == null) builder = new Retrofit.Builder();
        return builder.addConverterFactory(GsonConverterFactory.create());
    }
}
