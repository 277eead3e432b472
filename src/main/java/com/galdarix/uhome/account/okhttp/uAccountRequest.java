/*
 * Issues account HTTP calls described by a ReqModel and turns each outcome into one call on an
 * IAccountListener. Each public method reads the URL, headers, body and timeout from the request,
 * builds an anonymous callback, and hands both to a client from NetworkManager; the result reaches
 * the caller only through that callback, never as a return value. Transport errors go to
 * onHttpError with a timeout code or a generic code, while received replies go to
 * onResponseSuccess or onResponseFailed. The string replies of POST, DELETE and GET are judged by
 * the retCode field in the JSON body, the form POST by its HTTP status, and the byte reply is
 * passed through unchecked.
 */
package com.galdarix.uhome.account.okhttp;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JsonUtil;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.BytesCallback;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.LoginResponse;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.request.AccountManager;
import com.galdarix.uhome.account.util.InputValidator;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, only constants, so each call builds its own callback and keeps no
 * state between requests apart from what it writes to the AccountManager singleton.
 */
public class uAccountRequest implements IRequest {
    /**
     * retCode and retInfo are the JSON keys read from reply bodies to fill RespCommonModel, while
     * accessToken is used as a response header name, not a JSON key.
     */
    public static final String KEY_RET_CODE = "retCode";
    public static final String KEY_RET_INFO = "retInfo";
    public static final String KEY_ACCESS_TOKEN = "accessToken";


    @Override
    public void httpsPost(ReqModel req, final IAccountListener callback) {
        // The anonymous callback captures the listener, which is why the parameter is final; each
        // path through onError and handleResponse ends in exactly one listener call.
        StringCallback bCallback = new StringCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleResponse(response, (String) result);
            }

            // Failures reported here go to onHttpError, keeping them apart from replies the server
            // answered, which go to onResponseFailed.
            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsPost onError: %s", e);
                RespCommonModel result = new RespCommonModel();
                // Only the cause is tested: an exception wrapping a SocketTimeoutException gets
                // -10004, while a SocketTimeoutException passed directly with no such cause falls
                // through to -10000.
                if (e != null && (e.getCause() instanceof SocketTimeoutException)) {
                    result.setRetCode("-10004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    callback.onHttpError(result);
                } else {
                    result.setRetCode("-10000");
                    // The null check keeps this branch from throwing when no exception is
                    // supplied; otherwise the exception's own message, which may itself be null,
                    // becomes retInfo.
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    callback.onHttpError(result);
                }
            }

            // Classifies a received reply in a fixed order: empty body, HTTP 403, token capture,
            // then the retCode check, with early returns so later steps are skipped.
            public void handleResponse(Response response, String result) {
                // TextUtils.isEmpty covers both null and the empty string, so a reply without a
                // body is reported as -10002 before any parsing is attempted.
                if (TextUtils.isEmpty(result)) {
                    RespCommonModel failRes = new RespCommonModel();
                    failRes.setRetCode("-10002");
                    failRes.setRetInfo("云平台应答数据异常");
                    callback.onResponseFailed(failRes);
                    return;
                }
                uSDKLogger.d("httpsPost response: %s", result);
                // The body is mapped onto RespModel only to read retCode; on success the listener
                // receives the raw string, not this object.
                RespModel resp = JsonUtil.parseObject(result, RespModel.class);
                String retCode = resp.getRetCode();
                if ("B00002-22100".equals(retCode)) {
                    resp.setRetCode("B00002-00002");
                }
                // A 403 is handled before the token step, so a forbidden reply never updates the
                // stored token, and it is reported as a failure even if its body carries the
                // success code.
                if (response != null && 403 == response.code()) {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        // If the body is not a JSON object or lacks either key, the JSONException
                        // is swallowed and the failure model is sent with only the fields set
                        // before the exception, possibly none.
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {

                    }
                    callback.onResponseFailed(failRes);
                    return;
                }
                // The token header is read from the network response, the reply as received from
                // the server.
                if (response != null) {
                    String accessToken = response.networkResponse().header(uAccountRequest.KEY_ACCESS_TOKEN);
                    resp.setAccessToken(accessToken);
                    // Only a non-empty header value replaces the token in AccountManager, and this
                    // happens before the retCode check, so a reply with a failing retCode but a
                    // token header still updates it.
                    if (!InputValidator.isEmpty((Object) accessToken)) {
                        uSDKLogger.d("set token");
                        AccountManager.getInstance().setAccessToken(accessToken);
                    }
                }
                // Success needs an exact match with "00000"; a body without retCode yields null
                // here and goes to the failure branch.
                if ("00000".equals(retCode)) {
                    callback.onResponseSuccess(result);
                } else {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {
                    }
                    callback.onResponseFailed(failRes);
                }
            }
        };
        // Request fields are read when the method is called, and the body string is sent as the
        // JSON payload of postJson.
        String url = req.getUrl();
        String reqBody = req.getBodys();
        Map<String, String> headers = req.getHeaders();
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post headers: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", reqBody);
        // getTimeout is taken as seconds, so a ReqModel timeout of 15 gives the client a 15-second
        // limit; the outcome is delivered only through bCallback.
        NetworkManager.getNewClient(req.getTimeout(), TimeUnit.SECONDS).postJson(url, headers, reqBody, bCallback);
    }

    /**
     * Classifies replies the same way as httpsPost but sends with deleteJson, and the accessToken
     * header is only set on the parsed RespModel, not written into AccountManager.
     */
    @Override
    public void httpsDelete(ReqModel req, final IAccountListener callback) {
        StringCallback bCallback = new StringCallback() {

            @Override
            public void onResponse(Response response, Object result) {
                handleResponse(response, (String) result);
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsDelete onError: %s", e);
                RespCommonModel result = new RespCommonModel();
                if (e != null && (e.getCause() instanceof SocketTimeoutException)) {
                    result.setRetCode("-10004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    callback.onHttpError(result);
                } else {
                    result.setRetCode("-10000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    callback.onHttpError(result);
                }
            }

            public void handleResponse(Response response, String result) {

                if (TextUtils.isEmpty(result)) {
                    RespCommonModel failRes = new RespCommonModel();
                    failRes.setRetCode("-10002");
                    failRes.setRetInfo("云平台应答数据异常");
                    callback.onResponseFailed(failRes);
                    return;
                }

                uSDKLogger.d("response: %s", result);
                RespModel resp = JsonUtil.parseObject(result, RespModel.class);
                String retCode = resp.getRetCode();
                if ("B00002-22100".equals(retCode)) {
                    resp.setRetCode("B00002-00002");
                }
                if (response != null && 403 == response.code()) {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {

                    }
                    callback.onResponseFailed(failRes);
                    return;
                }
                if (response != null) {
                    resp.setAccessToken(response.networkResponse().header(uAccountRequest.KEY_ACCESS_TOKEN));
                }
                if ("00000".equals(retCode)) {
                    callback.onResponseSuccess(result);
                } else {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {

                    }
                    callback.onResponseFailed(failRes);
                }


            }
        };
        String url = req.getUrl();
        String reqBody = req.getBodys();
        Map<String, String> headers = req.getHeaders();
        uSDKLogger.d("uAccount delete url: %s", url);
        uSDKLogger.d("uAccount delete header: %s", headers);
        uSDKLogger.d("uAccount delete bodys:%s", reqBody);
        NetworkManager.getNewClient(req.getTimeout(), TimeUnit.SECONDS).deleteJson(url, headers,
                reqBody, bCallback);
    }

    /**
     * Classifies replies the same way as httpsPost; like httpsDelete, it does not write the
     * accessToken header into AccountManager.
     */
    @Override
    public void httpsGet(ReqModel req, final IAccountListener callback) {
        StringCallback bCallback = new StringCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleResponse(response, (String) result);
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d("httpsGet onError:%s", e);
                RespCommonModel result = new RespCommonModel();
                if (e != null && (e.getCause() instanceof SocketTimeoutException)) {
                    result.setRetCode("-10004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    callback.onHttpError(result);
                } else {
                    result.setRetCode("-10000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    callback.onHttpError(result);
                }
            }

            public void handleResponse(Response response, String result) {
                if (TextUtils.isEmpty(result)) {
                    RespCommonModel failRes = new RespCommonModel();
                    failRes.setRetCode("-10002");
                    failRes.setRetInfo("云平台应答数据异常");
                    callback.onResponseFailed(failRes);
                    return;
                }
                uSDKLogger.d("response: %s", result);
                RespModel resp = JsonUtil.parseObject(result, RespModel.class);
                String retCode = resp.getRetCode();
                if ("B00002-22100".equals(retCode)) {
                    resp.setRetCode("B00002-00002");
                }
                if (response != null && 403 == response.code()) {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {

                    }
                    callback.onResponseFailed(failRes);
                    return;
                }
                if (response != null) {
                    resp.setAccessToken(response.networkResponse().header(uAccountRequest.KEY_ACCESS_TOKEN));
                }
                if ("00000".equals(retCode)) {
                    callback.onResponseSuccess(result);
                } else {
                    RespCommonModel failRes = new RespCommonModel();
                    try {
                        JSONObject errObj = new JSONObject(result);
                        failRes.setRetCode(errObj.getString(uAccountRequest.KEY_RET_CODE));
                        failRes.setRetInfo(errObj.getString(uAccountRequest.KEY_RET_INFO));
                    } catch (JSONException e) {
                    }
                    callback.onResponseFailed(failRes);
                }
            }
        };
        String url = req.getUrl();
        Map<String, String> headers = req.getHeaders();
        uSDKLogger.d("uAccount get url: %s", url);
        uSDKLogger.d("uAccount get header:%s", headers);
        // get takes no body argument, so any body set on the ReqModel is not sent for this
        // request.
        NetworkManager.getNewClient(req.getTimeout(), TimeUnit.SECONDS).get(url, headers, bCallback);
    }

    /**
     * Fetches binary content with a JSON POST; unlike the string requests, any received reply is
     * reported as success with the raw byte array, with no status or retCode check.
     */
    @Override
    public void sendRequestPic(ReqModel req, final IAccountListener callback) {
        BytesCallback bCallback = new BytesCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleBytes(response, (byte[]) result);
            }

            @Override
            public void onError(Response response, Exception e) {
                RespCommonModel result = new RespCommonModel();
                if (e != null && (e.getCause() instanceof SocketTimeoutException)) {
                    result.setRetCode("-10004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    callback.onHttpError(result);
                } else {
                    result.setRetCode("-10000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    callback.onHttpError(result);
                }
            }

            // Only the byte length is logged, not the content.
            public void handleBytes(Response response, byte[] result) {
                uSDKLogger.d("byte length: %d", result.length);
                callback.onResponseSuccess(result);
            }
        };
        String url = req.getUrl();
        String reqBody = req.getBodys();
        Map<String, String> headers = req.getHeaders();
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post header: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", reqBody);
        // Same postJson call as httpsPost, but with a BytesCallback, so the reply arrives as a
        // byte array.
        NetworkManager.getNewClient(req.getTimeout(), TimeUnit.SECONDS).postJson(url, headers, reqBody, bCallback);
    }

    /**
     * Sends the body as a key-value map through post rather than as a JSON string, and judges the
     * reply by HTTP status rather than retCode.
     */
    @Override
    public void httpsPostBody(ReqModel req, IAccountListener callback) {
        StringCallback bCallback = new StringCallback() {
            @Override
            public void onResponse(Response response, Object result) {
                handleResponse(response, (String) result);
            }

            @Override
            public void onError(Response response, Exception e) {
                RespCommonModel result = new RespCommonModel();
                if (e != null && (e.getCause() instanceof SocketTimeoutException)) {
                    result.setRetCode("-10004");
                    result.setRetInfo("无网络连接或网络连接超时");
                    callback.onHttpError(result);
                } else {
                    result.setRetCode("-10000");
                    result.setRetInfo(e == null ? "网络错误" : e.getMessage());
                    callback.onHttpError(result);
                }
            }

            public void handleResponse(Response response, String result) {
                // Success is reported only for HTTP 200 with a non-null body, failure otherwise. On
                // success the body is parsed as LoginResponse and its uhome access token is stored.
                if (response.code() == 200 && result != null) {
                    // The token comes from the uhome_access_token field of the body rather than
                    // from a header, and whatever value that field parsed to is stored.
                    LoginResponse follow = JsonUtil.parseObject(result, LoginResponse.class);
                    AccountManager.getInstance().setAccessToken(follow.getUhome_access_token());
                    callback.onResponseSuccess(result);
                } else {
                    RespCommonModel failRes = new RespCommonModel();
                    // A non-200 status gets the same -10002 code used for empty bodies elsewhere,
                    // so the server's own retCode, if any, is not passed on.
                    failRes.setRetCode("-10002");
                    failRes.setRetInfo("云平台应答数据异常");
                    callback.onResponseFailed(failRes);
                }
            }
        };
        String url = req.getUrl();
        // getBodysMap is used here, so a string body set on the ReqModel is not sent by this
        // method.
        Map<String, String> bodysMap = req.getBodysMap();
        Map<String, String> headers = req.getHeaders();
        uSDKLogger.d("uAccount post url: %s", url);
        uSDKLogger.d("uAccount post header: %s", headers);
        uSDKLogger.d("uAccount post bodys: %s", bodysMap);
        // post receives the map as its body, and the timeout is again taken as seconds.
        NetworkManager.getNewClient(req.getTimeout(), TimeUnit.SECONDS).post(url, headers, bodysMap, bCallback);
    }
}
