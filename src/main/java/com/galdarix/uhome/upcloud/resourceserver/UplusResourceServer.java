/*
 * Sets up a single API server with one base URL and the initers for its client: basic
 * authentication, logging, an RxJava 2 call adapter and eager validation. It also applies
 * 60-second read and connect timeouts to the OkHttp builder.
 */
package com.galdarix.uhome.upcloud.resourceserver;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.BasicAuthIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UplusResourceServer extends ApiServer {
    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList("https://resources.example:7343/serviceAgent/rest/resources/");
    }

    @Override
    public List<Initer> getIniterList() {
        // Each call builds new initer instances and returns them in a fixed-size list.
        return Arrays.asList(
                new BasicAuthIniter("admin", "YOUR_PASSWORD"),
                new LoggingIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter()
        );
    }

    @Override
    protected OkHttpClient.Builder onOkHttpBuilderCreated(OkHttpClient.Builder builder, Context context) {
        // The timeouts are set on the builder passed in, and that same builder is returned, so
        // earlier settings on it are kept.
        return builder
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
    }
}
