/*
 * Each put or remove commits synchronously to one SharedPreferences file named after the package,
 * and its boolean result is that commit's result; a registered listener hears each change as a
 * list holding one key.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for Tray's AppPreferences (net.grandcentrix.tray, served by no registry): the app's
 * key/value store, kept here in one private SharedPreferences file instead of Tray's content
 * provider. Only the members the app calls.
 */
public class AppPreferences {

    private final SharedPreferences preferences;
    /** SharedPreferences keeps its listeners weakly; these keep them alive. */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_tray", Context.MODE_PRIVATE);
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean put(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean put(String key, float value) {
        return preferences.edit().putFloat(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    public void registerOnTrayPreferenceChangeListener(final OnTrayPreferenceChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener forward = (prefs, key) ->
                listener.onTrayPreferenceChanged(Collections.singletonList(key));
        listeners.add(forward);
        preferences.registerOnSharedPreferenceChangeListener(forward);
    }
}
