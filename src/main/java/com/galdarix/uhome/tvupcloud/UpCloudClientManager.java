/*
 * Holds the client identity and app metadata that cloud clients share across the process. A single
 * instance is built from the application context. It reads the version code and name, plus the
 * APP_ID and APP_KEY meta-data, from the package manager, and it takes the device's ANDROID_ID as
 * the client ID. Callers get UpCloudClient objects bound to this manager, set the access token and
 * user ID as login state changes, and draw request sequence IDs from one synchronized counter.
 */
package com.galdarix.uhome.tvupcloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpCloudClientManager {

    /**
     * Starts as an empty string rather than null, so getAccessToken returns "" until
     * setAccessToken is called.
     */
    private String mAccessToken = "";
    private String mUserID;
    private String mClientId;
    private String mAppID;
    private String mAppKey;
    private String mAppVersion;
    private String mAppVersionName;
    private Context mContext;

    private static UpCloudClientManager mInstance;

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static UpCloudClientManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UpCloudClientManager(context);
        }
        return mInstance;
    }

    private UpCloudClientManager(Context context) {
        // The application context is kept instead of the caller's, because this object lives in a
        // static field for the life of the process.
        mContext = context.getApplicationContext();
        try {
            PackageManager manager = mContext.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                if (info != null) {
                    mAppVersion = String.valueOf(info.versionCode);
                    mAppVersionName = info.versionName;
                }
                ApplicationInfo appInfo = manager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo == null ? null : appInfo.metaData;
                if (metaData != null) {
                    mAppID = metaData.getString("APP_ID");
                    mAppKey = metaData.getString("APP_KEY");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version, app ID and app key fields stay null; a failure in
            // getPackageInfo also skips the meta-data read that follows it.
            e.printStackTrace();
        }

        // Runs even when the package lookup failed, so the client ID is still read.
        resetClientId();
    }

    public UpCloudClient getUpCloudClient(String baseUrl, UpCloudConfig config) {
        return new UpCloudClient(mContext, this, baseUrl, config);
    }

    /**
     * Read and changed only inside the synchronized getSequenceId, so concurrent callers each get
     * a distinct counter value.
     */
    private int mSequenceIdCounter = 0;

    /**
     * Builds a 20-character ID from a 14-digit local timestamp to the second plus the counter
     * zero-padded to six digits; a counter of 42 gives the suffix 000042. After 999999 the counter
     * wraps to 0, so IDs repeat within one second only after a million calls.
     */
    public synchronized String getSequenceId() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(d) + String.format("%06d", mSequenceIdCounter);
        mSequenceIdCounter++;
        if (mSequenceIdCounter > 999999) {
            mSequenceIdCounter = 0;
        }
        return dateStr;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    public String getUserID() {
        return this.mUserID;
    }


    public String getAppID() {
        return mAppID;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    private void resetClientId() {
        mClientId = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
