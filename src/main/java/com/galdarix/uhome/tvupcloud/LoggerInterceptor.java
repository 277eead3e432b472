package com.galdarix.uhome.tvupcloud;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call under the given tag: method, URL and status, plus the response body when
 * showResponse is set. Request headers and bodies, which carry tokens and passwords, are not
 * logged.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + request.url());
        if (showResponse && response.body() != null) {
            Log.d(tag, response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
