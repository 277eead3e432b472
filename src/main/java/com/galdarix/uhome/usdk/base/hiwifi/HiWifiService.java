/*
 * Talks to the home router's local HTTP API to list, discover and add IoT devices. Every public
 * operation first runs checkRouterEnvironment. That check reads router info, requires firmware 1.4
 * or newer and stores the router mac in HiWifiConfig. If no client secret is stored for that mac,
 * it then fetches a local token and binds to obtain one. Only when a secret is present does the
 * operation send its signed JSON call, whose signature mixes in that secret. All results arrive
 * asynchronously through callbacks.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.text.TextUtils;

import com.galdarix.library.json.Json;
import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HiWifiService {

    private static final String CODE_KEY = "code";
    private static final String MSG_KEY = "msg";
    private static final String LIST_KEY = "list";

    private static final String APP_ID_KEY = "app_id";
    private static final String APP_NAME_KEY = "app_name";
    private static final String CLIENT_ID_KEY = "client_id";
    private static final String CLIENT_SECRET_KEY = "client_secret";
    private static final String LOCAL_TOKEN_KEY = "iot_local_token";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String SIGNATURE_KEY = "signature";
    private static final String METHOD_KEY = "method";
    private static final String VERSION_KEY = "version";
    private static final String DATA_KEY = "data";
    private static final String VENDOR_KEY = "vendor";
    private static final String ARGUMENTS_KEY = "arguments";
    private static final String MAC_KEY = "mac";
    private static final String MACS_KEY = "macs";
    private static final String SSID_KEY = "ssid";

    private static final String VENDOR_NAME = "examplevendor";
    private static final String DISCOVER_METHOD = "device.iot.discover";
    private static final String LIST_DEVICES_METHOD = "device.iot.list";
    private static final String ADD_DEVICE_METHOD = "device.iot.add";

    /**
     * Shared client built with a 15-second timeout, used for every request this service makes.
     */
    private NetworkManager httpClient;

    /**
     * Creating the singleton already starts one environment check, which may store the router mac
     * and run binding; its result is only logged.
     */
    private HiWifiService() {
        httpClient = NetworkManager.getNewClient(15L, TimeUnit.SECONDS, false);
        checkRouterEnvironment(HiWifiService::logRouterSupport);
    }

    private static void logRouterSupport(boolean isSupport, ErrorConst errorConst) {
        uSDKLogger.d("HiWifiService Router Support -> (%s)", isSupport);
    }

    public static HiWifiService getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static HiWifiService instance = new HiWifiService();
    }

    /**
     * Drives the check chain: router info, then version check, then storing the mac, then
     * checkBindStatus, which may go on to requestLocalToken and submitIotBind. Every failure ends
     * by calling the callback with false, and only a usable client secret leads to true.
     */
    private void checkRouterEnvironment(RouterCheckCallback callback) {
        httpClient.get("https://client.openapi.hiwifi.com/router_info?local=1", null, new
                StringCallback() {
                    @Override
                    public void onResponse(Response response, Object result) {
                        handleRouterInfo(response, (String) result);
                    }

                    @Override
                    public void onError(Response response, Exception error) {
                        uSDKLogger.i("checkWiFiEnvironment error , onError !" + error);
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                    }

                    public void handleRouterInfo(Response response, String result) {
                        // A null or empty body is treated like a network error.
                        if (TextUtils.isEmpty(result)) {
                            uSDKLogger.i("checkWiFiEnvironment error , response is null or empty!");
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }
                        uSDKLogger.i("checkWiFiEnvironment get response <%s>!", result);
                        HiWifiResp hiWifiResp;
                        try {
                            hiWifiResp = Json.parseObject(result, HiWifiResp.class);
                        } catch (Exception e) {
                            uSDKLogger.w("checkWiFiEnvironment excp -> %s", e);
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }

                        int errorCode = hiWifiResp.getCode();
                        // A nonzero top-level code means the router refused the query, so no
                        // version or mac is read.
                        if (errorCode != 0) {
                            uSDKLogger.i("checkWiFiEnvironment error code : %d", errorCode);
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }
                        // The app payload is a JSON string nested inside the response, so it is
                        // parsed a second time to reach version and mac.
                        JsonObject appData = Json.parseJsonObject(hiWifiResp.getAppData());
                        String version = appData.getString(VERSION_KEY);

                        // For example "1.3" is rejected with the version-too-low error, while
                        // "1.4" and "2.0" pass.
                        if (!isVersionSupported(version)) {
                            uSDKLogger.i("checkWiFiEnvironment error,router version not support <v:%s>!", version);
                            callback.onCallBack(false, ErrorConst.ERR_USDK_ROUTER_VERSION_TOO_LOW);
                            return;
                        }
                        String mac = appData.getString(MAC_KEY);
                        if (TextUtils.isEmpty(mac)) {
                            uSDKLogger.i("checkWiFiEnvironment error,router mac not found !");
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }
                        // The mac must be stored before checkBindStatus, because the secret lookup
                        // is keyed by the current router mac.
                        HiWifiConfig.getInstance().setRouterMac(mac);

                        checkBindStatus(callback);
                    }
                });
    }

    /**
     * A stored secret for the current mac counts as already bound and finishes the check with
     * true; otherwise a new local token is requested to bind again.
     */
    private void checkBindStatus(RouterCheckCallback callback) {
        String clientSecret = HiWifiConfig.getInstance().getClientSecret();
        uSDKLogger.i("checkIsBind, has clientSecret: %s", !TextUtils.isEmpty(clientSecret));
        if (!TextUtils.isEmpty(clientSecret)) {
            uSDKLogger.i("This router already Bind .");
            callback.onCallBack(true, ErrorConst.ERR_INTERNAL);
            return;
        }
        requestLocalToken(callback);
    }

    /**
     * Builds the form fields for the bind request. The signature uses the same timestamp that is
     * sent, so the receiver can recompute it from the timestamp, app secret and client id.
     */
    private Map<String, String> buildBindParams(String token, String mac) {
        long timestamp = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put(CLIENT_ID_KEY, HiWifiConfig.getInstance().getClientId());
        params.put(LOCAL_TOKEN_KEY, token);
        params.put(MAC_KEY, mac);
        params.put(APP_NAME_KEY, HiWifiConfig.getInstance().getAppName());
        params.put(TIMESTAMP_KEY, String.valueOf(timestamp));

        String sign = generateSignature(timestamp, HiWifiConfig.getInstance().getAppSecret(),
                HiWifiConfig.getInstance().getClientId());
        params.put(SIGNATURE_KEY, sign);
        return params;
    }

    /**
     * Second binding step: asks the router for a one-time local token and passes it, together with
     * the router's own mac, on to submitIotBind.
     */
    private void requestLocalToken(RouterCheckCallback callback) {
        httpClient.get("https://client.openapi.hiwifi.com/generate_iot_local_token?local=1", null, new
                StringCallback() {

                    @Override
                    public void onResponse(Response response, Object result) {
                        handleTokenResponse(response, (String) result);
                    }

                    @Override
                    public void onError(Response response, Exception error) {
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                        uSDKLogger.i("bind error , onError !" + error);
                    }

                    public void handleTokenResponse(Response response, String result) {
                        if (TextUtils.isEmpty(result)) {
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            uSDKLogger.i("bind error , response is null or empty!");
                            return;
                        }
                        uSDKLogger.i("bind get response!");
                        HiWifiResp hiWifiResp = Json.parseObject(result, HiWifiResp.class);

                        int errorCode = hiWifiResp.getCode();
                        if (errorCode != 0) {
                            uSDKLogger.i("bind error code : %d", errorCode);
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }
                        JsonObject appData = Json.parseJsonObject(hiWifiResp.getAppData());
                        // Guards against a success code with no usable app payload.
                        if (appData == null) {
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            uSDKLogger.i("bind error, get appData is null!");
                            return;
                        }
                        // Token and mac are taken from this response, not from the mac stored
                        // earlier.
                        String token = appData.getString(LOCAL_TOKEN_KEY);
                        String mac = appData.getString(MAC_KEY);
                        submitIotBind(buildBindParams(token, mac), callback);
                    }
                });
    }

    /**
     * Final binding step: posts the signed form and, on code 0, stores the returned client secret
     * under the current router mac.
     */
    private void submitIotBind(Map<String, String> params, RouterCheckCallback callback) {
        httpClient.post("https://m.hiwifi.com/api/Open/IotLocalBind", null, params, new
                StringCallback() {
                    @Override
                    public void onResponse(Response response, Object result) {
                        handleAddResponse(response, (String) result);
                    }

                    @Override
                    public void onError(Response response, Exception error) {
                        callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                        uSDKLogger.i("iotBind error , onError !" + error);
                    }

                    public void handleAddResponse(Response response, String result) {
                        if (TextUtils.isEmpty(result)) {
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            uSDKLogger.i("iotBind error , response is null or empty!");
                            return;
                        }

                        uSDKLogger.i("iotBind get response!");
                        JsonObject responseJObj = Json.parseJsonObject(result);
                        // This endpoint replies with flat JSON, not the nested app payload, so
                        // code, message and client_secret are read directly.
                        int errorCode = responseJObj.getInteger(CODE_KEY);
                        if (errorCode != 0) {
                            String msg = responseJObj.getString(MSG_KEY);
                            uSDKLogger.i("iotBind error, msg <%s>!", msg);
                            callback.onCallBack(false, ErrorConst.ERR_INTERNAL);
                            return;
                        }
                        String clientSecret = responseJObj.getString(CLIENT_SECRET_KEY);
                        // An empty or missing secret clears any stored one, and the callback then
                        // reports false.
                        HiWifiConfig.getInstance().setClientSecret(clientSecret);
                        callback.onCallBack(!TextUtils.isEmpty(clientSecret), ErrorConst.ERR_INTERNAL);
                    }
                });
    }

    /**
     * Runs the full environment check first; an unsupported or unbound router yields an empty list
     * and no discover call.
     */
    public void discoverDevices(DiscoverCallback callback) {
        checkRouterEnvironment((isSupport, errorConst) -> onDiscoverChecked(callback, isSupport,
                errorConst));
    }

    private void onDiscoverChecked(DiscoverCallback callback, boolean isSupport, ErrorConst error) {
        if (isSupport) {
            requestDiscover(callback);
        } else {
            callback.onCallBack(new ArrayList<>(0));
        }
    }

    /**
     * Sends a discover call for the vendor's devices. The device list is shared by every outcome,
     * so the callback always receives a list, possibly empty or partial.
     */
    private void requestDiscover(DiscoverCallback callback) {
        final List<HiWifiDevice> devices = new ArrayList<>();

        JsonObject jObjRequest = new JsonObject();
        jObjRequest.put(METHOD_KEY, DISCOVER_METHOD);
        jObjRequest.put(APP_ID_KEY, HiWifiConfig.getInstance().getAppId());
        jObjRequest.put(CLIENT_ID_KEY, HiWifiConfig.getInstance().getClientId());
        JsonObject dataJObj = new JsonObject();
        dataJObj.put(VENDOR_KEY, VENDOR_NAME);
        jObjRequest.put(DATA_KEY, dataJObj);

        // The sign is an MD5 over the same serialized body that is posted, so the body must not
        // change between signing and sending.
        String url = String.format(Locale.getDefault(), "https://client" +
                        ".openapi.hiwifi.com/v1/call?dev_id=%s&sign=%s", HiWifiConfig.getInstance().getRouterMac(),
                signRequest(jObjRequest.toString()));

        httpClient.postJson(url, null, jObjRequest.toString(), new StringCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleDiscoverResponse(response, (String) result);
            }

            @Override
            public void onError(Response response, Exception error) {
                callback.onCallBack(devices);
            }

            public void handleDiscoverResponse(Response response, String result) {
                try {
                    uSDKLogger.i("discoverDevice get data: %s", result);
                    HiWifiResp hiWifiResp = Json.parseObject(result, HiWifiResp.class);
                    // These app codes mean the stored client secret is no longer valid
                    if (hiWifiResp.getAppCode() == 100005 || hiWifiResp.getAppCode() == 100012 || hiWifiResp.getAppCode() == 100015) {
                        // Dropping the secret for this mac makes the next environment check run
                        // the token and bind steps again.
                        HiWifiConfig.getInstance().setClientSecret(null);
                        callback.onCallBack(devices);
                        return;
                    }
                    String appData = hiWifiResp.getAppData();
                    JsonObject appDataJson = Json.parseJsonObject(appData);
                    JsonArray list = appDataJson.getJsonArray(LIST_KEY);
                    for (int i = 0; i < list.size(); i++) {
                        String mac = list.getJsonObject(i).getString(MAC_KEY);
                        // Colons are removed so the mac is bare hex, e.g. "AA:BB:CC:DD:EE:FF"
                        // becomes "AABBCCDDEEFF".
                        mac = mac == null ? null : mac.replaceAll(":", "");
                        String ssid = list.getJsonObject(i).getString(SSID_KEY);
                        if (!TextUtils.isEmpty(mac)) {
                            // Entries are kept only when they have a non-empty mac and an ssid
                            // ending in "z"; all others are skipped.
                            if (ssid != null && ssid.endsWith("z")) {
                                devices.add(new HiWifiDevice(mac, ssid));
                            }
                        }
                    }
                    callback.onCallBack(devices);
                } catch (Exception e) {
                    uSDKLogger.w("doDiscoverDevice excp -> %s", e);
                    callback.onCallBack(devices);
                }
            }

        });
    }

    /**
     * Adds the given macs after the environment check; a failed check passes its own error, such
     * as version too low, straight to the callback.
     */
    public void addDevices(List<String> mac, ErrorCallback errorCallback) {
        checkRouterEnvironment((isSupport, errorConst) -> onAddChecked(mac, errorCallback,
                isSupport, errorConst));
    }

    private void onAddChecked(List<String> mac, ErrorCallback errorCallback, boolean isSupport,
                              ErrorConst errorConst) {
        if (isSupport) {
            requestAddDevices(mac, errorCallback);
        } else {
            errorCallback.onCallback(errorConst);
        }
    }

    private void requestAddDevices(List<String> mac, ErrorCallback callback) {
        JsonObject jObjRequest = new JsonObject();
        jObjRequest.put(METHOD_KEY, ADD_DEVICE_METHOD);
        jObjRequest.put(APP_ID_KEY, HiWifiConfig.getInstance().getAppId());
        jObjRequest.put(CLIENT_ID_KEY, HiWifiConfig.getInstance().getClientId());

        JsonObject dataJObj = new JsonObject();
        dataJObj.put(VENDOR_KEY, VENDOR_NAME);
        JsonObject argumentsJObj = new JsonObject();
        // The macs are copied into a JSON array placed at data.arguments.macs.
        argumentsJObj.put(MACS_KEY, new JsonArray(new ArrayList(mac)));
        dataJObj.put(ARGUMENTS_KEY, argumentsJObj);

        jObjRequest.put(DATA_KEY, dataJObj);

        String url = String.format(Locale.getDefault(), "https://client.openapi.hiwifi" +
                        ".com/v1/call?dev_id=%s&sign=%s", HiWifiConfig.getInstance().getRouterMac(),
                signRequest(jObjRequest.toString()));

        httpClient.postJson(url, null, jObjRequest.toString(), new StringCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleAddResponse(response, (String) result);
            }

            @Override
            public void onError(Response response, Exception error) {
                callback.onCallback(ErrorConst.ERR_INTERNAL);
            }

            public void handleAddResponse(Response response, String result) {
                try {
                    uSDKLogger.i("configDeviceToHiWifi get data: %s", result);
                    HiWifiResp hiWifiResp = Json.parseObject(result, HiWifiResp.class);
                    // A nonzero top-level code takes precedence; only when it is 0 is the app code
                    // mapped, so a clean success depends on app code 0 mapping to a success
                    // constant.
                    int appCode = hiWifiResp.getCode() != 0 ? hiWifiResp.getCode() : hiWifiResp.getAppCode();
                    callback.onCallback(ErrorConst.getErrorConstById(appCode));
                } catch (Exception e) {
                    callback.onCallback(ErrorConst.ERR_INTERNAL);
                }

            }
        });

    }

    /**
     * Runs the environment check and sends the list call only when the router is supported and
     * bound.
     */
    public void listDevices(ErrorCallback callback) {
        checkRouterEnvironment((isSupport, errorConst) -> onListChecked(callback, isSupport,
                errorConst));
    }

    private void onListChecked(ErrorCallback callback, boolean isSupport, ErrorConst error) {
        if (isSupport) {
            requestDeviceList(callback);
        } else {
            // A failed check reports not-supported here, whatever error the check itself produced.
            callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
        }
    }

    /**
     * Builds and signs the list call the same way as discover, with the list method and no
     * arguments.
     */
    private void requestDeviceList(ErrorCallback listCallback) {
        JsonObject jObjRequest = new JsonObject();
        jObjRequest.put(METHOD_KEY, LIST_DEVICES_METHOD);
        jObjRequest.put(APP_ID_KEY, HiWifiConfig.getInstance().getAppId());
        jObjRequest.put(CLIENT_ID_KEY, HiWifiConfig.getInstance().getClientId());
        JsonObject dataJObj = new JsonObject();
        dataJObj.put(VENDOR_KEY, VENDOR_NAME);
        jObjRequest.put(DATA_KEY, dataJObj);

        String url = String.format(Locale.getDefault(), "https://client" +
                        ".openapi.hiwifi.com/v1/call?dev_id=%s&sign=%s", HiWifiConfig.getInstance().getRouterMac(),
                signRequest(jObjRequest.toString()));

        httpClient.postJson(url, null, jObjRequest.toString(), null);
    }

    /**
     * Receives the discovered devices; in every path above the list is non-null, and it is empty
     * on failure.
     */
    public interface DiscoverCallback {
        void onCallBack(List<HiWifiDevice> devices);
    }

    /**
     * The flag is true only when the router is supported and a client secret is available; the
     * error matters only when the flag is false.
     */
    public interface RouterCheckCallback {
        void onCallBack(boolean shouldCheckBind, ErrorConst error);
    }

    /**
     * Concatenates the major and minor digits as text, e.g. "1.4" gives 14 and "2.10" gives 210.
     */
    private int parseVersionCode(String version) {
        String[] verInfoSplit = version.split("\\.");
        return Integer.parseInt(verInfoSplit[0] + verInfoSplit[1]);
    }

    // Router firmware 1.4 or newer is required
    private boolean isVersionSupported(String version) {
        // Needs at least two dot-separated parts. The comparison is numeric, so "1.10" passes
        // because 10 is at least 4, and any major above 1 passes whatever its minor.
        String[] verInfoSplit = version.split("\\.");
        uSDKLogger.d("checkRouterVersionIsOk subVersions : <%s> <%s>", verInfoSplit[0],
                verInfoSplit[1]);
        if (Integer.parseInt(verInfoSplit[0]) > 1) {
            return true;
        } else return Integer.parseInt(verInfoSplit[0]) == 1 && Integer.parseInt(verInfoSplit[1]) >= 4;
    }


    /**
     * Hashes the literal prefix "call", the request body and the secret for the current router
     * mac, so calls are signed with the secret from binding.
     */
    private String signRequest(String request) {
        return Encrypt.md5("call" + request +
                HiWifiConfig.getInstance().getClientSecret());
    }

    // Derives the bind signature from digits of the timestamp, the app secret and the client id
    private String generateSignature(long timestamp, String appSecret, String clientId) {
        long signature;

        String time = String.valueOf(timestamp);
        int timelen = time.length();

        // n1 reads the 2nd- to 6th-last digits in reverse order. For a timestamp ending in 456789,
        // n1 = 87654.
        long n1 = 0;
        for (int i = 0; i < 5; i++) {
            String idx = String.valueOf(time.charAt(timelen - i - 2));
            n1 = n1 * 10 + Long.parseLong(idx);
        }
        // n2 reads the last four digits in reverse order; for the same ending, n2 = 9876.
        long n2 = 0;
        for (int i = 0; i < 4; i++) {
            String idx = String.valueOf(time.charAt(timelen - i - 1));
            n2 = n2 * 10 + Long.parseLong(idx);
        }
        // Example: 87654 * 9876 = 865670904, which halves to 432835452 with integer division, and
        // that is subtracted from the timestamp. The timestamp needs at least six digits or charAt
        // throws.
        signature = timestamp - ((n1 * n2) / 2);

        // The adjusted number is joined as text with the app secret and client id before SHA-1
        // hashing.
        time = signature + appSecret + clientId;

        return Encrypt.sha1(time);
    }
}
