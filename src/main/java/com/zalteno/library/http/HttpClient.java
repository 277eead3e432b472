/*
 * Builds an OkHttp client with a call timeout and runs requests synchronously, returning the
 * Response, or null on an I/O failure. queryDomain builds the HTTP DNS request that HttpDnsManager
 * uses. The constructor can install a socket factory that limits TLS versions, and an
 * HttpDnsResolver for name resolution. For asynchronous calls, ResponseCallbackBridge turns OkHttp
 * callbacks into ResponseCallback calls and posts them to the main thread through the shared
 * Handler.
 */
package com.zalteno.library.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import com.zalteno.library.common.log.Logger2;
import com.zalteno.library.dns.HttpDnsManager;
import com.zalteno.library.dns.HttpDnsResolver;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps OkHttpClient for blocking calls, and posts callback results to the main thread.
 */
public class HttpClient {

    private Handler handler;

    private OkHttpClient client;

    /**
     * isRequestDebug installs HttpDnsResolver. tls installs the TLSv1.2/TLSv1.1 socket factory
     * together with the default trust manager and hostname verifier. Without tls, OkHttp's own TLS
     * setup applies.
     */
    private HttpClient(long timeout, TimeUnit timeUnit, boolean isRequestDebug, boolean tls){
        Tls12SocketFactory tls12SocketFactory = null;
        X509TrustManager trustManager = null;
        try {
            // trust manager backed by the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager is cast to X509TrustManager. If it is of another type, a
            // ClassCastException is thrown here.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,new TrustManager[]{trustManager},new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if(socketFactory != null)
                tls12SocketFactory = new Tls12SocketFactory(socketFactory);
        } catch (GeneralSecurityException e) {
            // Security setup errors are rethrown unchecked, so construction fails rather than
            // returning a client.
            throw  new RuntimeException(e);
        }

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        OkHttpClient.Builder requestClientBuilder = null;
        if(tls){
            requestClientBuilder = new OkHttpClient.Builder()
                    .sslSocketFactory(tls12SocketFactory,trustManager)
                    .hostnameVerifier(hostnameVerifier)
                    .callTimeout(timeout,timeUnit);
        }else {
            requestClientBuilder = new OkHttpClient.Builder()
                    .callTimeout(timeout,timeUnit);
        }
        if(isRequestDebug){
            requestClientBuilder.dns(new HttpDnsResolver());
        }
        client = requestClientBuilder.build();
        // The handler is bound to the main looper, so delivered callbacks run on the main thread
        // whichever thread finished the call.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always passes tls as false. The 5-second client that HttpDnsManager uses for queries is made
     * here.
     */
    public static HttpClient create(long timeout, TimeUnit timeUnit, boolean isRequestDebug){
        return new HttpClient(timeout,timeUnit,isRequestDebug,false);
    }



    /**
     * Blocking. Returns null when the call throws IOException. Non-null content makes the request
     * a POST with mediaType. With null content no method is set here.
     */
    public Response sendRequest(String url, Map<String, String> headers, byte[] content, MediaType mediaType) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headers != null && !headers.isEmpty()) {
            requestBuilder.headers(Headers.of(headers));
        }
        if (content != null) {
            // If mediaType is null, the body is sent without a Content-Type.
            final RequestBody body = RequestBody.create(mediaType, content);
            requestBuilder.post(body);
        }
        // The caller owns the returned Response and must close it, or read its body fully, so the
        // connection is released.
        return executeSync(requestBuilder.build());
    }

    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public Response queryDomain(String domain){
        HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder();
        httpUrlBuilder.scheme("https")
                .host(HttpDnsManager.SECONDARY_HOST)
                .addQueryParameter("ws_domain",domain)
                .addQueryParameter("ws_ret_type","json");
        HttpUrl httpUrl = httpUrlBuilder.build();
        Logger2.debug("HttpDns httpUrl<%s>",httpUrl);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(httpUrl).get().build();

        return executeSync(request);
    }

    /**
     * Blocks the calling thread for up to the call timeout. An IOException is logged and turned
     * into null; other exceptions propagate.
     */
    private Response executeSync(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            Logger2.error("HttpDns exception<%s>",e.toString());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Does nothing when callback is null. Otherwise onSuccess runs later on the main thread with
     * the parsed object.
     */
    void deliverResult(final Response response,final Object obj,ResponseCallback callback){
        if(callback==null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj);
            }
        });

    }

    /**
     * The response is null when the call failed before any response arrived.
     */
    void deliverError(final Response udFileHttpResponse,final Exception e,ResponseCallback callback){
        if(callback==null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(udFileHttpResponse, e);
            }
        });

    }

    /**
     * Bridges an asynchronous Callback to a ResponseCallback, delivering through HttpClient on the
     * main thread.
     */
    static class ResponseCallbackBridge
            implements Callback
    {
        /**
         * The callback may be null, in which case results are dropped. httpClient supplies the
         * main-thread handler.
         */
        ResponseCallback callback;
        HttpClient httpClient;

        @Override
        public void onFailure(Call call, IOException e)
        {
            httpClient.deliverError(null, e,callback);
        }

        @Override
        public void onResponse(Call call, Response httpResponse)
        {
            // Cancellation is checked before the status code. parseResponse runs here, on OkHttp's
            // callback thread, and only its result is posted. Because the finally block closes the
            // body, parseResponse must consume the body itself: onSuccess gets a response whose
            // body is already closed.
            try {
                if(call.isCanceled())
                {
                    Exception e = new Exception("request canceled");
                    httpClient.deliverError(httpResponse, e,callback);
                    return;
                }
                //数据是否请求成功
                if(!httpResponse.isSuccessful()) {
                    int errorCode = httpResponse.code();
                    // For example, a 404 reply gives "request failed,error code is 404".
                    Exception e = new Exception("request failed,error code is " + errorCode);
                    httpClient.deliverError(httpResponse, e,callback);
                    return;
                }
                if(callback!=null){
                    Object obj = callback.parseResponse(httpResponse);
                    httpClient.deliverResult(httpResponse, obj,callback);
                }
            }catch(Exception e){
                // Exceptions thrown by parseResponse are reported as failures along with the same
                // response.
                httpClient.deliverError(httpResponse, e,callback);
            }finally
            {
                if(httpResponse.body()!=null){
                    httpResponse.body().close();
                }
            }
        }
    }
}
