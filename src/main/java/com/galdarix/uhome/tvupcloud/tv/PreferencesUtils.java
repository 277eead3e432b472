/*
 * Wraps a Tray AppPreferences store behind a lazily created singleton, storing strings in
 * encrypted form and other types as they are. getInstance returns the shared object, and init must
 * run once with a Context before any read or write, since every method goes through
 * appPreferences. Strings go through encodeString, which adds AES hex and a marker suffix, and
 * come back through decodeString, which only decrypts values ending in that suffix. Plain strings
 * already in the store are re-encrypted the first time getString reads them.
 */
package com.galdarix.uhome.tvupcloud.tv;

import android.content.Context;
import android.text.TextUtils;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;

/**
 * 描述: SharedPreferences工具类
 */

public class PreferencesUtils {
    private static PreferencesUtils instance;

    private Context mContext;

    private AppPreferences appPreferences;

    // 加密后的值带有此后缀
    private static final String ENCODE_AES_SUFFIX = "_AE0@?@0EA";

    private PreferencesUtils(){
    }

    public void init(Context context){
        // Only the application context is kept, so an Activity passed in is not retained by this
        // long-lived singleton.
        this.mContext = context.getApplicationContext();
        appPreferences = new AppPreferences(mContext);
    }

    public static synchronized PreferencesUtils getInstance() {
        if (instance == null) {
            instance = new PreferencesUtils();
        }
        return instance;
    }

    //用tray存储key/value信息
    public void putString(String key, String value){
        try {
            String encryValue = encodeString(value);
            // When encryption fails encodeString hands back the raw value, which is stored as is;
            // getString later finds it unsuffixed and tries to encrypt it again.
            appPreferences.put(key, encryValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key){
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        String value = appPreferences.getString(key, defaultValue);
        // A missing key returns the default untouched; this also covers a stored value and default
        // that are both null.
        if (TextUtils.equals(value, defaultValue)) {
            return value;
        }

        String decryValue = value;
        try {
            decryValue = decodeString(value);
            // An empty stored string and a failed decryption, where decrypt returned null, both
            // yield the default.
            if (TextUtils.isEmpty(decryValue)) {
                return defaultValue;
            } else if (decryValue.equals(value)) {
                final String encryValue = encodeString(value);
                appPreferences.put(key, encryValue);
                return value;
            }
            return decryValue;
        } catch (Exception e) {
            e.printStackTrace();
            return decryValue;
        }
    }

    /**
     * Numeric and boolean values are stored unencrypted; the one-argument getters default to -1 or
     * false.
     */
    public void putInt(String key, int value) {
        appPreferences.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return appPreferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        appPreferences.put(key, value);
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return appPreferences.getLong(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        appPreferences.put(key, value);
    }

    public float getFloat(String key) {
        return getFloat(key, -1F);
    }

    public float getFloat(String key, float defaultValue) {
        return appPreferences.getFloat(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        appPreferences.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return appPreferences.getBoolean(key, defaultValue);
    }

    public void delete(String key) {
        appPreferences.remove(key);
    }

    private static String encodeString(final String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return rawString;
        }

        String encoded = AESEncode.encrypt(rawString);
        if (TextUtils.isEmpty(encoded)) {
            return rawString;
        }
        return encoded + ENCODE_AES_SUFFIX;
    }

    private static String decodeString(final String encryptedString) {
        if (TextUtils.isEmpty(encryptedString)) {
            return encryptedString;
        }

        if (encryptedString.endsWith(ENCODE_AES_SUFFIX)) {
            // Cuts at the first occurrence of the suffix and hands the hex part to
            // AESEncode.decrypt, which returns null on failure.
            return AESEncode.decrypt(encryptedString.substring(0, encryptedString.indexOf(ENCODE_AES_SUFFIX)));
        } else {
            return encryptedString;
        }
    }

    /**
     * Listeners see stored forms, so string values arrive encrypted rather than as getString
     * returns them.
     */
    public void registerPreferenceChangeListener(OnTrayPreferenceChangeListener listener){
        appPreferences.registerOnTrayPreferenceChangeListener(listener);
    }
}
