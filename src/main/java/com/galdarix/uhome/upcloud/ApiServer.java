package com.galdarix.uhome.upcloud;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * One cloud server: its base urls, the initers that build its OkHttp client and Retrofit, and the
 * config values its interceptors read. A config value set on the server wins over the default set
 * for all servers.
 */
public abstract class ApiServer {

    private static final Map<String, String> DEFAULT_CONFIG = Collections.synchronizedMap(new HashMap<String, String>());

    private final Map<String, String> config = Collections.synchronizedMap(new HashMap<String, String>());

    public abstract List<String> getBaseUrlList();

    public abstract List<Initer> getIniterList();

    /**
     * Runs the OkHttp initers in list order; null when the server has none.
     */
    public OkHttpClient.Builder createOkHttpBuilder(Context context) {
        OkHttpClient.Builder builder = null;
        for (Initer initer : getIniterList()) {
            if (initer instanceof OkHttpIniter) {
                builder = ((OkHttpIniter) initer).initialize(builder, this, context);
            }
        }
        return builder;
    }

    protected OkHttpClient.Builder onOkHttpBuilderCreated(OkHttpClient.Builder builder, Context context) {
        return builder;
    }

    /**
     * Runs the Retrofit initers in list order; null when the server has none.
     */
    public Retrofit.Builder createRetrofitBuilder(Context context) {
        Retrofit.Builder builder = null;
        for (Initer initer : getIniterList()) {
            if (initer instanceof RetrofitIniter) {
                builder = ((RetrofitIniter) initer).initialize(builder, this, context);
            }
        }
        return builder;
    }

    protected Retrofit.Builder onRetrofitBuilderCreated(Retrofit.Builder builder, Context context) {
        return builder;
    }

    public String getConfig(String key) {
        String value = config.get(key);
        return value != null ? value : DEFAULT_CONFIG.get(key);
    }

    public void setConfig(String key, String value) {
        config.put(key, value);
    }

    public static void setDefaultConfig(String key, String value) {
        DEFAULT_CONFIG.put(key, value);
    }
}
