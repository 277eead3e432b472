/*
 * Implements the account service as a lazily created singleton. It builds a ReqModel for each call
 * and passes it to one shared uAccountRequest, whose listener gets the outcome. Most fixed
 * endpoints go through post, which pairs its string arguments into a JSON body and sends the
 * stored token as a header. The second getDeviceList instead uses the token and user id its caller
 * passes, while custom requests take their URL, headers and method from the caller. modifyPassword
 * and findPassword only return constant paths and send nothing.
 */
package com.galdarix.uhome.account.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.library.json.JsonUtil;
import com.galdarix.uhome.account.api.Const;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;
import com.galdarix.uhome.account.okhttp.uAccountRequest;
import com.galdarix.uhome.account.service.AccountService;

import java.util.HashMap;
import java.util.Map;

/**
 * The account service: turns each call into a request on uAccountRequest and keeps the session's
 * access token and user id. Fixed endpoints go to the account server with their arguments as the
 * JSON body; custom requests go where their caller points them.
 */
public class AccountManager implements AccountService {
    /**
     * One sender shared by all calls of the singleton; each call builds its own ReqModel, so no
     * request state is kept here.
     */
    private final IRequest request = new uAccountRequest();
    /**
     * volatile so that a token set on one thread is visible to requests built on other threads;
     * while it is null, tokenHeader adds no header.
     */
    private volatile String accessToken;
    private volatile String userId;

    private AccountManager() {
    }

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily, and
     * the JVM's class initialization makes that creation happen once even across threads.
     */
    public static AccountManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void sendCustomRequest(Context context, CustomReqInfo info, IAccountListener<String> listener) {
        Map<String, String> headers = new HashMap<>();
        if (info.getHeaders() != null) {
            headers.putAll(info.getHeaders());
        }
        if (info.getToken() != null) {
            headers.put(uAccountRequest.KEY_ACCESS_TOKEN, info.getToken());
        }
        ReqModel req = build(info.getUrl(), headers, info.getBody(), info.getTimeout());
        // Only GET selects httpsGet; POST and any other value go to httpsPost.
        if (info.getRequestType() == HttpRequestType.GET) {
            request.httpsGet(req, listener);
        } else {
            request.httpsPost(req, listener);
        }
    }

    @Override
    public void sendCustomRequest(Context context, String url, Map<String, Object> params, IAccountListener listener) {
        request.httpsPost(build(url, tokenHeader(), params, 0), listener);
    }

    @Override
    public void sendCustomRequestBody(Context context, ReqModel reqModel, IAccountListener<String> listener) {
        request.httpsPostBody(reqModel, listener);
    }

    @Override
    public void getCaptcha(Context context, IAccountListener<Bitmap> listener) {
        // Sends an empty JSON body with the session token; the listener is typed for a Bitmap,
        // because sendRequestPic is used.
        request.sendRequestPic(build(Const.MAIN_FORMAL + Const.CAPTCHA_URL, tokenHeader(), null, 0), listener);
    }

    @Override
    public void registerAndLogin(Context context, String account, String password, IAccountListener listener) {
        post(Const.REGISTE_RAND_LOGIN, listener, "loginName", account, "password", password);
    }

    @Override
    public void login(Context context, String account, String password, IAccountListener listener) {
        post(Const.LOGIN_URL, listener, "loginName", account, "password", password);
    }

    @Override
    public void loginWithCaptcha(Context context, String account, String password, String captcha, IAccountListener listener) {
        post(Const.LOGIN_URL_GEA, listener, "loginName", account, "password", password, "captcha", captcha);
    }

    @Override
    public void register(Context context, String account, String password, String code, IAccountListener listener) {
        post(Const.REGISTER_URL, listener, "loginName", account, "password", password, "code", code);
    }

    @Override
    public void applyActivationCode(Context context, String activationCode, IAccountListener listener) {
        post(Const.ACTIVATION_CODE, listener, "activationCode", activationCode);
    }

    @Override
    public void getDeviceList(Context context, IAccountListener listener) {
        // Sends the stored userId field; getUserId returns the same value.
        post(Const.DEVICELIST_URL, listener, "userId", userId);
    }

    @Override
    public void logout(Context context, IAccountListener listener) {
        post(Const.LOGOUT, listener);
    }

    @Override
    public void getUserBaseInfo(Context context, IAccountListener listener) {
        post(Const.GET_BASE, listener, "userId", userId);
    }

    @Override
    public void getDeviceBaseInfo(Context context, String macAndProdCode, IAccountListener<DeviceBaseInfo> listener) {
        post(Const.GET_BASE_INFO, listener, "macAndProdCode", macAndProdCode);
    }

    /**
     * Returns an endpoint path for the caller to use; nothing is sent.
     */
    @Override
    public String modifyPassword(Context context) {
        return Const.MODIFY_PAS;
    }

    @Override
    public String findPassword(Context context) {
        return Const.RESET_PAS;
    }

    @Override
    public void applyBindMobileCode(Context context, String mobile, String token, IAccountListener listener) {
        post(Const.SEND_BIND_MOBILE_CODE, listener, "mobile", mobile, "token", token);
    }

    @Override
    public void bindMobile(Context context, String code, IAccountListener listener) {
        post(Const.BIND_MOBILE, listener, "code", code);
    }

    @Override
    public void getDeviceList(Context context, String userId, String accessToken, IAccountListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put(uAccountRequest.KEY_ACCESS_TOKEN, accessToken);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        request.httpsPost(build(Const.MAIN_FORMAL + Const.DEVICELIST_URL_GEA, headers, body, 0), listener);
    }

    @Override
    public void updateNickname(Context context, String deviceName, String macAndProdCode, IAccountListener listener) {
        post(Const.UPDATE_NICKNAME, listener, "deviceName", deviceName, "macAndProdCode", macAndProdCode);
    }

    @Override
    public void bindDevice(Context context, String deviceId, String deviceName, String deviceSign, IAccountListener listener) {
        post(Const.BIND_DEVICES, listener, "deviceId", deviceId, "deviceName", deviceName, "deviceSign", deviceSign);
    }

    @Override
    public void unbindDevice(Context context, String deviceId, IAccountListener listener) {
        post(Const.UNBIND_DEVICES, listener, "deviceId", deviceId);
    }

    /**
     * POSTs the name/value pairs as JSON to the path on the account server, with the session's
     * token.
     */
    private void post(String path, IAccountListener listener, String... pairs) {
        Map<String, Object> body = new HashMap<>();
        // Reads the arguments as name, value pairs. ("a","1","b","2") gives {a:"1", b:"2"}. An odd
        // trailing name has no value and is dropped, because i+1 must be in range. A repeated name
        // keeps its last value, and no arguments give an empty body.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.put(pairs[i], pairs[i + 1]);
        }
        request.httpsPost(build(Const.MAIN_FORMAL + path, tokenHeader(), body, 0), listener);
    }

    /**
     * Returns a new map on each call, so callers may add to it without affecting other requests.
     */
    private Map<String, String> tokenHeader() {
        Map<String, String> headers = new HashMap<>();
        if (accessToken != null) {
            headers.put(uAccountRequest.KEY_ACCESS_TOKEN, accessToken);
        }
        return headers;
    }

    private static ReqModel build(String url, Map<String, String> headers, Map<String, Object> body, long timeout) {
        ReqModel req = new ReqModel();
        req.setUrl(url);
        req.setHeaders(headers);
        // A null body becomes an empty map before serialization, so bodys is never null.
        req.setBodys(JsonUtil.toJsonString(body == null ? new HashMap<String, Object>() : body));
        req.setTimeout(timeout);
        return req;
    }
}
