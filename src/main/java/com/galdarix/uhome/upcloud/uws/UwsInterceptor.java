/*
 * Prepares each outgoing web-service request in two steps. First, addCommonHeader fills in
 * standard headers from the server config that the request does not already carry. Then
 * signRequest hashes the path, the compacted body, the app credentials and the timestamp header
 * into a sign header. The order matters because signing reads the timestamp written in the first
 * step. A per-instance counter, guarded by the instance lock, gives distinct sequence ids within
 * one millisecond.
 */
package com.galdarix.uhome.upcloud.uws;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uws接口公共Header及参数签名拦截器
 */
public class UwsInterceptor implements Interceptor {

    private final ApiServer apiServer;
    /**
     * Counts from 1 up to 999999, then wraps to 0. It is only changed inside the synchronized
     * generateNextSequenceId.
     */
    private int requestSn = 0;

    public UwsInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(signRequest(addCommonHeader(chain.request())));
    }

    private Pair<String, Callable<String>> pair(String name, Callable<String> value) {
        return Pair.create(name, value);
    }

    private Request addCommonHeader(Request request) {
        Request.Builder requestBuilder = request.newBuilder();
        Set<String> headerNames = request.headers().names();
        // One timestamp feeds both the timestamp and sequenceId headers, so the two agree.
        long timestamp = System.currentTimeMillis();
        // Values are Callables that run only in forEach, after filtering. So config is read, and
        // the counter advanced, only for headers the request lacks. distinct keeps the first pair
        // for each name, so the repeated language and timezone entries are dropped, and headers
        // set by the caller always win.
        Observable.fromArray(
                pair("Content-Type", () -> apiServer.getConfig("contentType")),
                pair("appId", () -> apiServer.getConfig("appId")),
                pair("appVersion", () -> apiServer.getConfig("appVersion")),
                pair("clientId", () -> apiServer.getConfig("uuid")),
                pair("sequenceId", () -> generateNextSequenceId(timestamp)),
                pair("timestamp", () -> Long.toString(timestamp)),
                pair("language", () -> apiServer.getConfig("language")),
                pair("timezone", () -> apiServer.getConfig("timeZone")),
                pair("accessToken", () -> apiServer.getConfig("accessToken")),
                pair("language", () -> apiServer.getConfig("language")),
                pair("timezone", () -> apiServer.getConfig("timeZone")))
                .distinct(item -> item.first)
                .filter(item -> !headerNames.contains(item.first))
                .forEach(item -> requestBuilder.addHeader(item.first, item.second.call()));
        return requestBuilder.build();
    }

    private synchronized String generateNextSequenceId(long timestamp) {
        increaseRequestSn();
        // The counter is zero-padded to six digits after the timestamp; timestamp 123 with counter
        // 7 gives "123000007".
        return String.format(Locale.US, "%s%06d", timestamp, requestSn);
    }

    private void increaseRequestSn() {
        requestSn++;
        // After 999999 the next value is 0, printed as "000000".
        if (requestSn > 999999) requestSn = 0;
    }

    private Request signRequest(Request request) throws IOException {
        // A missing body signs as the empty string. Otherwise all spaces, tabs, CR and LF are
        // stripped, including those inside string values, so {"k": 1} signs as {"k":1}.
        String bodyString = Utils.getRequestBodyAsString(request);
        if (bodyString == null) bodyString = "";
        else {
            bodyString = bodyString.replaceAll(" ", "");
            bodyString = bodyString.replaceAll("\t", "");
            bodyString = bodyString.replaceAll("\r", "");
            bodyString = bodyString.replaceAll("\n", "");
        }
        String timestamp = request.header("timestamp");
        String url = request.url().encodedPath();
        String appId = apiServer.getConfig("appId");
        String appKey = apiServer.getConfig("appKey");
        // The parts are joined with no separator in the order path, body, appId, appKey,
        // timestamp. The path is the encoded path only, without host or query.
        String sign = sha256(url + bodyString + appId + appKey + timestamp);
        return request.newBuilder()
                .addHeader("sign", sign)
                .build();
    }

    private String sha256(String input) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("sha-256");
            byte[] resultBytes = messageDigest.digest(input.getBytes("utf-8"));
            // Each byte is masked to 0..255 and padded to two hex digits: 0x0a gives "0a", and -1
            // gives "ff".
            for (byte b : resultBytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    sb.append("0");
                }
                sb.append(temp);
            }
        } catch (Exception e) {
            // On failure the exception is printed and whatever has been built so far is returned,
            // which is empty if the digest never ran.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
