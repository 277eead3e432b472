/*
 * Signs cloud gateway requests, sends them with OkHttp and delivers the parsed results on the
 * Android main thread. httpMethod serializes the bean with the inherited Gson and builds signed
 * headers from the path, the whitespace-stripped JSON, the manager's app ID and key and a
 * millisecond timestamp. It then picks the HTTP verb from an int code and enqueues the call. The
 * OkHttp callback reads the body, parses it into the requested result class and routes it through
 * onSuccess or onFailured, both of which hop to the main thread. The header tokens come from
 * PreferencesUtils, not from the manager.
 */
package com.galdarix.uhome.tvupcloud.asiaapi;

import android.content.Context;
import android.util.Log;

import com.galdarix.uhome.tvupcloud.BaseBean;
import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudClient;
import com.galdarix.uhome.tvupcloud.UpCloudClientManager;
import com.galdarix.uhome.tvupcloud.UpCloudConfig;
import com.galdarix.uhome.tvupcloud.UpCloudException;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.security.MessageDigest;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsiaCloudClient extends UpCloudClient {

    /**
     * These are the same values as the POST (273) and GET (274) cases in httpMethod's switch.
     */
    public static final int JSON = 273;
    public static final int FORM = 274;

    @Target({ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    private Context mContext;
    private UpCloudClientManager mManager;

    public AsiaCloudClient(Context context, UpCloudClientManager manager, String baseUrl, UpCloudConfig config) {
        super(context, manager, baseUrl, config);
        this.mContext = context;
        this.mManager = manager;
    }

    /**
     * The signed string is the path, then the JSON with spaces, tabs, carriage returns and
     * newlines removed, then the app ID, app key and timestamp. Stripping applies only to this
     * signed copy and also removes spaces inside JSON string values; the body that is sent keeps
     * the original JSON.
     */
    private Headers getSignedASHeaderArray(String path, String jsonStr) {

        StringBuilder sb = new StringBuilder(path);
        sb.append(jsonStr.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", ""));
        sb.append(mManager.getAppID());
        sb.append(mManager.getAppKey());

        // The same timestamp string goes into both the signature and the timestamp header, so the
        // two always match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        sb.append(timestamp);
        String signvalue = getSignValue(sb.toString());

        // Splitting "/uplussea/commons/v1/version/detail" gives "", "uplussea", "commons" and so
        // on, so bid becomes "commons"; a path with fewer than three parts leaves bid empty.
        String[] lst = path.split("/");
        String bid = "";
        if (lst != null && lst.length > 2) {
            bid = lst[2];
        }
        // A fresh random UUID per request with its hyphens removed, giving 32 lowercase hex
        // characters.
        String uTraceId = UUID.randomUUID().toString().replace("-", "").toLowerCase();


        Headers.Builder builder = new Headers.Builder();
        // The JSON content type is sent on every request, including GET.
        builder.add("Content-Type", "application/json;charset=utf-8");
        builder.add("Content-Encoding", "utf-8");
        builder.add("appId", mManager.getAppID());
        builder.add("appVersion", mManager.getAppVersionName());
        builder.add("clientId", mManager.getClientId());
        builder.add("accessToken", getAccessToken());
        builder.add("timestamp", timestamp);
        builder.add("accountToken", getAccountToken());
        builder.add("uTraceId", uTraceId);
        builder.add("uSpanId", "0.1");
        builder.add("bid", bid);
        builder.add("sign", signvalue);
        return builder.build();
    }

    private String getAccessToken() {

        // Read from preferences on each request, so a newly stored token applies to the next call;
        // a missing key yields "".
        String accessToken = PreferencesUtils.getInstance().getString("accessToken", "");

        return accessToken;
    }

    private String getAccountToken() {

        String accountToken = PreferencesUtils.getInstance().getString("uc_access_token", "");

        return accountToken;
    }

    // SHA-256 digest of the value as lowercase hex
    private String getSignValue(String stringValue) {

        StringBuilder sb = new StringBuilder();

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] encryData = md.digest(stringValue.getBytes("utf-8"));

            // Each byte becomes two characters with the high nibble first, so the 32-byte digest
            // yields 64 characters; masking before the shift keeps negative bytes from producing
            // negative indexes.
            for (byte b : encryData) {

                sb.append(String.valueOf("0123456789abcdef".charAt((b & 0xf0) >> 4)));

                sb.append(String.valueOf("0123456789abcdef".charAt((b & 0x0f))));
            }
        } catch (Exception e) {
            // On any exception the rest of the loop is skipped and whatever was built so far,
            // usually an empty string, is returned as the sign.
            e.printStackTrace();
        }
        return sb.toString();
    }


    @Override
    public <T extends BaseResult> void httpMethod(int httpMethod, String baseUrl, String path, BaseBean request,
                                                  final UpCloudResponseCallback<T> responseCallback, final Class<T> tClass) {

        RequestBody requestBody;
        String jsonString = "";
        // A null bean sends an empty body and signs an empty JSON string.
        if (request == null) {
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        } else {
            jsonString = mGson.toJson(request);
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        }
        // Only the length is logged, never the body content.
        Log.d(TAG, "jsonString length:" + jsonString.length());

        Headers headerArray = getSignedASHeaderArray(path, jsonString);

        final Request httpRequest;
        String URL = baseUrl + path;

        // The codes map as 273 POST, 274 GET, 275 DELETE and 276 PUT. GET drops the body, but the
        // JSON string was still signed. Any other code throws before anything is sent.
        switch (httpMethod) {
            case 276:
                Log.d(TAG, "httpMethod # put(entity) # URL:" + URL);
                httpRequest = new Request.Builder().headers(headerArray).url(URL).put(requestBody).build();
                break;
            case 273:
                Log.d(TAG, "httpMethod # post(entity) # URL:" + URL);
                httpRequest = new Request.Builder().headers(headerArray).url(URL).post(requestBody).build();
                break;
            case 274:
                Log.d(TAG, "httpMethod # get(entity) # URL:" + URL);
                httpRequest = new Request.Builder().headers(headerArray).url(URL).get().build();
                break;
            case 275:
                Log.d(TAG, "httpMethod # delete(entity) # URL:" + URL);
                httpRequest = new Request.Builder().headers(headerArray).url(URL).delete(requestBody).build();
                break;
            default:
                Log.d(TAG, "httpMethod # default Http request method error.");
                throw new IllegalArgumentException("Http request method error.");
        }

        // enqueue runs the request on OkHttp's own threads, so the callback below runs off the
        // main thread.
        okHttpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, "okHttp request onFailure, Exception :" + e.getMessage());
                onFailured(responseCallback, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                String resultStr = "";
                boolean isSuccessful = false;
                try {
                    // The body is read before the status is checked, so error replies are parsed
                    // as well.
                    resultStr = response.body().string();
                    isSuccessful = response.isSuccessful();
                    Log.d(TAG, "okHttp request onSuccess: " + "  isSuccessful:" + isSuccessful);

                    // The result class needs an accessible no-argument constructor; an
                    // instantiation or parse error falls into the catch below and is reported
                    // through onFailure.
                    T result = tClass.newInstance().parseJson(mGson, resultStr);
                    // A non-2xx status fails with the parsed result's code and info. If parsing
                    // gave null here, the exception constructor's own error is what reaches the
                    // catch.
                    if (!isSuccessful) {
                        UpCloudException exception = new UpCloudException(result);
                        onFailured(responseCallback, exception);
                    } else if (result != null){
                        // A 2xx reply still fails when the parsed result reports itself
                        // unsuccessful.
                        if (result.isSuccessResponse()) {
                            onSuccess(responseCallback, result, resultStr);
                        } else {
                            UpCloudException exception = new UpCloudException(result);
                            onFailured(responseCallback, exception);
                        }
                    } else {
                        onFailured(responseCallback, new IOException("Response body parsed to no result."));
                    }
                } catch (final Exception e) {
                    onFailured(responseCallback, e);
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread. If onFailure itself throws, it is called once more
     * with that exception, and a second throw is not caught here.
     */
    private <T extends BaseResult> void onFailured(final UpCloudResponseCallback<T> callback, final Exception error) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onFailure(error);
                    } catch (Exception ex) {
                        callback.onFailure(ex);
                    }
                }
            });
    }

    /**
     * Runs onSuccess on the main thread; an exception thrown from it is turned into an onFailure
     * call on that same thread.
     */
    private <T extends BaseResult> void onSuccess(final UpCloudResponseCallback<T> callback, final T rep, final String result) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(rep, result);
                    } catch (Exception ex) {
                        callback.onFailure(ex);
                    }
                }
            });
    }

    private static final String TAG = "AsiaCloudClient";

}
