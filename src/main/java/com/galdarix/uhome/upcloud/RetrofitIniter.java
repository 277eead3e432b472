package com.galdarix.uhome.upcloud;

import android.content.Context;

import retrofit2.Retrofit;

/**
 * One step of building a server's Retrofit instance. The builder is null for the first step, which
 * then creates it.
 */
public interface RetrofitIniter extends Initer {
    Retrofit.Builder initialize(Retrofit.Builder builder, ApiServer apiServer, Context context);
}
