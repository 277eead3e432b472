/*
 * Uploads SDK data over HTTP through one shared static HttpClient with a 15 second timeout.
 * uploadTrace posts a gzip body with signed query parameters and succeeds only when the JSON
 * reply's retCode is "00000". uploadEvent encrypts the body with NativeUtil, using the cmd and
 * secret key carried in AccountInfo, posts it as an octet stream, and succeeds on any non-empty
 * reply. requestCount counts the requests since the last success or the last client creation, and
 * once it passes 16 a new client replaces the old one.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;

import com.galdarix.library.encode.NativeUtil;
import com.galdarix.uhome.analytics.model.AccountInfo;
import com.galdarix.uhome.analytics.model.FlagInfo;
import com.galdarix.uhome.analytics.util.AppUtils;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.Encrypt;
import com.zalteno.library.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {

    private static HttpClient httpClient;
    /**
     * Reset to 0 on each success and whenever a new client is created.
     */
    private static volatile int requestCount;

    public static final MediaType octetStreamType = MediaType.parse("application/octet-stream;charset=utf-8");
    public static final MediaType gzipType = MediaType.parse("application/gzip");

    private static HttpClient getHttpClient(boolean resume) {
        // Passing true forces a new client even when one already exists.
        if (httpClient == null || resume) {
            // create
            httpClient = HttpClient.create(15000L, TimeUnit.MILLISECONDS, false);
            requestCount = 0;
            Logger2.debug("create new network client");
        }
        return httpClient;
    }

    public static boolean uploadTrace(Context context, byte[] bytes, String url) {
        // a new client is created after more than 16 requests without a successful reply
        HttpClient client = getHttpClient(requestCount++ > 16);
        Response response = client.sendRequest("https://trace.example/utracelog/v1/collector",
                buildTraceParams(context, url), bytes, gzipType);

        if (response == null || response.body() == null) {
            Logger2.error("protobuf send trace fail response null");
            return false;
        }
        String responseString = "";
        boolean result = false;
        try {
            responseString = response.body().string();
            Logger2.debug("protobuf send trace success: " + response + "-" + responseString);
            JSONObject message = new JSONObject(responseString);
            // retCode must be the string "00000"; a numeric JSON value does not pass equals.
            result = "00000".equals(message.get("retCode"));

        } catch (JSONException e) {
            // process exception as fail response
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // process exception as fail response
            e.printStackTrace();
            return false;
        }
        if (!result) {
            return false;
        }
        // Only a successful reply resets the counter.
        requestCount = 0;
        return true;

    }

    /**
     * sign is the lowercase SHA-256 hex of appId + appKey + timestamp, using the same timestamp
     * that is sent. A null hash sends an empty sign.
     */
    private static Map<String, String> buildTraceParams(Context context, String url) {
        Map<String, String> param = new HashMap<String, String>(4);
        // A null app id becomes the literal text "null" through the string concatenation, and that
        // same text goes into the sign.
        param.put("appId", "" + AppUtils.getMetaDataString(context, "U_ANALYTICS_APPID"));
        param.put("timestamp", "" + System.currentTimeMillis());
        param.put("bId", url);
        StringBuffer sb = new StringBuffer();
        sb.append(param.get("appId"));
        sb.append(AppUtils.getMetaDataString(context, "U_ANALYTICS_APPKEY"));
        sb.append(param.get("timestamp"));
        String sign = Encrypt.sha256(sb.toString());
        if (sign == null) {
            sign = "";
        } else {
            sign = sign.toLowerCase();
        }
        param.put("sign", sign);
        return param;
    }

    public static FlagInfo uploadEvent(Context context, byte[] bytes, AccountInfo accountInfo) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return new FlagInfo(false, "network error!");
        }
        // The email field carries the command number and must parse as an int, otherwise a
        // NumberFormatException leaves this method.
        int cmd = Integer.parseInt(accountInfo.getEmail());
        if (bytes == null) {
            bytes = new byte[0];
        }
        // The phone field carries the key passed to NativeUtil.encrypt.
        String secretKey = accountInfo.getPhone();
        if (secretKey == null) {
            secretKey = "";
        }
        byte[] body2 = NativeUtil.getInstance().encrypt(bytes, secretKey, cmd);
        FlagInfo flagInfo = new FlagInfo();
        HttpClient client = getHttpClient(requestCount++ > 16);
        Response response = client.sendRequest("https://events.example/loggateway/v3/usdklog",
                buildEventParams(accountInfo), body2, octetStreamType);

        if (response == null || response.body() == null) {
            flagInfo.setEnabled(false);
            flagInfo.setName("response null");
            Logger2.warning("protobuf send event fail response null");
            return flagInfo;
        }
        byte[] respData = null;
        try {
            respData = response.body().bytes();
            // An empty body counts as a failure. A non-empty body counts as success without its
            // content being checked.
            if (respData.length == 0) {
                flagInfo.setEnabled(false);
                flagInfo.setName("response null");
                Logger2.warning("protobuf send event fail response null");
                return flagInfo;
            }
            Logger2.debug("protobuf send event success :" + response + " " + new String(respData));

        } catch (IOException e) {
            // process exception as fail response
            e.printStackTrace();
            flagInfo.setEnabled(false);
            flagInfo.setName(e.toString());
            Logger2.warning("protobuf send event fail " + e);
            return flagInfo;
        }
        flagInfo.setEnabled(true);
        flagInfo.setName("send event response ok");
        requestCount = 0;
        return flagInfo;
    }

    private static Map<String, String> buildEventParams(AccountInfo account) {
        Map<String, String> attrs = new HashMap<String, String>(3);
        // aid comes from AnalyticsConfig, which initConfig fills, while the trace upload reads the
        // app id from meta-data directly.
        attrs.put("aid", AnalyticsConfig.getInstance().getAppId());
        attrs.put("cmd", account.getEmail());
        attrs.put("secretKey", account.getPhone());
        return attrs;
    }
}
