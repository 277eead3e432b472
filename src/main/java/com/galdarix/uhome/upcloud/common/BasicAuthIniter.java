/*
 * Holds either a fixed user name and password or the config keys used to look them up, and on
 * initialize adds a BasicAuthInterceptor built from them to an OkHttp client builder. A new
 * interceptor is created on each initialize call, so its argument check runs then rather than when
 * this initer is constructed.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

/**
 * @see BasicAuthInterceptor
 */
public class BasicAuthIniter implements OkHttpIniter {

    private String userName;
    private String password;
    private String userNameKey;
    private String passwordKey;

    public BasicAuthIniter(String userName, String password) {
        // Without keys, both userName and password must be non-null, or initialize throws
        // IllegalArgumentException.
        this(userName, password, null, null);
    }

    public BasicAuthIniter(String userName, String password, String userNameKey, String passwordKey) {
        this.userName = userName;
        this.password = password;
        this.userNameKey = userNameKey;
        this.passwordKey = passwordKey;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("BasicAuthIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) builder = new OkHttpClient.Builder();
        return builder.addInterceptor(new BasicAuthInterceptor(apiServer, userName, password, userNameKey, passwordKey));
    }
}
