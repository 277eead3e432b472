/*
 * Keeps one shared handle on a single SharedPreferences file and wraps typed reads and writes
 * around it. getInstance creates the instance lazily from the application context, so every caller
 * shares the same preferences and the same Editor. Each put commits at once, and each get returns
 * the caller's default when the key is absent.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {
    /**
     * Declared volatile so that the double-checked null test in getInstance sees a fully
     * constructed instance when another thread created it.
     */
    private static volatile SharedPrefsStore instance = null;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * A single Editor, created once in the constructor, is reused by every put method instead of
     * calling edit() per write.
     */
    private SharedPreferences.Editor editor = null;

    private SharedPrefsStore(Context cxt, String fileName, int mode) {
        this.context = cxt;
        this.prefs = this.context.getSharedPreferences(fileName, mode);
        this.editor = this.prefs.edit();
    }

    /**
     * The application context is stored rather than the caller's, so passing an Activity does not
     * keep that Activity alive.
     */
    public static SharedPrefsStore getInstance(Context cxt) {
        if (instance == null) {
            String file = "uAnalytics_share_store";
            synchronized (file) {
                if (instance == null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    instance = new SharedPrefsStore(cxt.getApplicationContext(), file, 0);
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
    	// commit writes synchronously, so the value is persisted before the call returns; its
    	// boolean result is ignored.
    	editor.putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

}
