/*
 * Wraps an OkHttpClient to send GET, POST and DELETE requests with JSON, form or raw byte bodies,
 * sharing one instance per timeout and DNS setting. Asynchronous calls go through handRequest,
 * which parses the body on OkHttp's worker thread with the caller's NetworkCallback and then posts
 * onResponse or onError to the Android main thread. Blocking calls return the raw Response, or
 * null on an I/O error, and the caller must close it. In each request method the params map
 * becomes request headers, not query parameters. When DNS is enabled, hosts are resolved through
 * HttpDnsResolver.
 */
package com.galdarix.library.okhttp.api;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.galdarix.library.okhttp.dns.HttpDnsManager;
import com.galdarix.library.okhttp.dns.HttpDnsResolver;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class NetworkManager {
    /**
     * Content type used for the bodies built by postJson and deleteJson.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Instances keyed by createCacheKey; getNewClient synchronizes on this map so that the lookup
     * and the insert happen as one step.
     */
    private static final Map<String, NetworkManager> cacheInstances = new WeakHashMap<String, NetworkManager>();

    /**
     * Defaults to resolving hosts through HttpDnsResolver.
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit) {
        return getNewClient(timeout, timeUnit, true);
    }

    public static NetworkManager getNewClient(long timeout, TimeUnit timeUnit, boolean dnsEnable) {
        // The timeout is converted to milliseconds so equal durations in different units share an
        // instance: 5 SECONDS and 5000 MILLISECONDS with DNS on both give the key "5000:1".
        String key = createCacheKey(timeUnit.toMillis(timeout), dnsEnable);
        synchronized (cacheInstances) {
            NetworkManager manager = cacheInstances.get(key);
            if (manager == null) {
                manager = new NetworkManager(timeout, timeUnit, dnsEnable);
                cacheInstances.put(key, manager);
            }
            return manager;
        }
    }

    private static String createCacheKey(long timeoutMs, boolean dnsEnable) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the same settings
        // always build the same key.
        return String.format(Locale.ENGLISH, "%d:%d", timeoutMs, dnsEnable ? 1 : 0);
    }

    private OkHttpClient mOkHttpClient;

    private Handler mDelivery;

    private NetworkManager(long timeout, TimeUnit timeUnit, boolean dnsEnable) {
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, timeUnit);
        if (dnsEnable) {
            builder.dns(new HttpDnsResolver());
        }
        mOkHttpClient = builder.build();
        // Results are posted to the main looper, so NetworkCallback methods run on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public void get(String url, Map<String, String> params, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            // Headers.of replaces any headers already on the builder with the map's entries.
            builder.headers(Headers.of(params));
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    public void postJson(String url, Map<String, String> params, String json, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        // With a null json no method is set, so the request goes out as a GET.
        if (json != null) {
            builder.post(RequestBody.create(JSON, json));
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    public void post(String url, Map<String, String> params, Map<String, String> formLists, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        // A non-null but empty map still sends a POST with an empty form body; a null map leaves
        // the request a GET.
        if (formLists != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            Iterator<?> iter = formLists.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<?, ?> entry = (Entry<?, ?>) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                formBuilder.add(key, val);
            }
            builder.post(formBuilder.build());
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    public void postProtobuffer(String url, Map<String, String> params, byte[] bodyBytes, MediaType contentType, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        if (bodyBytes != null) {
            builder.post(RequestBody.create(contentType, bodyBytes));
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    /**
     * Blocking variant: runs on the calling thread and returns the Response, or null if the call
     * threw IOException; the caller must close it.
     */
    public Response postProtobuffer(String url, Map<String, String> params, byte[] bodyBytes, MediaType contentType) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        if (bodyBytes != null) {
            builder.post(RequestBody.create(contentType, bodyBytes));
        }
        Request request = builder.build();
        return handRequest(request);
    }

    /**
     * Unlike the other variants, the raw OkHttp Callback runs on OkHttp's thread with no
     * main-thread hand-off and no body closing, and a null or zero-length body is logged and
     * nothing is sent.
     */
    public void postProtobuffer(String url, Map<String, String> params, byte[] bodyBytes, MediaType contentType, Callback responseCallback) {
        Request.Builder builder = new Request.Builder().url(url);

        if (params != null && params.size() > 0)
            builder.headers(Headers.of(params));
        Request okHttpRequest;
        if (bodyBytes != null && bodyBytes.length != 0)
            okHttpRequest = builder.post(RequestBody.create(contentType, bodyBytes)).build();
        else {
            uSDKLogger.e("Post proto buffer data empty!");
            return;
        }
        Call call = mOkHttpClient.newCall(okHttpRequest);
        call.enqueue(responseCallback);
    }

    public void deleteJson(String url, Map<String, String> params, String json, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        if (json != null) {
            // With a null json the request stays a GET rather than becoming a DELETE without a
            // body.
            builder.delete(RequestBody.create(JSON, json));
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    public void delete(String url, Map<String, String> params, Map<String, String> formLists, NetworkCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (params != null && !params.isEmpty()) {
            builder.headers(Headers.of(params));
        }
        if (formLists != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            Iterator<?> iter = formLists.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<?, ?> entry = (Entry<?, ?>) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                formBuilder.add(key, val);
            }
            builder.delete(formBuilder.build());
        }
        Request request = builder.build();
        handRequest(callback, request);
    }

    /**
     * Builds an https GET to HttpDnsManager.edgeHost with ws_domain set to the host and
     * ws_ret_type set to json, and runs it synchronously, so it blocks the caller and returns null
     * on an I/O failure.
     */
    public Response getIpByHost(String host) {
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(HttpDnsManager.edgeHost)
                .addQueryParameter("ws_domain", host)
                .addQueryParameter("ws_ret_type", "json")
                .build();
        uSDKLogger.d("HttpDns httpUrl<%s>", httpUrl);
        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        return handRequest(request);
    }

    /**
     * Enqueues the call; OkHttp runs this callback on its dispatcher thread, where parsing happens
     * before the result is handed to the main thread.
     */
    private void handRequest(final NetworkCallback callback, Request request) {
        Callback requestCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException ie) {
                // Transport failures produce no response, so onError receives null for it.
                sendFailResultCallback(null, ie, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The checks run in order: canceled, then a non-2xx status, then a missing
                // callback, then parsing; any exception thrown while parsing also reaches onError.
                try {
                    if (call.isCanceled()) {
                        sendFailResultCallback(response, new Exception("request canceled"), callback);
                    } else if (!response.isSuccessful()) {
                        int code = response.code();
                        sendFailResultCallback(response, new Exception("request failed,error code is " + code), callback);
                    } else if (callback == null) {
                        // nobody to deliver the result to
                    } else {
                        Object t = callback.parseNetworkResponse(response);
                        sendSuccessResultCallback(response, t, callback);
                    }
                } catch (Exception e1) {
                    sendFailResultCallback(response, e1, callback);
                } finally {
                    // The body is closed right after the result is posted, so when onResponse runs
                    // on the main thread only the parsed object is usable and the Response body
                    // must not be read again.
                    if (response.body() != null)
                        response.body().close();
                }
            }
        };

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(requestCallback);
    }

    private Response handRequest(Request request) {
        Response response = null;
        try {
            Call call = mOkHttpClient.newCall(request);
            // execute blocks until the response headers arrive; an IOException is logged and
            // becomes a null return.
            response = call.execute();
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        }
        return response;
    }


    private void sendFailResultCallback(final Response response, final Exception e, final NetworkCallback callback) {
        // Without a callback there is nowhere to report, so the result is dropped.
        if (callback == null) return;
        mDelivery.post(() -> {
            callback.onError(response, e);
        });
    }

    /**
     * Posts onResponse to the main thread with the object that parseNetworkResponse returned.
     */
    private void sendSuccessResultCallback(final Response response, final Object object, final NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        mDelivery.post(() -> callback.onResponse(response, object));
    }
}
