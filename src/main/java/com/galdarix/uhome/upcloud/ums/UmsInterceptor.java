/*
 * Prepares each request for the message server in three steps: it adds common headers, computes a
 * sign header from them, and, for URLs containing "v2", replaces the body with its Base64 form.
 * The sign covers the same Base64 text that is later sent. Header values are read from the server
 * config when the request is made, and a per-instance counter feeds sequenceId. Headers the caller
 * already set are kept rather than replaced.
 */
package com.galdarix.uhome.upcloud.ums;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UmsInterceptor implements Interceptor {
    private final ApiServer apiServer;
    /**
     * Shared across requests, guarded by the synchronized methods below, and kept within
     * 0..999999.
     */
    private int requestSn = 0;

    public UmsInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        //添加请求头
        Request request = signRequest(addCommonHeaders(chain.request()));
        HttpUrl url = request.url();
        String urlStr = url.toString();
        // Matches "v2" anywhere in the full URL, including the host and query, not only as a path
        // segment.
        int i = urlStr.indexOf("v2");
        if(i!=-1)
            request = base64Body(request);
        return chain.proceed(request);
    }

    private Pair<String, Callable<String>> pair(String key, Callable<String> value) {
        return Pair.create(key, value);
    }

    //添加公共请求头
    private Request addCommonHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        // Header names already present; these are neither overwritten nor recomputed.
        Set<String> headers = request.headers().names();
        // Shared by the sequenceId and timestamp headers, and read back by signRequest when it
        // builds the sign.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The Callables run only for headers that pass the filter, so a preset sequenceId leaves
        // the counter untouched; appKey is sent as a header because signRequest reads it from
        // there.
        Observable.fromArray(
                pair("Content-Type", () -> apiServer.getConfig("contentType")),
                pair("appId", () -> apiServer.getConfig("appId")),
                pair("appVersion", () -> apiServer.getConfig("proVersion")),
                pair("appKey", () -> apiServer.getConfig("appKey")),
                pair("clientId", () -> apiServer.getConfig("uuid")),
                pair("accessToken", () -> apiServer.getConfig("accessToken")),
                pair("sequenceId", () -> generateNextSequenceId(timestamp)),
                pair("timestamp", () -> timestamp),
                pair("timezone", () -> getTimeZone()),
                pair("language", () -> apiServer.getConfig("language"))
        )
                .filter((Pair<String, Callable<String>> header) -> !headers.contains(header.first))
                .forEach(header -> builder.addHeader(header.first, header.second.call()));
        return builder.build();
    }

    private String getTimeZone() {
        // The device's default zone ID, for example "UTC", not an offset.
        String id = TimeZone.getDefault().getID();
        return id;
    }

    private synchronized String generateNextSequenceId(String timestamp) {
        increaseRequestSn();
        // Example: timestamp "1000" with counter 7 yields "1000000007".
        return String.format(Locale.US, "%s%06d", timestamp, requestSn);
    }

    private synchronized void increaseRequestSn() {
        requestSn++;
        // Wraps after 999999 so the next value is 0, keeping the suffix at six digits.
        if (requestSn > 999999) {
            requestSn = 0;
        }
    }

    private Request signRequest(Request request) throws IOException {
        String urlWithOutHost = Uri.parse(request.url().toString()).getPath();
        String body = Utils.getRequestBodyAsString(request);
        // A null or empty body is signed as an empty string.
        if (TextUtils.isEmpty(body)) {
            body = "";
        }else{
            String url = request.url().toString();
            int i = url.indexOf("v2");
            // For v2 URLs the sign covers the Base64 text, which matches the body that base64Body
            // later sends.
            if (i!=-1)
            body = encodeOfBase64(body);
        }
        // appId, appKey and timestamp are read from the headers just added, so addCommonHeaders
        // must run first; a header the caller preset is used instead of the config value.
        String sign = getSign(urlWithOutHost, body, request.header("appId"),request.header("appKey"),request.header("timestamp"));
        return request.newBuilder()
                .addHeader("sign", sign)
                .build();
    }

    private String getSign(String url, String body, String appId, String appKey, String timestamp) {
        try {
            // If the argument parses as an absolute URL, its path replaces it; otherwise the
            // warning is logged and the value is used unchanged.
            URL url1 = new URL(url);
            url = url1.getPath();
        } catch (Exception e) {
            Log.logger().warn("url："+url +", e:"+e);
        }
        appKey = appKey.trim();
        // Quote characters are removed from the key before it enters the signed text.
        appKey = appKey.replaceAll("\"","");
        if (body != null) body = body.trim();
        // Removes all spaces, tabs and line breaks; unwrapped Base64 output has none to remove.
        if (!TextUtils.isEmpty(body)) body = body.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");
        StringBuffer sb = new StringBuffer().append(url)
                .append(body)
                .append(appId)
                .append(appKey)
                .append(timestamp);
        byte[] data = null;
        try {
            // If the digest cannot be created, the stack trace is printed and data stays null
            // before the hex conversion.
            MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            data = sha256.digest(sb.toString().getBytes("utf-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
        String sign = Utils.binaryToHexString(data);
        return sign;
    }

    private String encodeOfBase64(String body) {
        // NO_WRAP keeps the output on one line; for example, "{}" encodes to "e30=".
        String strEncodedString = new String(Base64.encode(body.getBytes(), Base64.NO_WRAP));
        return strEncodedString;
    }
    private Request base64Body(Request request) throws IOException {
        // Reads the body again from the signed request; signing added only a header, so this is
        // the text that was signed.
        String body = Utils.getRequestBodyAsString(request);
        body = encodeOfBase64(body);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody bodybase = RequestBody.create(mediaType, body);
        Request.Builder builder = request.newBuilder();
        // The new body is sent with POST and a JSON media type, whatever the original method and
        // type were.
        builder.post(bodybase);
        return builder.build();
    }
}
