/*
 * Process-wide singleton holding the values for cloud request headers. Its fields stay null, and
 * the version code 0, until init is called with a Context. init reads the package's version and
 * manifest meta-data, then the device id. The access token starts as an empty string and changes
 * only through setAccessToken, and the content type is fixed.
 */
package com.galdarix.uhome.uplustv.seasia.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The app's identity for its cloud headers: app id and key from the manifest's meta-data
 * (APP_ID, APP_KEY), version name and code from the package, the device id (ANDROID_ID) as uuid.
 */
public class ServerConfigImpl implements ServerConfig {
    private static final ServerConfigImpl INSTANCE = new ServerConfigImpl();

    private String uuid;
    private String appId;
    private String appKey;
    private String appVersion;
    private int appVersionCode;
    /**
     * Starts as an empty string rather than null, so a read before setAccessToken gets "".
     */
    private String accessToken = "";

    private ServerConfigImpl() {
    }

    public static ServerConfigImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            // Reads the int versionCode field, which newer Android versions deprecate in favour of
            // a long version code.
            appVersionCode = info.versionCode;
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, appId and appKey stay null.
            if (appInfo.metaData != null) {
                appId = appInfo.metaData.getString("APP_ID");
                appKey = appInfo.metaData.getString("APP_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the version and meta-data fields unset, but the uuid below
            // is still read.
            e.printStackTrace();
        }
        uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }
}
