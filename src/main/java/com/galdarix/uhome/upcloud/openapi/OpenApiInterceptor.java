/*
 * Rewrites each outgoing request in two passes before sending it. The first pass fills in the
 * common headers the caller did not set, taking most values from the server's configuration and
 * generating a timestamp and a sequence id. The second computes an MD5 signature over the
 * whitespace-stripped body, app id, app key and timestamp header, and adds it as the sign header.
 * The sequence counter is instance state shared by every request passing through this interceptor.
 */
package com.galdarix.uhome.upcloud.openapi;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 开放服务相关拦截<br>
 * 主要功能：在HTTP请求中添加公共头部字段，并对请求进行签名<br>
 */

public class OpenApiInterceptor implements Interceptor {

    /**
     * 请求序列号，用于在当前毫秒内区分不同的请求
     */
    private int requestSn = 0;

    /**
     * 关联的开放服务
     */
    private final ApiServer apiServer;

    public OpenApiInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    /**
     * 拦截给定的请求并返回应答<br>
     *
     * @param chain 拦截链
     * @return HTTP应答
     * @throws IOException 如果通信时发生错误
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Headers are added before signing because the signature reads the timestamp header that
        // addCommonHeader supplies.
        return chain.proceed(signRequest(addCommonHeader(chain.request())));
    }

    /**
     * 添加公共HTTP头部<br>
     *
     * @param request 原始请求
     * @return 添加后的请求
     */
    private Request addCommonHeader(Request request) {
        Request.Builder builder = request.newBuilder();

        // The existing header names are captured once, so a header the caller already set, such as
        // its own timestamp, is kept rather than duplicated.
        Set<String> linkedHashSet = request.headers().names();
        // One timestamp per request feeds both the timestamp header and the sequence id, so the
        // two always agree.
        long currentTimestamp = System.currentTimeMillis();

        // 预定义字段与处理函数的映射
        Observable.fromArray(
                    pair("accessToken", () -> apiServer.getConfig("accessToken")),
                pair("appId", () -> apiServer.getConfig("appId")),
                pair("appVersion", () -> apiServer.getConfig("appVersion")),
                pair("appKey", () -> apiServer.getConfig("appKey")),
                    pair("clientId", () -> apiServer.getConfig("uuid")),
                    pair("sequenceId", () -> generateNextSequenceId(currentTimestamp)),
                pair("timestamp", () -> Long.toString(currentTimestamp)),
                pair("language", () -> apiServer.getConfig("language")),
                    pair("timezone", () -> apiServer.getConfig("timeZone")))
                // 过滤已经设置过了的字段
                .filter(pair -> !linkedHashSet.contains(pair.first))
                .forEach(pair -> builder.addHeader(pair.first, pair.second.call()));

        return builder.build();
    }

    /**
     * 创建一个字段与处理函数的键值对<br>
     * 见{@link Pair}<br>
     *
     * @param fieldName   字段名称
     * @param fieldValueProcessor 字段值处理函数
     * @return 表示键值对的Pair，其第一元素为给定的字段名称，第二元素为给定的字段值处理函数
     */
    private Pair<String, Callable<String>> pair(String fieldName, Callable<String> fieldValueProcessor) {
        return Pair.create(fieldName, fieldValueProcessor);
    }

    /**
     * 生成下一个序列号<br>
     *
     * @param currentTimestamp 当前时间戳
     * @return 序列号
     */
    public synchronized String generateNextSequenceId(long currentTimestamp) {
        // Synchronized so that concurrent requests cannot advance or read the shared counter at
        // the same time. With timestamp 1000 and counter 42, %06d pads the counter and yields
        // 1000000042; Locale.US keeps the digits ASCII.
        increaseRequestSn();

        // 注意：固定使用US地区
        return String.format(Locale.US, "%s%06d", currentTimestamp, requestSn);
    }

    /**
     * 增加请求序列号<br>
     */
    private void increaseRequestSn() {
        requestSn++;
        // The counter wraps from 999999 back to 0, so it always fits the six-digit field; the
        // first value after construction is 1.
        if (requestSn > 999999) {
            requestSn = 0;
        }
    }

    /**
     * 为当前请求添加数字签名<br>
     *
     * @param request 待签名的请求
     * @return 已签名的请求
     * @throws IOException 签名过程中发生错误时抛出
     */
    private Request signRequest(Request request) throws IOException {
        // 如果body为null，表示不包含body
        String bodyBeforeSigning = Utils.getRequestBodyAsString(request);

        // 去掉所有的空格、tab、回车、换行符
        // 不能使用trim，因为还有中间可能也含有空格
        bodyBeforeSigning = bodyBeforeSigning == null ? "" : bodyBeforeSigning.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "");

        // The signature input is body, appId, appKey and timestamp header concatenated with no
        // separator, and an absent body contributes nothing. If the caller supplied its own
        // timestamp header, that value is the one signed.
        String sign = Utils.md5(bodyBeforeSigning
                + apiServer.getConfig("appId")
                + apiServer.getConfig("appKey")
                + request.header("timestamp"));
        // The rebuilt request keeps the other headers and the body, and only gains the sign
        // header.
        return request.newBuilder()
                .addHeader("sign", sign)
                .build();
    }
}
