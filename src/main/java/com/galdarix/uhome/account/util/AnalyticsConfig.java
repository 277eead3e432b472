package com.galdarix.uhome.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * AnalyticsConfig.
 */
public class AnalyticsConfig {
    /**
     * Fields stay null until their setters run, and no setter validates its input. The Context set
     * here stays referenced by the process-wide singleton.
     */
    private Context context;
    private String  appKey;
    private String appId;
    private String appSecret;
    private String  appChannel;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static AnalyticsConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Sets context.
     *
     * @param context the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gets app key.
     *
     * @return the app key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Sets app key.
     *
     * @param appKey the app key
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Gets app id.
     *
     * @return the app id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Sets app id.
     *
     * @param appId the app id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Gets app secret.
     *
     * @return the app secret
     */
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Sets app secret.
     *
     * @param appSecret the app secret
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Gets app channel.
     *
     * @return the app channel
     */
    public String getAppChannel() {
        return appChannel;
    }

    /**
     * Sets app channel.
     *
     * @param appChannel the app channel
     */
    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    /**
     * Is configured boolean.
     *
     * @return the boolean
     */
    public boolean isConfigured(){
        // Only appId and appKey are required, checked in that order, so only the appId message is
        // logged when both are absent. appSecret and appChannel are never checked.
        // TextUtils.isEmpty treats null and "" alike.
        if(TextUtils.isEmpty(getAppId())) {
            uSDKLogger.e(
                    "terrible situation because <U_ANALYTICS_APPID> no configuration!!!");
            return false;
        }
        if(TextUtils.isEmpty(getAppKey())){
            uSDKLogger.e(
                    "terrible situation because <U_ANALYTICS_APPKEY> no configuration!!!"
             );
            return false;
        }
        return true;
    }

    /**
     * Created on the first getInstance call. Class initialisation guarantees a single instance
     * even under concurrent calls.
     */
    private static class SingletonHolder {
        private static AnalyticsConfig instance = new AnalyticsConfig();
    }
}
