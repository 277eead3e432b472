/*
 * Passes the request on unchanged, reads the retCode of the answer, and clears the stored access
 * token when that code is listed as a refused token. Every path returns the same response it
 * received.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Watches answers for a retCode of the config "invalid_token_list" (comma separated) and then
 * forgets the access token: the default one for all servers, or only this server's.
 */
public class TokenVerifier implements Interceptor {

    /**
     * Only up to 64 KiB of the body is copied for the check, and peekBody leaves the body itself
     * for the caller to read.
     */
    private static final long PEEK_SIZE = 64 * 1024;

    private final ApiServer apiServer;
    private final boolean isUpdateDefaultTokenConfig;

    public TokenVerifier(ApiServer apiServer, boolean isUpdateDefaultTokenConfig, Context context) {
        this.apiServer = apiServer;
        this.isUpdateDefaultTokenConfig = isUpdateDefaultTokenConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String invalidCodes = apiServer.getConfig("invalid_token_list");
        // With no code list configured, the body is not read at all.
        if (invalidCodes == null || invalidCodes.isEmpty()) {
            return response;
        }
        String retCode;
        try {
            // A body that is not JSON makes Gson throw. An empty body makes fromJson return null,
            // so getRetCode throws a NullPointerException. Either way the response is returned
            // untouched.
            retCode = new Gson().fromJson(response.peekBody(PEEK_SIZE).string(), CommonResponse.class).getRetCode();
        } catch (RuntimeException e) {
            return response;
        }
        // Codes are matched whole after splitting on commas, with no trimming. With the list
        // "10001,10002", retCode "10002" matches, but "10001, 10002" would hold " 10002" and miss
        // it.
        if (retCode != null && Arrays.asList(invalidCodes.split(",")).contains(retCode)) {
            Log.logger().warn("TokenVerifier: token refused with retCode {}", retCode);
            // Clearing the default affects only servers without a token of their own, because
            // getConfig prefers a server's own value.
            if (isUpdateDefaultTokenConfig) {
                ApiServer.setDefaultConfig("accessToken", "");
            } else {
                apiServer.setConfig("accessToken", "");
            }
        }
        return response;
    }
}
