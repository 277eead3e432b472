package com.galdarix.uhome.upcloud;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * One step of building a server's OkHttp client. The builder is null for the first step, which
 * then creates it.
 */
public interface OkHttpIniter extends Initer {
    OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context);
}
