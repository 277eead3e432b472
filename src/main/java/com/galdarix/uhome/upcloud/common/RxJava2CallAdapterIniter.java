/*
 * Adds an RxJava 2 call adapter factory to a Retrofit builder, creating one if null is passed, so
 * service methods can return RxJava 2 types such as Observable or Single. Because create() is
 * given no scheduler, calls run synchronously on the subscribing thread.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.RetrofitIniter;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RxJava2CallAdapterIniter implements RetrofitIniter {
    @Override
    public Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("RxJava2CallAdapterIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]",builder, apiServer, context);
        if (builder == null) builder = new Retrofit.Builder();
        return builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
