/*
 * Wraps one SharedPreferences file per getInstance call, named from the bundle and its package in
 * UpBundlePolicy. initialize must store the context first, or getInstance throws a
 * NullPointerException on the null context.
 */
package com.galdarix.uhome.uplus.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of one bundle, kept in the shared preferences named after the bundle's
 * package (UpBundlePolicy) and the bundle.
 */
public class UpPreference {

    private static Context appContext;

    private final SharedPreferences preferences;

    private UpPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the caller's, so a passed activity is not
        // held.
        appContext = context.getApplicationContext();
    }

    /**
     * initialize must have run.
     */
    public static UpPreference getInstance(String bundle) {
        String packageName = UpBundlePolicy.getInstance().getPackageName(bundle);
        // For example, bundle "device" mapped to package "a.b" gives the file "a.b.device", and an
        // unmapped bundle gives just "device".
        String name = packageName == null ? bundle : packageName + "." + bundle;
        return new UpPreference(appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes in the background and returns at once, and a failed disk write is not
        // reported to the caller.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
