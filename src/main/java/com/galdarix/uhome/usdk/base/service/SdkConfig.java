/*
 * Holds process-wide SDK settings in one lazily created singleton. It covers the region-dependent
 * endpoints chosen by setArea (the default region at construction), the application context and
 * SDK root path set by setContext, identity values, and the user token. Token changes are reported
 * on a background task to registered ConfigListener objects, filtered by their ConfigKey. Listener
 * registration is synchronized, and notification iterates over a copy of the list, so listeners
 * may be added or removed meanwhile. Plain getters and setters are unsynchronized.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * SDK 配置文件类，保存SDK所用的通用配置信息.
 */
public class SdkConfig {

    /**
     * Profile service endpoints, one per region; setArea copies one of them into
     * profileServiceUrl.
     */
    private static final String cfmUrlGeaUs = "https://standardcfm-gea-us.iotcloud.example:443/hardwareconfig/config/getDownUrlByFormat";

    private static final String cfmUrlGeaEuro = "https://standardcfm-gea-euro.iotcloud.example:443/hardwareconfig/config/getDownUrlByFormat";

    private static final String cfmUrlSea = "https://standardcfm-sea.iotcloud.example:443/hardwareconfig/config/getDownUrlByFormat";

    private static final String cfmUrlDefault = "https://standardcfm.cfmcloud.example:443/hardwareconfig/config/getDownUrlByFormat";

    /**
     * Log endpoints exist only for the default region and area 3; areas 1 and 2 get a null log
     * URL.
     */
    private static final String logUrlDefault = "http://logs.homecloud.example:6050/logserver/v3/usdklog";

    private static final String logUrlSea = "http://bigdata-sea.iotcloud.example/loggateway/v3/usdklog";



    /**
     * Area codes; 2 and 3 are handled as literals in setArea.
     */
    private static final int AREA_DEFAULT = 0;

    private static final int AREA_GEA = 1;

    /**
     * Gateway hosts, each paired with a port in setArea.
     */
    private static final String gwGeaEuroHost = "gw-gea-euro.iotcloud.example";

    private static final String gwGeaUsHost = "gw-gea-us.iotcloud.example";
    
    private static final String gwSeaHost = "gw-sea.iotcloud.example";
    
    private static final String gwDefaultHost = "gw.homecloud.example";
    
    
    private static final String uwsGeaEuroHost = "uws-gea-euro.iotcloud.example";

    private static final String uwsGeaUsHost = "uws-gea-us.iotcloud.example";
    
    private static final String uwsSeaHost = "uws-sea.iotcloud.example";
    
    private static final String uwsDefaultHost = "uws.homecloud.example";
    
    
    private String accountId;

    private String token;
    
    private String userId;
    
    private String appId;
    
    private String clientId;
    
    private String appClientId;
    
    private String profileServiceUrl;
    
    private String gatewayHost;
    
    private int gatewayPort;
    
    private String uwsHost;
    
    private String dataDir;
    
    private String logServerUrl;
    
    private String sdkRootPath;
    
    /**
     * The area code last passed to setArea, kept even when the code was rejected.
     */
    private int area;

    /**
     * Collapses area into 0 for the default region and 1 for every other accepted area.
     */
    private int areaType;
    
    private Context appContext;
    
    /**
     * Guarded by this object's monitor through the synchronized methods below.
     */
    private List<ConfigListener> listeners = new ArrayList<>();

    public enum ConfigKey {
        // 当前用户账号的Token
        TOKEN,
    }
    
    /**
     * type is the key a listener subscribes to; onChanged receives raw objects, so T is not
     * checked against the key's value type.
     */
    public static abstract class ConfigListener<T> {
        
        private ConfigKey type;
        
        public ConfigListener(ConfigKey type) {
            this.type = type;
        }
        
        public abstract void onChanged(T oldValue, T newValue);
    }

    private SdkConfig() { 
        // Calling setArea here fills hosts, port and URLs before the app picks any region.
        this.setArea(AREA_DEFAULT);
    }
    
    private static class SingletonHolder {
        private static SdkConfig instance = new SdkConfig();
    }
    
    public static SdkConfig getInstance() {
        return SingletonHolder.instance;
    }
    
    // 上下文，必须是Application级别的
    public Context getContext() {
        return this.appContext;
    }

    public void setContext(Context context) {
        // A null context clears both the context and the root path, after which getSdkPath yields
        // "null/".
        if (context == null) {
            uSDKLogger.w("setContext param context is null");
            this.appContext = null;
            this.sdkRootPath = null;
        }
        else {
            // The application context is stored, while the root path and account id are derived
            // from the context passed in; each call re-reads the account id.
            this.appContext = context.getApplicationContext();
            this.sdkRootPath = ContextUtil.getSdkDir(context).getPath();
            this.setAccountId(ContextUtil.getAccountId(context));
        }
    }

    public int getArea() {
        return area;
    }

    public boolean setArea(int area) {
        // area is stored before the switch. setArea(3) after the default gives port 56813 and
        // areaType 1; a later setArea(7) returns false and keeps those values, yet getArea returns
        // 7.
        this.area = area;
        switch (area) {
            case AREA_DEFAULT:
                gatewayHost = gwDefaultHost;
                gatewayPort = 56811;
                uwsHost = uwsDefaultHost;
                profileServiceUrl = cfmUrlDefault;
                logServerUrl = logUrlDefault;
                areaType = 0;
                break;
            case AREA_GEA:
                gatewayHost = gwGeaUsHost;
                gatewayPort = 56815;
                uwsHost = uwsGeaUsHost;
                profileServiceUrl = cfmUrlGeaUs;
                logServerUrl = null;
                areaType = 1;
                break;
            case 2:
                gatewayHost = gwGeaEuroHost;
                gatewayPort = 56815;
                uwsHost = uwsGeaEuroHost;
                profileServiceUrl = cfmUrlGeaEuro;
                logServerUrl = null;
                areaType = 1;
                break;
            case 3:
                gatewayHost = gwSeaHost;
                gatewayPort = 56813;
                uwsHost = uwsSeaHost;
                profileServiceUrl = cfmUrlSea;
                logServerUrl = logUrlSea;
                areaType = 1;
                break;
            default:
                uSDKLogger.w("setArea error, area = %d", area);
                return false;
        }
        return true;
    }

    public String getUwsHost() {
        return uwsHost;
    }

    public String getDataDir() {
        return dataDir;
    }
    
    
    // 每个area对应一个area类型，0-默认，1-其它区域
    public int getAreaType() {
    	return areaType;
    }

    // 设置数据文件根目录
    public void setDataDir(String path) {
        this.dataDir = path;
    }
    
    // 当前用户账号的Token
    public String getToken() {
        return token;
    }
    
    // 更新Token
    public void updateToken(String token) {
        uSDKLogger.d("updateToken called");
        
        // An equal token returns without notifying; when the current token is null, listeners are
        // always notified, even if the new one is null too.
        if (this.token != null && this.token.equals(token)) {
            return;
        }
        
        // Old and new values are captured as arguments, so listeners get them regardless of when
        // the assignment on the next line happens relative to the background run.
        this.notifyConfigChanged(ConfigKey.TOKEN, this.token, token);
        this.token = token;
    }
    
    // 用户Id
    public String getUserId() {
        return userId;
    }
    
    // 设置用户Id
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    // App Id
    public String getAppId() {
        return appId;
    }
    
    // 设置App Id
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    // 账号Id
    public String getAccountId() {
        return this.accountId;
    }
    
    // 设置账号Id
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    // 移动平台clientId
    public String getClientId() {
        // On first use the id is fetched with appContext and cached; if the fetch yields null, the
        // next call fetches again.
        if (this.clientId == null) {
            this.setClientId(ClientIdUtil.getClientId(appContext));
            return this.clientId;
        }
        else {
            return this.clientId;
        }
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    public String getAppClientId() {
        // Null or empty appClientId falls back to the platform clientId.
        if (TextUtils.isEmpty(this.appClientId)) {
            return this.getClientId();
        }
        else {
            return this.appClientId;
        }
    }

    public void setAppClientId(String appClientId) {
        uSDKLogger.d("updateAppClientId to <%s>", appClientId);
        this.appClientId = appClientId;
    }
    
    // profile下载/更新地址
    public String getProfileServiceUrl() {
        return profileServiceUrl;
    }

    public ErrorConst setProfileServiceUrl(String url) {
        // A null, empty or pattern-rejected url returns ERR_USDK_INVALID_PARAM and leaves the
        // current URL unchanged.
        if ((url != null) && (url.length() > 0)) {
            if (isValidUrl(url)) {
                uSDKLogger.d("setProfileServiceUrl url: <%s>",url);
                this.profileServiceUrl = url;
                return ErrorConst.RET_USDK_OK;
            }
        }
        return ErrorConst.ERR_USDK_INVALID_PARAM;
    }

    private boolean isValidUrl(String url) {
        final String pattern = "(http|https)://([\\w.]+/?)\\S*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);

        return m.matches();
    }


    // gateway server host
    public String getGatewayHost() {
        return gatewayHost;
    }
    
    // gateway server port
    public int getGatewayPort() {
        return gatewayPort;
    }
    
    // logServer url
    public String getLogServerUrl() {
        return logServerUrl;
    }
    
    // sdk path;
    // important: call after setContext
    public String getSdkPath() {
        // With sdkRootPath "root" this returns "root/".
        return sdkRootPath + "/";
    }
    
    private void notifyConfigChanged(final ConfigKey key, final Object oldValue, final Object newValue) {
        // Runs off the caller's thread, so onChanged may run after updateToken has returned.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                
                for (ConfigListener listener : snapshotListeners()) {
                    // Only listeners whose type is the changed key get the callback.
                    if (listener.type != key) {
                        continue;
                    }
                    
                    listener.onChanged(oldValue, newValue);
                }
                
                return null;
            }
        }.execute();
    }
    
    private synchronized List<ConfigListener> snapshotListeners() {
        return new ArrayList<>(this.listeners);
    }

    public synchronized void addListener(ConfigListener listener) {
        if (listener == null) {
            return;
        }
        
        // A listener equal to one already registered is ignored, so each is notified at most once
        // per change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public synchronized void removeListener(ConfigListener listener) {
        if (listener == null) {
            return;
        }
        
        this.listeners.remove(listener);
    }
}
