/*
 * Adds a sign header to each request. It is a SHA-256 hash, via Utils.sha256, of the URL without
 * scheme and host, the whitespace-stripped body, the server's appId and appKey, and the request's
 * timestamp header.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SeAsiaSignInterceptor implements Interceptor {
    private ApiServer apiServer;

    public SeAsiaSignInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }

    private Request signRequest(Request request) throws IOException {
        String url = request.url().url().toString();
        if (!TextUtils.isEmpty(url)) url = url.replaceAll("^(http://|https://)[^/]*", "");
        String body = Utils.getRequestBodyAsString(request);
        // Spaces, tabs, carriage returns and line feeds are removed, so JSON formatting does not
        // change the sign; a null body adds nothing.
        if (body != null) body = body.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");
        String signString = url +
                (body != null ? body : "") +
                apiServer.getConfig("appId") +
                apiServer.getConfig("appKey") +
                request.header("timestamp");
        String sign = Utils.sha256(signString);
        return request.newBuilder()
                .addHeader("sign", sign)
                .build();
    }
}
