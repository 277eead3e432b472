/*
 * Sets an HTTP Basic Authorization header on every request. Credentials come from one of two
 * sources. A literal user name and password are encoded once at construction. Otherwise two config
 * keys are resolved through ApiServer.getConfig on each request, so config changes take effect.
 */
package com.galdarix.uhome.upcloud.common;

import com.galdarix.uhome.upcloud.ApiServer;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicAuthInterceptor implements Interceptor {

    /**
     * Non-null only in literal mode; genCredentials uses it to choose between the fixed value and
     * a config lookup.
     */
    private String credentials;
    private ApiServer apiServer;
    private String userNameKey;
    private String passwordKey;

    public BasicAuthInterceptor(ApiServer server, String userName, String password) {
        this(server, userName, password, null, null);
    }

    /**
     * If userName or password is null, the credentials are built on each request from
     * {@link ApiServer#getConfig(String)} with userNameKey and passwordKey.
     */
    public BasicAuthInterceptor(ApiServer server, String userName, String password, String userNameKey, String passwordKey) {
        apiServer = server;
        // Literal values win when both are non-null. The keys are used only when either literal
        // value is null and both keys are given. Any other combination, such as a user name with
        // neither password nor keys, is rejected here.
        if (userName != null && password != null) {
            credentials = Credentials.basic(userName, password);
        } else if (userNameKey != null && passwordKey != null) {
            this.userNameKey = userNameKey;
            this.passwordKey = passwordKey;
        } else {
            throw new IllegalArgumentException(String.format("ERROR! Invalid userName or password or their keys ! userName = %s, password = %s, userNameKey = %s, passwordKey = %s",
                    userName, password, userNameKey, passwordKey));
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any Authorization header already on the request instead of adding a
        // second one.
        request = request.newBuilder().header("Authorization", genCredentials()).build();
        return chain.proceed(request);
    }

    private String genCredentials() {
        return credentials != null ? credentials : Credentials.basic(apiServer.getConfig(userNameKey), apiServer.getConfig(passwordKey));
    }
}
