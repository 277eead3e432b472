/*
 * Adds a UserCenterInterceptor bound to the given server to the OkHttp builder and returns that
 * builder for the next initer. When null is passed in, it first creates a new builder.
 */
package com.galdarix.uhome.upcloud.usercenter;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class UserCenterIniter implements OkHttpIniter {

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().debug("UserCenterIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // The interceptor keeps the server reference and reads tokens at request time, so config
        // changes apply without rebuilding the client.
        return builder.addInterceptor(new UserCenterInterceptor(apiServer));
    }

}
