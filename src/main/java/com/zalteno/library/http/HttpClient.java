package com.zalteno.library.http;

import android.os.Handler;
import android.os.Looper;

import com.zalteno.library.net.Headers2;
import com.zalteno.library.net.HttpResponse;
import com.zalteno.library.net.HttpUrl2;
import com.zalteno.library.net.MediaType2;
import com.zalteno.library.net.Request2;
import com.zalteno.library.net.RequestBody2;
import com.zalteno.library.net.RequestClient;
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
 * Wraps RequestClient for blocking calls, and posts callback results to the main thread.
 */
public class HttpClient {

    private Handler handler;

    private RequestClient client;

    /**
     * The TLS context is always built, even when tls is false. Any GeneralSecurityException
     * becomes a RuntimeException, so construction fails instead of returning a partly set-up
     * client.
     */
    private HttpClient(long timeout, TimeUnit timeUnit, boolean isRequestDebug, boolean tls){
        Tls12SocketFactory tls12SocketFactory = null;
        X509TrustManager trustManager = null;
        try {
            // trust manager backed by the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Takes the first trust manager. The cast requires it to be an X509TrustManager,
            // otherwise construction throws ClassCastException.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,new TrustManager[]{trustManager},new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // If the factory is null, tls12SocketFactory stays null and is still passed to the
            // builder when tls is true.
            if(socketFactory != null)
                tls12SocketFactory = new Tls12SocketFactory(socketFactory);
        } catch (GeneralSecurityException e) {
            throw  new RuntimeException(e);
        }

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        RequestClient.RequestClientBuilder requestClientBuilder = null;
        // The socket factory, trust manager and hostname verifier are installed only when tls is
        // true. Otherwise only the timeout is set.
        if(tls){
            requestClientBuilder = new RequestClient.RequestClientBuilder()
                    .sslSocketFactory(tls12SocketFactory,trustManager)
                    .hostnameVerifier(hostnameVerifier)
                    .timeout(timeout,timeUnit);
        }else {
            requestClientBuilder = new RequestClient.RequestClientBuilder()
                    .timeout(timeout,timeUnit);
        }
        // In debug mode, hostnames are resolved through HttpDnsResolver and its cache.
        if(isRequestDebug){
            requestClientBuilder.dns(new HttpDnsResolver());
        }
        client = requestClientBuilder.build();
        // Handler on the main looper, so the callbacks from deliverResult and deliverError run on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always passes tls as false, so clients made here never install the custom TLS socket
     * factory.
     */
    public static HttpClient create(long timeout, TimeUnit timeUnit, boolean isRequestDebug){
        return new HttpClient(timeout,timeUnit,isRequestDebug,false);
    }



    /**
     * Blocking. Returns null when the call throws IOException. Non-null content makes the request
     * a POST with mediaType2. With null content no method is set here.
     */
    public HttpResponse sendRequest(String url, Map<String, String> headers, byte[] content, MediaType2 mediaType2) {
        Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(url);
        // A null or empty map adds no headers.
        if (headers != null && !headers.isEmpty()) {
            Headers2 headers2 = Headers2.of(headers);
            requestBuilder.headers(headers2);
        }
        if (content != null) {
            final RequestBody2 body = RequestBody2.create(mediaType2, content);
            requestBuilder.post(body);
        }
        final Request2 request2 = requestBuilder.build();
        HttpResponse response = executeSync(request2);
        return response;
    }

    public final static MediaType2 JSON_MEDIA_TYPE = MediaType2.parse("application/json; charset=utf-8");

    /**
     * Blocking HTTPS query to SECONDARY_HOST for one domain, asking for a JSON reply. Returns null
     * on IOException.
     */
    public HttpResponse queryDomain(String domain){
        HttpUrl2.HttpUrlBuilder httpUrlBuilder = new HttpUrl2.HttpUrlBuilder();
        httpUrlBuilder.scheme("https")
                .host(HttpDnsManager.SECONDARY_HOST)
                .addQueryParameter("ws_domain",domain)
                .addQueryParameter("ws_ret_type","json");
        HttpUrl2 httpUrl = httpUrlBuilder.build();
        Logger2.debug("HttpDns httpUrl<%s>",httpUrl);
        Request2.RequestBuilder builder = new Request2.RequestBuilder();
        Request2 request = builder.url(httpUrl).get().build();

        HttpResponse response = executeSync(request);
        return response;
    }

    /**
     * Swallows IOException and returns null, so every caller has to null-check the response.
     */
    private HttpResponse executeSync(Request2 request) {
        try {
            HttpResponse response = client.newCall(request).execute();
            return response;
        } catch (IOException e) {
            Logger2.error("HttpDns exception<%s>",e.toString());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null callback drops the result. Otherwise onSuccess runs later on the main thread, after
     * this method has returned.
     */
    void deliverResult(final HttpResponse response,final Object obj,ResponseCallback callback){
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
     * A null callback drops the error. Otherwise onFailure runs later on the main thread, with
     * udFileHttpResponse possibly null.
     */
    void deliverError(final HttpResponse udFileHttpResponse,final Exception e,ResponseCallback callback){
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
}
