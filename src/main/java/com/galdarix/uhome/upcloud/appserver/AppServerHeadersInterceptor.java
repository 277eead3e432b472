/*
 * Fills in the app server's common request headers from the server's config before the request
 * goes on, leaving any header the caller already set as it is.
 */
package com.galdarix.uhome.upcloud.appserver;

import com.galdarix.uhome.upcloud.ApiServer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app server's common headers that a request lacks, among them the "timestamp" that
 * AppServerSignInterceptor signs with.
 */
public class AppServerHeadersInterceptor implements Interceptor {

    private final ApiServer apiServer;

    public AppServerHeadersInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Each pair is a header name and its value. Config values come through getConfig, so a
        // value set on this server beats the default for all servers. The timestamp is taken anew
        // on every call.
        String[][] headers = {
                {"Content-Type", apiServer.getConfig("contentType")},
                {"appId", apiServer.getConfig("appId")},
                {"appVersion", apiServer.getConfig("appVersion")},
                {"clientId", apiServer.getConfig("uuid")},
                {"accessToken", apiServer.getConfig("accessToken")},
                {"timestamp", Long.toString(System.currentTimeMillis())}};
        for (String[] header : headers) {
            // A header already on the request is never overwritten, and a null value is skipped,
            // so a missing config key adds no header at all.
            if (request.header(header[0]) == null && header[1] != null) {
                builder.addHeader(header[0], header[1]);
            }
        }
        return chain.proceed(builder.build());
    }
}
