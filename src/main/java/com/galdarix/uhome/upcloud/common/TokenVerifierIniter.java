/*
 * Adds a TokenVerifier interceptor to an OkHttp client builder and passes it the ApiServer, the
 * Android context and a flag. The flag defaults to false and can be set through the constructor. A
 * null builder is replaced by a new one.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.OkHttpIniter;

import okhttp3.OkHttpClient;

public class TokenVerifierIniter implements OkHttpIniter {

    /**
     * Handed unchanged to each TokenVerifier created in initialize.
     */
    private boolean isUpdateDefaultTokenConfig = false;

    public TokenVerifierIniter(){}

    public TokenVerifierIniter(boolean isUpdateDefaultTokenConfig){
        this.isUpdateDefaultTokenConfig = isUpdateDefaultTokenConfig;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        Log.logger().trace("TokenVerifierIniter.initialize() called with: builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) builder = new OkHttpClient.Builder();
        return builder.addInterceptor(new TokenVerifier(apiServer, isUpdateDefaultTokenConfig, context));
    }
}
