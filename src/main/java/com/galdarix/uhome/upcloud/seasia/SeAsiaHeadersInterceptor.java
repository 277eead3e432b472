/*
 * Adds a fixed set of common headers to each outgoing request and then passes it down the OkHttp
 * chain. Most values are read from the server's config at request time. sequenceId joins the
 * request timestamp with a per-instance six-digit counter, and the timestamp header reuses that
 * same string. Headers the request already carries are left as they are.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SeAsiaHeadersInterceptor implements Interceptor {
    private ApiServer apiServer;
    /**
     * Counter shared by every request through this instance; it runs from 1 to 999999 and then
     * wraps to 0.
     */
    private int requestSn = 0;

    public SeAsiaHeadersInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(addCommonHeaders(chain.request()));
    }

    private Request addCommonHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        // Names already on the request; a header in this set is skipped rather than overwritten.
        Set<String> headers = request.headers().names();
        // One timestamp per request, so sequenceId and timestamp agree.
        String timestamp = Long.toString(System.currentTimeMillis());
        // Values are Callables, so each is evaluated only for headers that pass the filter; a
        // request that already has sequenceId does not advance the counter.
        Observable.fromArray(
                pair("Content-Type", () -> apiServer.getConfig("contentType")),
                pair("appId", () -> apiServer.getConfig("appId")),
                pair("appVersion", () -> apiServer.getConfig("appVersion")),
                pair("clientId", () -> apiServer.getConfig("uuid")),
                pair("accessToken", () -> apiServer.getConfig("accessToken")),
                pair("sequenceId", () -> generateNextSequenceId(timestamp)),
                pair("accountToken", () -> apiServer.getConfig("userCenterUserAccessToken")),
                pair("serviceModel", () -> apiServer.getConfig("serviceModel")),
                pair("timestamp", () -> timestamp)
        )
                .filter((Pair<String, Callable<String>> header) -> !headers.contains(header.first))
                .forEach(header -> builder.addHeader(header.first, header.second.call()));
        return builder.build();
    }

    private Pair<String, Callable<String>> pair(String key, Callable<String> value) {
        return Pair.create(key, value);
    }

    private synchronized String generateNextSequenceId(String timestamp) {
        increaseRequestSerialNumber();
        // Example: timestamp "1000" with counter 42 gives "1000000042", because %06d pads the
        // counter to six digits.
        return String.format(Locale.US, "%s%06d", timestamp, requestSn);
    }

    private void increaseRequestSerialNumber() {
        requestSn++;
        // 999999 becomes 1000000 here and is reset to 0, keeping the suffix at six digits; this
        // runs only inside the synchronized generateNextSequenceId.
        if (requestSn > 999999) {
            requestSn = 0;
        }
    }
}
