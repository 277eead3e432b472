/*
 * Drives SoftAP work on a device: starting and stopping the native SoftAP module, sending a
 * configuration request, reading the device's configuration info, and fetching the SmartLink
 * failure code. Start and stop run on the MessageCommunicator handler thread and change
 * serviceStarted only when the native call returns OK. The three request methods check that flag
 * first and fail with ERR_MODULE_UNSTARTED otherwise. Requests carry the shared SoftApNativeSender
 * and are dispatched through RequestSender; each response is cast to its typed class, optionally
 * closed in ConfigTrace, and reported on the main thread. A null callback only produces a warning
 * log.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.config.exception.ConfigParamException;
import com.galdarix.uhome.config.json.ApInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.config.param.ApConfigInfo;
import com.galdarix.uhome.config.param.DeviceConfigInfo;
import com.galdarix.uhome.config.param.EncryptionType;
import com.galdarix.uhome.trace.api.ConfigTrace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SoftAP服务
 *
 */

public class SoftApService {

    /**
     * 服务启动标志</p>
     * 外部访问都必须在服务开始以后</p>
     */
    private boolean serviceStarted;

    /**
     * 获取配置信息标志</p>
     * 同一时间仅允许一个{@link SoftApService#getSoftApDeviceConfigInfo(boolean, TraceNode, ICallback)}在工作中</p>
     */
    private AtomicBoolean getInfoPending;

    /**
     * This is the same singleton that each request receives through setNativeSender, so start,
     * stop and all requests reach one ConfigNative bridge.
     */
    private SoftApNativeSender nativeSender = SoftApNativeSender.getInstance();

    public static SoftApService getInstance() {
        return SoftApServiceHolder.INSTANCE;
    }

    /**
     * Runs once, when the holder first creates the service, so the SoftAP protocol is registered
     * before any request is built.
     */
    private SoftApService() {
        ConfigProtocol.registerSoftAP();
        serviceStarted = false;
        getInfoPending = new AtomicBoolean(false);
    }

    /**
     * If the service has already started, the caller gets OK on the main thread without a second
     * native init; otherwise the init is posted to the handler thread.
     */
    public void startService(ErrorCallback callback) {
        if (serviceStarted) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> invokeStartCallback(callback));
        } else {
            MessageCommunicator.getInstance().getHandler()
                    .post(() -> doStartService(callback));
        }
    }

    private static void invokeStartCallback(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "startService callback is null,so give up callback");
        }
    }

    /**
     * Maps the native int through getErrorConstById and sets the flag only on OK. A failed init
     * therefore leaves the service unstarted, so a later startService tries again. The callback
     * receives the same ErrorConst in both cases.
     */
    private void doStartService(ErrorCallback callback) {
        uSDKLogger.d("CFG&BD", "SFAP", "startService");
        int ret = nativeSender.initSoftAp();
        uSDKLogger.d("CFG&BD", "SFAP", "startService ret %d.", ret);
        final ErrorConst ec = ErrorConst.getErrorConstById(ret);
        if (ec == ErrorConst.RET_USDK_OK) {
            serviceStarted = true;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> invokeStartResult(callback, ec));
    }

    private static void invokeStartResult(ErrorCallback callback, ErrorConst ec) {
        if (callback != null) {
            callback.onCallback(ec);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "startService callback is null,so give up callback");
        }
    }

    /**
     * This mirrors startService: stopping a service that is not running answers OK at once, and a
     * failed uninit in doStopService leaves serviceStarted true.
     */
    public void stopService(ErrorCallback callback) {
        if (!serviceStarted) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> invokeStopCallback(callback));
        } else {
            MessageCommunicator.getInstance().getHandler()
                    .post(() -> doStopService(callback));
        }
    }

    private static void invokeStopCallback(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "stopService callback is null,so give up callback");
        }
    }

    private void doStopService(ErrorCallback callback) {
        uSDKLogger.d("CFG&BD", "SFAP", "stopService");
        int ret = nativeSender.uninitSoftAp();
        uSDKLogger.d("CFG&BD", "SFAP", "stopService ret %d.", ret);
        final ErrorConst ec = ErrorConst.getErrorConstById(ret);
        if (ec == ErrorConst.RET_USDK_OK) {
            serviceStarted = false;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> invokeStopResult(callback, ec));
    }

    private static void invokeStopResult(ErrorCallback callback, ErrorConst ec) {
        if (callback != null) {
            callback.onCallback(ec);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "stopService callback is null,so give up callback");
        }
    }

    /**
     * 设备接入
     */
    public void configDeviceBySoftAp(DeviceConfigInfo deviceConfigInfo,
                                     boolean penetrate,
                                     boolean tracingEnabled,
                                     TraceNode traceNode,
                                     ICallback<Integer> callback) {
        // The started check comes before the null check, so an unstarted service with null info
        // reports ERR_MODULE_UNSTARTED, not INVALID_PARAM.
        if (!serviceStarted) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> failConfigUnstarted(callback));
            return;
        }
        if (deviceConfigInfo == null) {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp deviceConfigInfo is null.");
            MainThreadExecutor.getInstance().runOnMainThread(() -> failConfigInvalidParam(callback));
            return;
        }

        // A trace node is opened only when tracing is enabled; onConfigResponse tests the same
        // flag before calling endSoftApConfig, so a null tn is never ended.
        TraceNode tn = null;
        if (tracingEnabled) {
            tn = ConfigTrace.getInstance().startSoftApConfig(deviceConfigInfo.getDevId(), penetrate, traceNode);
        }

        // err starts as OK, and any exception thrown while filling the request replaces it. A
        // ConfigParamException supplies its own error; any other exception becomes
        // ERR_USDK_INVALID_PARAM. Both use the exception message as the failure reason.
        uSDKError err = ErrorConst.RET_USDK_OK.toError();
        SoftapConfigReq req = new SoftapConfigReq();
        try {
            req.setNativeSender(nativeSender);
            // A null uplusId or token is sent as an empty string; the other fields are passed
            // through unchanged, so setter validation decides whether they are accepted.
            req.setUplusId(deviceConfigInfo.getUplusId() == null ? "" : deviceConfigInfo.getUplusId());
            req.setPassword(deviceConfigInfo.getBackupGatewayAddress());
            req.setSsid(deviceConfigInfo.getGatewayAddress());
            // The penetrate flag is encoded as 1 (true) or 0 (false) in the security field.
            req.setSecurity(penetrate ? 1 : 0);
            req.setMainGatewayDomain(deviceConfigInfo.getMainGatewayDomain());
            req.setMainGatewayPort(deviceConfigInfo.getMainGatewayPort());
            req.setCountry(deviceConfigInfo.getCountry());
            req.setBssid(deviceConfigInfo.getBackupGatewayDomain());
            req.setToken(deviceConfigInfo.getToken() == null ? "" : deviceConfigInfo.getToken());
            // The trace id comes from the caller's traceNode, not from the newly started tn, and
            // is empty when the caller passed none.
            req.setTraceId(traceNode == null ? "" : traceNode.getTraceId());
        } catch (ConfigParamException configEx) {
            uSDKLogger.e("CFG&BD", "SFAP", "configDeviceBySoftAp Error" + configEx.getMessage());
            err = configEx.getError();
            err.setFailureReason(configEx.getMessage());
        } catch (Exception e) {
            uSDKLogger.e("CFG&BD", "SFAP", "configDeviceBySoftAp Error" + e.getMessage());
            err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setFailureReason(e.getMessage());
        }

        // If filling the request failed, the error reaches the callback on the main thread and
        // nothing is sent.
        if (!err.matches(ErrorConst.RET_USDK_OK)) {
            final uSDKError fe = err;
            MainThreadExecutor.getInstance().runOnMainThread(() -> failConfigWithError(callback, fe));
            return;
        }

        final TraceNode fTn = tn;
        // This request is sent with a timeout argument of 15, whereas the other requests use
        // sendWithDefaultTimeout; the response handler runs on whichever thread RequestSender uses
        // for replies.
        RequestSender.getInstance().send(req, 15, (BasicResp errResp) -> {
            onConfigResponse(tracingEnabled, deviceConfigInfo, fTn, callback, errResp);
        });
    }

    private static void failConfigUnstarted(ICallback callback) {
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_MODULE_UNSTARTED.toError());
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    private static void failConfigInvalidParam(ICallback callback) {
        if (callback != null) {
            uSDKError ce = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            ce.setFailureReason("deviceConfigInfo is null");
            callback.onFailure(ce);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    private static void failConfigWithError(ICallback callback, uSDKError err) {
        if (callback != null) {
            callback.onFailure(err);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    /**
     * The cast relies on RequestSender handing back a SoftapConfigResp for a SoftapConfigReq.
     * Tracing ends with the response errNo, the device id and the reported config mode.
     */
    private static void onConfigResponse(boolean tracingEnabled, DeviceConfigInfo deviceConfigInfo, TraceNode tn, ICallback callback, BasicResp resp) {
        final SoftapConfigResp dr = (SoftapConfigResp) resp;
        if (tracingEnabled) {
            ConfigTrace.getInstance()
                    .endSoftApConfig(resp.getErrNo(), deviceConfigInfo.getDevId(),
                            dr.getSoftapConfigMode(), tn);
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyConfigResult(callback, dr, resp));
    }

    /**
     * Success requires errNo 0, and then the callback receives softapConfigMode as its Integer
     * result. Any other errNo is mapped through getErrorConstById and reported as a failure.
     */
    private static void notifyConfigResult(ICallback callback, SoftapConfigResp dr, BasicResp resp) {
        if (callback != null) {
            if (dr.getErrNo() == 0) {
                callback.onSuccess(dr.getSoftapConfigMode());
            } else {
                callback.onFailure(ErrorConst.getErrorConstById(resp.getErrNo()).toError());
            }
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
        }
    }

    /**
     * 获取SoftAP设备配置信息</p>
     * 同一时间只允许一个请求，上一个请求未返回时再次调用直接回调失败</p>
     */
    public void getSoftApDeviceConfigInfo(boolean tracingEnabled,
                                          TraceNode appRequest,
                                          ICallback<CallbackResult<DeviceConfigInfo>> callback) {
        // Unlike the other entry points, this failure goes straight through
        // CallbackUtils.failureCallback instead of being posted to the main thread.
        if (!serviceStarted) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        // compareAndSet claims the single in-flight slot by moving the flag from false to true. A
        // second call while it is true fails with ERR_INTERNAL and leaves the flag alone, so the
        // pending request still owns it.
        if (!getInfoPending.compareAndSet(false, true)) {
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            err.setDescription("repeat getSoftApDeviceConfigInfo");
            CallbackUtils.failureCallback(callback, err);
            return;
        }

        TraceNode tn = null;
        if (tracingEnabled) {
            tn = ConfigTrace.getInstance().startGetSoftApConfigInfo(appRequest);
        }

        SoftapGetConfigInfoReq req = new SoftapGetConfigInfoReq();
        req.setTraceId(appRequest == null ? "" : appRequest.getTraceId());
        req.setNativeSender(nativeSender);

        final TraceNode fTn = tn;
        // Sent with RequestSender's default timeout; onConfigInfoResponse releases the slot that
        // was claimed above.
        RequestSender.getInstance().sendWithDefaultTimeout(req, (BasicResp resp) -> {
            onConfigInfoResponse(tracingEnabled, fTn, callback, resp);
        });
    }

    private void onConfigInfoResponse(boolean tracingEnabled, TraceNode tn, ICallback callback, BasicResp resp) {
        // The slot is released first, before parsing or checking errNo, so a failed response still
        // lets the next getSoftApDeviceConfigInfo proceed.
        getInfoPending.set(false);
        final SoftapGetConfigInfoResp gr = (SoftapGetConfigInfoResp) resp;
        final DeviceConfigInfo deviceConfigInfo = new DeviceConfigInfo();
        // The info is filled before tracing because endGetSoftApConfigInfo reads the device id
        // from it, even when errNo reports a failure.
        fillConfigInfo(gr, deviceConfigInfo);
        if (tracingEnabled) {
            ConfigTrace
                    .getInstance().endGetSoftApConfigInfo(resp.getErrNo(), deviceConfigInfo.getDevId(), null, gr.getSoftapConfigMode(), tn);
        }
        // Any errNo other than OK sends only the mapped error to the callback; the filled info is
        // then discarded.
        ErrorConst ec = ErrorConst.getErrorConstById(resp.getErrNo());
        if (ec != ErrorConst.RET_USDK_OK) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> failConfigInfo(callback, ec));
            return;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyConfigInfo(callback, deviceConfigInfo, gr));
    }

    private static void failConfigInfo(ICallback callback, ErrorConst ec) {
        if (callback != null) {
            callback.onFailure(ec.toError());
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "getSoftApDeviceConfigInfo callback is null,"
                    + "so give up callback");
        }
    }

    /**
     * The result holds the device info and an OK error, with the response's config mode added as
     * the extra under key "scm".
     */
    private static void notifyConfigInfo(ICallback callback, DeviceConfigInfo deviceConfigInfo, SoftapGetConfigInfoResp gr) {
        if (callback != null) {
            CallbackResult<DeviceConfigInfo> cc = new CallbackResult<>();
            cc.setData(deviceConfigInfo);
            cc.setError(ErrorConst.RET_USDK_OK.toError());
            cc.putExtra("scm", gr.getSoftapConfigMode());
            callback.onSuccess(cc);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "getSoftApDeviceConfigInfo callback is null,"
                    + "so give up callback");
        }
    }

    /**
     * Each ApInfo becomes an ApConfigInfo carrying its ssid, its power and an EncryptionType
     * converted by fromValue. An empty apList gives an empty list. updateInfo then receives the
     * protocol version, ids, ip, AP list and mode in that order.
     */
    private void fillConfigInfo(SoftapGetConfigInfoResp gr, DeviceConfigInfo deviceConfigInfo) {
        List<ApConfigInfo> wifiConfigInfoList = new ArrayList<>(gr.getApList().size());
        for (ApInfo apInfo : gr.getApList()) {
            ApConfigInfo ac = new ApConfigInfo(apInfo.getSsid(), apInfo.getPower(),
                    EncryptionType.fromValue(apInfo.getEncryptionType()));
            wifiConfigInfoList.add(ac);
        }
        deviceConfigInfo.updateInfo(gr.geteProtocolVer(), gr.getUplusId(), gr.getDevId(),
                gr.getIp(), wifiConfigInfoList, gr.getMode());
    }

    /**
     * 获取SMARTLINK模式接入设备失败原因
     */
    public void getSmartLinkConfigErrorInfo(ErrorCallback callback) {
        // The unstarted failure is posted to the main thread as ERR_MODULE_UNSTARTED, and no
        // request is built.
        if (!serviceStarted) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> failSmartLinkErrorInfoUnstarted(callback));
            return;
        }

        ConfigGetSmartlinkErrNoReq req = new ConfigGetSmartlinkErrNoReq();
        req.setNativeSender(nativeSender);
        RequestSender.getInstance().sendWithDefaultTimeout(req, (BasicResp resp) -> {
            onSmartLinkErrorResponse(callback, resp);
        });
    }

    private static void failSmartLinkErrorInfoUnstarted(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.ERR_MODULE_UNSTARTED);
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo callback is null,"
                    + "so give up callback");
        }
    }

    /**
     * The SmartLink error number is logged before the result is posted, so it is recorded even
     * when the callback is null.
     */
    private static void onSmartLinkErrorResponse(ErrorCallback callback, BasicResp resp) {
        ConfigGetSmartlinkErrNoResp eResp = (ConfigGetSmartlinkErrNoResp) resp;
        uSDKLogger.i("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo done,"
                + "result is " + eResp.getSmartlinkErrNo());
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifySmartLinkErrorInfo(callback, eResp));
    }

    /**
     * Both the response errNo and the SmartLink error number are passed to the two-argument
     * getErrorConstById, and the callback receives the ErrorConst it returns.
     */
    private static void notifySmartLinkErrorInfo(ErrorCallback callback, ConfigGetSmartlinkErrNoResp eResp) {
        if (callback != null) {
            callback.onCallback(ErrorConst.getErrorConstById(eResp.getErrNo(),eResp.getSmartlinkErrNo()));
        } else {
            uSDKLogger.w("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo callback is null,"
                    + "so give up callback");
        }
    }

    /**
     * Class initialization creates the service, and so registers the protocol, on the first
     * getInstance call.
     */
    private static class SoftApServiceHolder {
        private static SoftApService INSTANCE = new SoftApService();
    }
}
