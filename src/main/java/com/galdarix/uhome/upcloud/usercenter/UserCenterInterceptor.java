/*
 * Replaces a placeholder Authorization header with a bearer token, read from the server's config
 * on every request passing through the OkHttp chain.
 */
package com.galdarix.uhome.upcloud.usercenter;

import com.galdarix.uhome.upcloud.ApiServer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import static com.galdarix.uhome.upcloud.usercenter.UserCenter.APP_ACCESS_TOKEN;
import static com.galdarix.uhome.upcloud.usercenter.UserCenter.AUTHORIZATION;
import static com.galdarix.uhome.upcloud.usercenter.UserCenter.USER_ACCESS_TOKEN;
import static com.galdarix.uhome.upcloud.usercenter.UserCenter.USER_REFRESH_TOKEN;

public class UserCenterInterceptor implements Interceptor {

    /**
     * Source of the stored tokens, queried again for each request.
     */
    private ApiServer apiServer;

    public UserCenterInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(fillAuthToken(chain.request()));
    }

    private Request fillAuthToken(Request request) {
        // Requests are left unchanged when they have no Authorization header or when its value is
        // not one of the three placeholders. This means real tokens set by callers pass through
        // untouched.
        String authToken = request.headers().get(AUTHORIZATION);
        if (authToken == null) {
            return request;
        }
        String token;
        switch (authToken) {
            case APP_ACCESS_TOKEN:
                token = apiServer.getConfig("userCenterAppAccessToken");
                break;
            case USER_ACCESS_TOKEN:
                token = apiServer.getConfig("userCenterUserAccessToken");
                break;
            case USER_REFRESH_TOKEN:
                token = apiServer.getConfig("userCenterUserRefreshToken");
                break;
            default:
                return request;
        }
        // Removing before adding leaves exactly one Authorization header. For example, the value
        // USER_ACCESS_TOKEN with userCenterUserAccessToken set to abc becomes "Bearer abc".
        return request.newBuilder()
                .removeHeader(AUTHORIZATION)
                .addHeader(AUTHORIZATION, "Bearer " + token)
                .build();
    }

}
