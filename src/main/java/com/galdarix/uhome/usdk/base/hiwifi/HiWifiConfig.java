/*
 * Holds the identity and credentials used to talk to the router service, shared through one lazily
 * created instance. The client id comes from the device's Android id. The router mac is set at
 * runtime. Client secrets are kept per router mac, both in memory and in the private "iot"
 * SharedPreferences file. The current router mac selects which secret getClientSecret and
 * setClientSecret read or write, so the mac must be set before either is called.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class HiWifiConfig {

    private String clientId;
    private String routerMac;
    // Client secrets keyed by router mac
    private Map<String, String> secretCache;

    /**
     * Null until a Context is available, and then setClientSecret only updates memory.
     */
    private SharedPreferences preferences;

    /**
     * Without an SDK Context the client id and preferences stay unset; setClientSecret tries to
     * load the preferences again later.
     */
    public HiWifiConfig() {
        Context context = SdkConfig.getInstance().getContext();
        if (context != null) {
            setClientId(ClientIdUtil.getAndroidId(context));
            loadPreferences(context.getSharedPreferences("iot", Context.MODE_PRIVATE));
        }
    }

    public static HiWifiConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class creates the instance on first use of getInstance, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static HiWifiConfig instance = new HiWifiConfig();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppId() {
        return "YOUR_HIWIFI_APP_ID";
    }

    public String getAppName() {
        return "YOUR_HIWIFI_APP_NAME";
    }

    public String getAppSecret() {
        return "YOUR_HIWIFI_APP_SECRET";
    }

    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(String routerMac) {
        uSDKLogger.d("save router mac <%s>", routerMac);
        this.routerMac = routerMac;
    }

    /**
     * Looks up the secret stored under the current router mac, so it returns null when no secret
     * is cached for that mac.
     */
    public synchronized String getClientSecret() {
        return secretCache == null ? null : secretCache.get(routerMac);
    }

    @SuppressLint("ApplySharedPref")
    public synchronized void setClientSecret(String clientSecret) {
        // Retries the preference load that the constructor may have skipped for lack of a Context.
        if (preferences == null) {
            Context context = SdkConfig.getInstance().getContext();
            if (context != null) {
                loadPreferences(context.getSharedPreferences("iot", Context.MODE_PRIVATE));
            }
        }
        if (secretCache == null) {
            secretCache = new HashMap<>();
        }
        // A null or empty secret removes the entry for this mac instead of storing an empty value.
        if (TextUtils.isEmpty(clientSecret)) {
            secretCache.remove(routerMac);
            if (preferences != null) {
                // commit writes synchronously, so the stored secret is on disk before the method
                // returns.
                preferences.edit().remove(routerMac).commit();
            }
        } else {
            secretCache.put(routerMac, clientSecret);
            if (preferences != null) {
                preferences.edit().putString(routerMac, clientSecret).commit();
            }
        }
    }

    public void loadPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        // The whole file becomes the cache, so each stored key is expected to be a router mac
        // mapped to a string secret.
        secretCache = (Map<String, String>) preferences.getAll();
    }
}
