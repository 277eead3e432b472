/*
 * Sends signed JSON requests to a cloud service over OkHttp and delivers parsed results on the
 * Android main thread. httpMethod serialises the request bean with Gson, builds headers through
 * getSignedASHeaderArray from credentials and a sequence id supplied by UpCloudClientManager, and
 * enqueues the call. The response body is parsed into the caller's BaseResult subclass, and
 * onSuccess or onFailured posts the outcome to the callback. The base URL given to the constructor
 * is prefixed to each action unless a call passes its own.
 */
package com.galdarix.uhome.tvupcloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.Header;
import okhttp3.logging.HttpLoggingInterceptor;

public class UpCloudClient {

    private static final String TAG = "UpCloudClient";

    /**
     * These are arbitrary codes matched by httpMethod's switch. DELETE and PUT are protected, so
     * only subclasses and same-package code can name them.
     */
    public static final int GET = 0x112;
    public static final int POST = 0x111;
    protected static final int DELETE = 0x113;
    protected static final int PUT = 0x114;

    private UpCloudClientManager mManager;

    private Context mContext;

    private String mBaseURL;

    /**
     * Serves both request serialisation and response parsing, with Gson's default settings.
     */
    protected Gson mGson = new GsonBuilder().create();

    protected OkHttpClient okHttpClient;

    /**
     * Source-only marker on method parameters that performs no check, so unknown codes are caught
     * only by httpMethod's default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface HttpMethod {
    }

    public UpCloudClient(Context context, UpCloudClientManager manager, String baseURL, UpCloudConfig config) {
        this.mContext = context;
        this.mManager = manager;
        this.mBaseURL = baseURL;
        // Reads the whole body into a string and rebuilds the response around it, so the body
        // onResponse reads is a buffered copy. Being added first, it is the outermost application
        // interceptor and buffers after the two logging interceptors have run.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                MediaType mediaType = response.body().contentType();
                String content = response.body().string();
                return response.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
        };
        // Both timeouts come from config and are taken as milliseconds.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                        /* 2 自定义 */
                .addInterceptor(new LoggerInterceptor("OkHttp", true))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))

                .connectTimeout(config.getConnectTimeOut(), TimeUnit.MILLISECONDS)


                .readTimeout(config.getReadTimeOut(), TimeUnit.MILLISECONDS)
                .build();
    }

    private Headers getSignedASHeaderArray(String str) {
        // Every space, tab, CR and LF is removed before signing, including those inside JSON
        // string values, while the body itself is sent unchanged.
        str = str.replaceAll(" ", "");
        str = str.replaceAll("\t", "");
        str = str.replaceAll("\r", "");
        str = str.replaceAll("\n", "");
        // One sequence id per request serves as the timestamp header, the sequenceId header and
        // the last part of the signed text.
        String timestamp = mManager.getSequenceId();
        StringBuilder builder = new StringBuilder(str);
        builder.append(mManager.getAppID());
        builder.append(mManager.getAppKey());
        builder.append(timestamp);
        // The sign is the lowercase MD5 hex of the stripped body followed by appId, appKey and the
        // sequence id; an empty body signs just those three.
        String sign = getSignValue(builder.toString());
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Content-Type", "application/json;charset=utf-8")
                .add("Content-Encoding", "utf-8")
                .add("appId", mManager.getAppID())
                .add("appKey", mManager.getAppKey())
                .add("appVersion", mManager.getAppVersion())
                .add("clientId", mManager.getClientId())
                .add("accessToken", getAccessToken())
                .add("timestamp", timestamp)
                .add("sequenceId", timestamp)
                .add("sign", sign);
        return headersBuilder.build();
    }

    public <T extends BaseResult> void httpMethod(@HttpMethod int method, String action, final BaseBean entity,
                                                  final UpCloudResponseCallback<T> iResponseCallback, final Class<T> clazz) {
        httpMethod(method, this.mBaseURL, action, entity, iResponseCallback, clazz);
    }

    public <T extends BaseResult> void httpMethod(@HttpMethod int method, String baseUrl, String action, final BaseBean entity,
                                                  final UpCloudResponseCallback<T> iResponseCallback, final Class<T> clazz) {
        // A null entity sends an empty body and signs an empty string.
        String jsonString = "";
        RequestBody body;
        if (entity == null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        } else {
            jsonString = mGson.toJson(entity);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        }
        Log.d(TAG, "jsonString:" + jsonString);
        // Headers are signed over the JSON even for GET, whose request carries no body.
        Headers headers = getSignedASHeaderArray(jsonString);
        final String url = baseUrl + action;
        Request request;
        switch (method) {
            case POST:
                Log.d(TAG, "httpMethod # post(entity) # URL:" + url + ", Headers:" + trace(headers) + ", jsonString: " + jsonString);
                request = new Request.Builder().headers(headers).url(url).post(body).build();
                break;
            case GET:
                Log.d(TAG, "httpMethod # get(entity) # URL:" + url + ", Headers:" + trace(headers) + ", jsonString: " + jsonString);
                request = new Request.Builder().headers(headers).url(url).get().build();
                break;
            case DELETE:
                Log.d(TAG, "httpMethod # delete(entity) # URL:" + url + ", Headers:" + trace(headers) + ", jsonString: " + jsonString);
                request = new Request.Builder().headers(headers).url(url).delete(body).build();
                break;
            case PUT:
                Log.d(TAG, "httpMethod # put(entity) # URL:" + url + ", Headers:" + trace(headers) + ", jsonString: " + jsonString);
                request = new Request.Builder().headers(headers).url(url).put(body).build();
                break;
            default:
                Log.d(TAG, "httpMethod # default Http request method error.");
                // An unknown method code throws here, synchronously, before anything is enqueued.
                throw new IllegalArgumentException("Http request method error.");
        }
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks below hand
        // their outcome to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "okHttp request onFailure, Exception :" + e.getMessage());
                onFailured(iResponseCallback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseResult baseResult;
                try {
                    String result = response.body().string();
                    Log.d(TAG, "okHttp request onSuccess: " + ", Result:" + result + "  isSuccessful:" + response.isSuccessful());
                    // clazz needs an accessible no-argument constructor. A failure here, a body
                    // read error or a JsonSyntaxException from parsing all reach the catch and
                    // become onFailure.
                    baseResult = clazz.newInstance();
                    // parseJson returns a new object built from the text in place of the empty
                    // instance, or null for an empty body.
                    baseResult = baseResult.parseJson(mGson, result);
                    // A 2xx whose result passes isSuccessResponse calls onSuccess with the object
                    // and the raw text. A 2xx with an error code or an empty body becomes
                    // onFailure, and any non-2xx becomes an UpCloudException whose result may be
                    // null.
                    if (response.isSuccessful()) {
                        if (baseResult != null) {
                            if (baseResult.isSuccessResponse()) {
                                onSuccess(iResponseCallback, (T) baseResult, result);
                            } else {
                                UpCloudException uException = new UpCloudException(baseResult);
                                onFailured(iResponseCallback, uException);
                            }
                        } else {
                            onFailured(iResponseCallback, new IOException("Empty or unparsable response body"));
                        }
                    } else {
                        UpCloudException uException = new UpCloudException(baseResult);
                        onFailured(iResponseCallback, uException);
                    }
                } catch (Exception e) {
                    onFailured(iResponseCallback, e);
                }
            }
        });
    }

    /**
     * If the callback's onFailure throws, it is called once more with that exception; a second
     * throw propagates on the main thread.
     */
    private <T extends BaseResult> void onFailured(final UpCloudResponseCallback<T> iResponseCallback, final Exception uException) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    iResponseCallback.onFailure(uException);
                } catch (Exception e) {
                    iResponseCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * An exception thrown by the callback's onSuccess is passed to the same callback's onFailure.
     */
    private <T extends BaseResult> void onSuccess(final UpCloudResponseCallback<T> iResponseCallback, final T httpResult, final String data) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    iResponseCallback.onSuccess(httpResult, data);
                } catch (Exception e) {
                    iResponseCallback.onFailure(e);
                }
            }
        });
    }

    /*
     * 打印 Header
     */
    protected final String trace(Headers headers) {
        StringBuilder msg = new StringBuilder(headers == null ? null : "");

        if (headers != null && headers.size() > 0) {

            headers.toMultimap();
            for (int i = 0; i < headers.size(); i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                // keep credentials out of the log
                if ("accessToken".equals(name) || "appKey".equals(name)) {
                    value = "***";
                }
                msg.append(name);
                msg.append("=");
                msg.append(value);
                msg.append(", ");
            }
            if (!TextUtils.isEmpty(msg.toString())) {
                // Drops the comma and space after the last pair, so headers a=1 and b=2 yield
                // [a=1, b=2].
                msg = new StringBuilder(msg.substring(0, msg.length() - 2));
            }
        }
        // An empty header set yields [].
        msg = new StringBuilder("[" + msg + "]");
        return msg.toString();
    }

    public UpCloudClientManager getClientManager() {
        return mManager;
    }

    private String getAccessToken() {
        // Read from preferences on every request, with an empty string as the default when nothing
        // is stored under accessToken.
        return PreferencesUtils.getInstance().getString("accessToken", "");
    }

    private String getSignValue(String signString) {
        StringBuilder sign = new StringBuilder();
        try {
            char mDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = digest.digest(signString.getBytes("utf-8"));
            for (byte b : data) {
                // Masking after the shift gives 0 to 15 even for negative bytes: 0xff gives f then
                // f, and 0x0a gives 0 then a, so the result is 32 lowercase hex characters.
                sign.append(String.valueOf(mDigits[(b & 0xf0) >> 4]));
                sign.append(String.valueOf(mDigits[b & 0xf]));
            }
        } catch (Exception e) {
            // The exceptions here can only come before the loop, so the sign is returned empty and
            // the request still goes out.
            e.printStackTrace();
        }
        return sign.toString();
    }

    protected void parseHeaderFromeResponse(int statusCode, Header[] headers, String responseString) {

    }

}
