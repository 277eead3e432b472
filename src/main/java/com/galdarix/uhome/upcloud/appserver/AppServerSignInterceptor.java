/*
 * Signs each outgoing request with a sign header computed from the request body, the appId and
 * appKey config values and the request's timestamp header. intercept proceeds with the signed
 * copy. URLs containing oms get a path-prefixed SHA-256 sign, and all others get an MD5 sign.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@link com.galdarix.uhome.upcloud.ApiServer#getConfig(String)} needs params :
 * <ui>
 *     <li>appId</li>
 *     <li>appKey</li>
 * </ui>
 * Use {@link ApiServer#getConfig(String)} with params return values to generate sign
 */
public class AppServerSignInterceptor implements Interceptor {

    private ApiServer apiServer;

    /**
     * Matched as a plain substring of the full URL, so it can hit the host, path or query alike.
     */
    private static final String URL_NEW_SIGN = "oms";

    public AppServerSignInterceptor(ApiServer server) {
        apiServer = server;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }

    private Request signRequest(Request request) throws IOException {
        String url = request.url().url().toString();
        boolean isNewSign = false;
        if (!TextUtils.isEmpty(url) && url.contains(URL_NEW_SIGN)) {
            isNewSign = true;
            // Removes the scheme and host and keeps the path and query, so a URL whose host is
            // followed by /oms/list?x=1 becomes /oms/list?x=1.
            url = url.replaceAll("^(http://|https://)[^/]*", "");
        }

        String requestBodyStr = Utils.getRequestBodyAsString(request);
        // Spaces, tabs, CR and LF are stripped so body formatting cannot change the sign, and a
        // null body contributes nothing.
        String sign = requestBodyStr == null ? "" : requestBodyStr.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");
        // The timestamp header is read as the request arrives here, so whatever sets it must run
        // before this interceptor.
        sign += apiServer.getConfig("appId") + apiServer.getConfig("appKey") + request.header("timestamp");
        if (isNewSign)
            sign = url + sign;
        sign = isNewSign ? Utils.sha256(sign) : Utils.md5(sign);
        return request.newBuilder().addHeader("sign", sign).build();
    }
}
