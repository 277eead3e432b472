/*
 * Cloud-side device control: a lazily created singleton that drives a native cloud client
 * (CloudControl) and a resource channel client (ResourceControl), and implements the base device
 * operations over them. The native user session moves from NONE to CREATED in createService, then
 * between CREATED and STARTED, and back to NONE in deleteService. Start, stop, delete, connect and
 * disconnect are posted to the MessageCommunicator handler, and each returns an error when it
 * finds itself on the main looper. Requests are typed objects bound to the native sender and
 * dispatched through RequestSender, whose replies are mapped to uSDKError results for callbacks.
 * Network changes start, stop or restart the session and rebuild resource subscriptions, which are
 * tracked in resourceMap by native handle. Native notifications arrive through protocolListener,
 * which updates the connect state, starts a gateway ping on a connection reset and forwards events
 * to the CloudEventListener or to devices.
 */
package com.galdarix.uhome.control.cloud.service;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.ConnectStatus;
import com.galdarix.library.common.network.NetworkChangeCallback;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.network.PingResult;
import com.galdarix.library.common.network.PingTool;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.device.DeviceOperations;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceInfoReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceListReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCachePropertyReq;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCachePropertyResp;
import com.galdarix.uhome.control.base.trace.OpTraceRecorder;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.api.CloudDeviceInfo;
import com.galdarix.uhome.control.cloud.api.CloudEventListener;
import com.galdarix.uhome.control.cloud.api.ConnectState;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.api.ResourceReceiver;
import com.galdarix.uhome.control.cloud.json.ControlCloudProtocol;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.GatewayStartPairingReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.notify.CloudListener;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.common.TraceConstants;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.manager.TraceSource;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.api.ValueCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.RespErrorUtils;
import com.galdarix.uhome.usdk.base.util.RetryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudControlService extends BaseControlService implements DeviceOperations {

    private static final int CONNECT_RESET_CODE = -130;//收到该错误码时尝试 ping 云端地址
    /**
     * Compared with the state string in onCloudState; together with CONNECT_RESET_CODE it selects
     * the ping path instead of a connect-state update.
     */
    private static final String RESOURCE_CONNECT_KEY = "256";
    /**
     * getAllProperty and getAllAlarm only query the cloud cache when CloudControl.getCloudState()
     * returns this value; any other value is recorded as an offline trace and nothing else
     * happens.
     */
    private static final int SERVICE_RUNNING_CODE = 2;
    /**
     * Returned from getIgnoredErrorCode for the base class.
     */
    private static final int CLOUD_ERROR_CODE = -25001;

    private CloudControl nativeCloudService;
    private ResourceControl p2pService;
    /**
     * Resource channel bookkeeping keyed by the native handle from ResourceControl.connect2. Each
     * CloudDeviceInfo is used as a record: mac holds the channel id, productKey the address, type
     * the port, name the password, timestamp the handle again, deviceId the owning device and tags
     * the subscribed resource names.
     */
    private ConcurrentHashMap<Long, CloudDeviceInfo> resourceMap = new ConcurrentHashMap<>();
    /**
     * Null until createService succeeds; see ServiceState for the transitions.
     */
    private ServiceState serviceState;
    /**
     * Compared with ConnectStatus.getNetworkId() in onConnectStatusChanged to detect a Wi-Fi
     * change while started, and overwritten after every status change.
     */
    private String lastNetworkInfo;
    /**
     * Lower-cased cloud address used only by pingCloud; set by createService only when a non-empty
     * URL is given.
     */
    private String cloudUrl;
    /**
     * Updated from onCloudState; openBindTimeWindow and startPairing require CONNECTED, and
     * pingGateway stops once it reads CONNECT_FAILED.
     */
    private ConnectState connectState;
    /**
     * Single receiver of forwarded native events; while it is null those events are dropped.
     */
    private CloudEventListener cloudListener;
    private AtomicBoolean pingInProgress;//ping只需要启动一次即可。

    /**
     * Runs once through InstanceHolder. Field initializers, including protocolListener and
     * connectStateListener declared further down, run before this body, so the listener registered
     * here is non-null. The network observer added here stays for the singleton's lifetime and
     * only drives reSubscribeAll; connectStateListener is added separately by createService.
     */
    private CloudControlService() {
        nativeCloudService = CloudControl.getInstance();
        p2pService = ResourceControl.getInstance();
        setConnectState(ConnectState.UNCONNECTED);
        pingInProgress = new AtomicBoolean(false);
        ControlCloudProtocol.register();
        CloudNotifyDispatcher.getInstance().addListener(protocolListener);
        registerNetworkListener();
        lastNetworkInfo = NetworkUtils.getNetworkName(SdkConfig.getInstance().getContext());
    }

    public static CloudControlService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Prefers the cloud's cached properties. If the native cloud state is not SERVICE_RUNNING_CODE
     * it only records an offline trace and returns with no fallback. Otherwise any failure of
     * getCloudCacheProperty, including the immediate one for a STATUS_READY device, falls back to
     * the base class getAllProperty. The trace passed to getCloudCacheProperty is a new one, not
     * the one used for the offline report.
     */
    @Override
    public void getAllProperty(final AbsControlDevice device) {
        Trace trace = Trace.createDITrace();
        int cloudETStatus = nativeCloudService.getCloudState();
        if (cloudETStatus != SERVICE_RUNNING_CODE) {
            reportOfflineTrace(trace, device, cloudETStatus);
            return;
        }
        getCloudCacheProperty(device.getDevId(), Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheProperty success");
            }

            @Override
            public void onFailure(uSDKError error) {
                CloudControlService.super.getAllProperty(device);
            }
        });
    }

    /**
     * Same flow as getAllProperty for alarms, except that the same trace is handed on to
     * getCloudCacheAlarm.
     */
    @Override
    public void getAllAlarm(final AbsControlDevice device) {
        Trace trace = Trace.createDITrace();
        int cloudETStatus = nativeCloudService.getCloudState();
        if (cloudETStatus != SERVICE_RUNNING_CODE) {
            reportOfflineTrace(trace, device, cloudETStatus);
            return;
        }
        getCloudCacheAlarm(device.getDevId(), trace, new ICallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                uSDKLogger.d("CTL", "CLOUD", "getAllCloudCacheAlarm success");
            }

            @Override
            public void onFailure(uSDKError error) {
                CloudControlService.super.getAllAlarm(device);
            }
        });
    }

    /**
     * Checks, in order, that the module is created or started, that the device is known and that
     * checkDeviceAvailable passes. Each early failure goes to the callback; only the availability
     * failure is also reported to the trace recorder.
     */
    public void getCloudCacheAlarm(String deviceId, Trace trace, final ICallback<Void> callback) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }
        // A missing trace or trace id while DI tracing is enabled is only logged; the request
        // still goes out, with an empty trace id when the trace is null.
        if (TraceManager.getInstance().getDiEnabled() && (trace == null || TextUtils.isEmpty(trace.getTraceId()))) {
            uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
        }
        final OpTraceRecorder traceRecorder = new OpTraceRecorder(trace, "getCacheAlarm", device);
        uSDKError error = checkDeviceAvailable(device);
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            traceRecorder.report(error);
            CallbackUtils.failureCallback(callback, error);
            return;
        }
        final GetCloudCacheAlarmReq cmd = new GetCloudCacheAlarmReq();
        // The request timeout and the RequestSender wait are both 15 seconds.
        cmd.setTimeout(15);
        cmd.setTraceId(trace == null ? "" : trace.getTraceId());
        cmd.setNativeSender(nativeCloudService);
        cmd.setDevId(deviceId);
        RequestSender.getInstance().send(cmd, 15,
                resp -> handleCacheAlarmResp(traceRecorder, callback, resp));
    }

    /**
     * Reports the raw errNo to the trace before checking it, so every response, success or not,
     * closes the trace record. A non-zero errNo is mapped through RespErrorUtils; zero succeeds
     * with a null value. The cast relies on RequestSender returning the response type that matches
     * GetCloudCacheAlarmReq.
     */
    private static void handleCacheAlarmResp(OpTraceRecorder recorder, ICallback<Void> callback, BasicResp r) {
        recorder.report(new uSDKError(r.getErrNo()));
        GetCloudCacheAlarmResp resp = (GetCloudCacheAlarmResp) r;
        if (resp.getErrNo() != 0) {
            CallbackUtils.failureCallback(callback, RespErrorUtils.toError(resp));
            return;
        }
        CallbackUtils.successCallback(callback, (Void) null);
    }

    /**
     * Sends without any service-state or device check. wdataId goes into the request's devId and
     * devId into uplusId, the SDK token is attached and pipe is used as the trace id; timeOut
     * serves as both the request timeout and the RequestSender wait.
     */
    public void bindDevice(String wdataId, String devId, int timeOut, final String pipe,
                           ICallback<Void> callback) {
        CloudBindDeviceReq req = new CloudBindDeviceReq();
        req.setDevId(wdataId);
        req.setUplusId(devId);
        req.setToken(SdkConfig.getInstance().getToken());
        req.setTimeout(timeOut);
        req.setTraceId(pipe);
        req.setNativeSender(nativeCloudService);
        RequestSender.getInstance().send(req, timeOut, resp -> handleBindResp(callback, resp));
    }

    /**
     * Success only when the mapped error matches RET_USDK_OK; any other result is passed to the
     * callback unchanged.
     */
    private static void handleBindResp(ICallback<Void> callback, BasicResp r) {
        uSDKError error = RespErrorUtils.toError((CloudBindDeviceResp) r);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    /**
     * Fire-and-forget query with queryNum 1; the acknowledgement is discarded by onIgnoredAck and
     * nothing here reports the outcome.
     */
    public void requestDeviceList() {
        CloudGetDeviceListReq req = new CloudGetDeviceListReq();
        req.setTimeout(15);
        req.setQueryNum(1);
        req.setNativeSender(nativeCloudService);
        RequestSender.getInstance().send(req, 15, resp -> onIgnoredAck(resp));
    }

    /**
     * Same pattern with a 5-second timeout and an empty trace id; onDeviceStateResp ignores the
     * reply.
     */
    public void requestDeviceInfo(String deviceId) {
        CloudGetDeviceInfoReq req = new CloudGetDeviceInfoReq();
        req.setTimeout(5);
        req.setQueryNum(1);
        req.setNativeSender(nativeCloudService);
        req.setDevId(deviceId);
        req.setTraceId("");
        RequestSender.getInstance().send(req, 5, resp -> onDeviceStateResp(resp));
    }

    /**
     * Same checks as getCloudCacheAlarm plus one: a device already in STATUS_READY is refused
     * before any request with a failure carrying RET_USDK_OK's code, which sends getAllProperty to
     * its base-class fallback. The ready check comes before the trace recorder is created, so that
     * case leaves no trace record.
     */
    public void getCloudCacheProperty(String deviceId, Trace trace, final ICallback<Void> callback) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        final AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "getNetworkQuality device not found in deviceMap ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }
        if (TraceManager.getInstance().getDiEnabled() && (trace == null || TextUtils.isEmpty(trace.getTraceId()))) {
            uSDKLogger.d("CTL", "CLOUD", "enable ditrace,but ditrace is null or traceId is null");
        }
        if (device.getStatus() == DeviceStatus.STATUS_READY) {
            // 设备已就绪，不再拉取缓存属性
            CallbackUtils.failureCallback(callback, ErrorConst.RET_USDK_OK.toError());
            return;
        }
        final OpTraceRecorder traceRecorder = new OpTraceRecorder(trace, "getCacheProperty", device);
        uSDKError error = checkDeviceAvailable(device);
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            traceRecorder.report(error);
            CallbackUtils.failureCallback(callback, error);
            return;
        }
        final GetCloudCachePropertyReq cmd = new GetCloudCachePropertyReq();
        cmd.setTimeout(15);
        cmd.setTraceId(trace == null ? "" : trace.getTraceId());
        cmd.setNativeSender(nativeCloudService);
        cmd.setDevId(deviceId);
        RequestSender.getInstance().send(cmd, 15,
                (BasicResp resp) -> handleCachePropertyResp(traceRecorder, callback, resp));
    }

    /**
     * Mirror of handleCacheAlarmResp for property responses: trace first, then errNo 0 succeeds
     * and anything else fails through RespErrorUtils.
     */
    private static void handleCachePropertyResp(OpTraceRecorder recorder, ICallback<Void> callback, BasicResp r) {
        recorder.report(new uSDKError(r.getErrNo()));
        GetCloudCachePropertyResp resp = (GetCloudCachePropertyResp) r;
        if (resp.getErrNo() != 0) {
            CallbackUtils.failureCallback(callback, RespErrorUtils.toError(resp));
            return;
        }
        CallbackUtils.successCallback(callback, (Void) null);
    }

    /**
     * Adds a CloudOffline DI node to the given trace; a null trace makes the call a no-op.
     */
    private void reportOfflineTrace(Trace trace, AbsControlDevice device, int cloudETStatus) {
        if (trace == null) {
            return;
        }
        DITraceNode node = new DITraceNode("common",
                "CloudOffline",
                device.getDevId(),
                "00000",
                SessionState.getInstance().getAccessToken());
        // The ipm entry is a JSON object holding the native cloud state, this service's
        // connect-state description, the device status value and a foreground flag as 1 or 0; the
        // map is sized for these four keys.
        Map<String, Object> map = new HashMap<>(4);
        map.put("CAECLDST", cloudETStatus);
        map.put("ClientCLDST", getConnectState().getDescription());
        map.put("RST", device.getStatus().getValue());
        map.put("IsFGD", ForegroundTracker.getInstance().isForeground() ? 1 : 0);
        node.add("ipm", JsonUtil.toJsonString(map));
        node.add("sys", TraceSource.USDK.name());
        node.add("prot", getTransport(device));
        node.add("ntype", getNetworkType());
        trace.addDITraceNode(node);
    }

    /**
     * Maps a network change onto the session. AP mode, mobile and ethernet restart it; loss of
     * network stops it; Wi-Fi starts it when it is not STARTED, or restarts it when already
     * started and the network id differs from the last one. Other connection types do nothing.
     * lastNetworkInfo is updated on every call, including stops, so each Wi-Fi event is compared
     * with the latest id. Example: started on network A, a Wi-Fi event for B restarts, while a
     * repeated event for A leaves the session alone.
     */
    private void onConnectStatusChanged(ConnectStatus status) {
        DelegateCallback delegateCallback = new DelegateCallback(null);
        if (status.isApEnabled()) {
            postRestartService();
        } else if (!status.isAvailable()) {
            TraceHelper.record("disconnectToCloud", delegateCallback);
            stopService(null);
        } else {
            switch (status.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    postRestartService();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    if (serviceState != ServiceState.STARTED) {
                        TraceHelper.record("connectToCloud", delegateCallback);
                        startService(null);
                    } else if (!lastNetworkInfo.equals(status.getNetworkId())) {
                        postRestartService();
                    }
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    postRestartService();
                    break;
                default:
                    break;
            }
        }
        lastNetworkInfo = status.getNetworkId();
    }

    /**
     * Posts the restart to the MessageCommunicator handler so tryStop and tryStart run on that
     * handler's thread rather than the caller's.
     */
    private void postRestartService() {
        MessageCommunicator.getInstance().getHandler().post(() -> {
            restartService();
        });
    }

    /**
     * Stops only when STARTED, logs but ignores a stop failure, then always attempts a start.
     * tryStart needs CREATED, so after a failed stop, or before any createService, the start
     * returns ERR_MODULE_UNSTARTED and is only logged.
     */
    private void restartService() {
        DelegateCallback delegateCallback = new DelegateCallback(null);
        if (serviceState == ServiceState.STARTED) {
            TraceHelper.record("disconnectToCloud", delegateCallback);
            ErrorConst ec = tryStop();
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStop error = " + ec);
            }
        }
        TraceHelper.record("connectToCloud", delegateCallback);
        ErrorConst ec = tryStart();
        if (ec != ErrorConst.RET_USDK_OK) {
            uSDKLogger.e("CTL", "CLOUD", "CloudControlService restartService tryStart error = " + ec);
        }
    }

    //尝试服务ping 服务地址，
    private void pingGateway() {
        // Builds a RetryTask.Completion with the shared time budget and 5000 ms. start() claims
        // pingInProgress, so a second call while a ping task holds the flag returns without
        // starting another. Each doRetry ends the run and releases the flag once a ping has
        // succeeded or the connect state is CONNECT_FAILED; otherwise it calls onTimeout() and
        // fires a new asynchronous ping.
        new RetryTask.Completion<Void>(RetryTask.getTimeBudget(), 5000L) {
            // Set by the latest ping result and only read at the start of doRetry, so a ping's
            // outcome takes effect on the next retry.
            private boolean pingOk;

            @Override
            public void start() {
                if (!pingInProgress.compareAndSet(false, true)) {
                    // 如果 ping 进行中，直接返回即可。
                    return;
                }
                super.start();
            }

            // Nothing is delivered; the task's only effects are the pings, the flag and the
            // failure trace.
            @Override
            public void doDeliver(CallbackResult<Void> result) {
            }

            @Override
            public void doRetry(long taskBudget) {
                if (pingOk) {
                    pingInProgress.set(false);
                    return;
                }

                if (ConnectState.CONNECT_FAILED == connectState) {
                    //now connect failed ,no need ping anymore.
                    pingInProgress.set(false);
                    // Records a networkState DI node when a trace can be created; the flag is
                    // already cleared, so a later connection reset in onCloudState can start a new
                    // ping task.
                    Trace trace = Trace.createDITrace();
                    if (null == trace) {
                        return;
                    }
                    DITraceNode node = new DITraceNode("common",
                            "networkState",
                            "",
                            "-19001",
                            SessionState.getInstance().getAccessToken());
                    node.add("sys", TraceSource.USDK.name());
                    trace.addDITraceNode(node);
                    return;
                }

                onTimeout();
                uSDKLogger.d("CTL", "CLOUD", "ping gw start...");
                pingCloud(new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        uSDKLogger.d("CTL", "CLOUD", "ping gw success");
                        pingOk = true;
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("CTL", "CLOUD", "ping gw failure");
                        pingOk = false;
                    }
                });
            }
        }.start();
    }

    //仅仅获取初始化的云端链接，并未拉取到新的
    private void pingCloud(final ICallback<Void> callback) {
        // With no cloud URL the method returns without calling the callback, so pingOk keeps its
        // previous value.
        if (TextUtils.isEmpty(cloudUrl)) {
            return;
        }
        String ip = cloudUrl.replaceFirst("http(s)?://", "");
        ArrayList<String> ips = new ArrayList<>(1);
        ips.add(ip);
        // One 64-byte packet with a 5-second timeout and no repeat; success means exactly one
        // reply, read from the first result of the single host. A ping error fails with code -1
        // like a lost packet.
        new PingTool.PingOptions().setHosts(ips).setTimeout(5000L).setCountAndPacketSize(1, 64).setRepeat(false).build()
                .start(new PingTool.PingListener() {
                    @Override
                    public void onResults(List<PingResult> results) {
                        if (results.get(0).getReceiveCount() == 1) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(new uSDKError(-1));
                        }
                    }

                    @Override
                    public void onProgress(double v) {
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onFailure(new uSDKError(-1));
                    }
                });
    }

    private void setConnectState(ConnectState state) {
        connectState = state;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    /**
     * Replaces any previous listener; passing null stops the forwarding in protocolListener.
     */
    public void setCloudListener(CloudEventListener cloudListener) {
        this.cloudListener = cloudListener;
    }

    /**
     * Returns OK while CREATED or STARTED without touching the native side or the stored URL. The
     * lower-cased URL is kept for pingCloud while the original string goes to createUser, with a
     * client id from ClientIdUtil.getNewClientId. Only when createUser returns 0 does the state
     * become CREATED and connectStateListener begin following network changes; a non-zero code is
     * mapped through ErrorConst and leaves the state unchanged.
     */
    public ErrorConst createService(final int area, final String userId, String cloudUrl, final int uaid) {
        if (isStarted()) {
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService create already create");
            return ErrorConst.RET_USDK_OK;
        }
        if (!TextUtils.isEmpty(cloudUrl)) {
            this.cloudUrl = cloudUrl.toLowerCase();
        }
        String clientId = ClientIdUtil.getNewClientId(SdkConfig.getInstance().getContext());
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService create(%s,%s,%s,%d)", clientId, userId, cloudUrl, uaid);
        int err = nativeCloudService.createUser(clientId, area, userId, cloudUrl, uaid);

        uSDKLogger.d("CTL", "CLOUD", "CloudControlService create(%s,%s,%s,%d) ret %d.", clientId,
                userId, cloudUrl, uaid, err);
        if (err != 0) {
            return ErrorConst.getErrorConstById(err);
        }
        serviceState = ServiceState.CREATED;
        NetworkMonitorManager.getInstance().addObserver(SdkConfig.getInstance().getContext(),
                connectStateListener);
        return ErrorConst.RET_USDK_OK;
    }

    /**
     * Posted to the handler like start and stop; a null callback only logs.
     */
    public void deleteService(final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> handleDeleteResult(callback));
    }

    /**
     * The callback receives tryDelete's ErrorConst through successCallback whatever its value, so
     * errors are delivered as values, not as failures.
     */
    private void handleDeleteResult(final ErrorCallback callback) {
        ErrorConst ec = tryDelete();
        if (callback == null) {
            uSDKLogger.i("CTL", "CLOUD", "userDelete callback is null,so give up this callback.");
            return;
        }
        CallbackUtils.successCallback(callback, ec);
    }

    private ErrorConst tryDelete() {
        // The observer is removed only when the delete goes ahead. It stays in place when
        // tryDelete returns ERR_MODULE_STOPPED because the service is STARTED or NONE.
        // Only a created-but-not-started service can be deleted, so callers must stop first. A
        // successful delete returns the state to NONE.
        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程执行错误
            uSDKLogger.e("CTL", "CLOUD", "tryDelete error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete");
        NetworkMonitorManager.getInstance().removeObserver(SdkConfig.getInstance().getContext(),
                connectStateListener);
        nativeCloudService.deleteUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDelete ret <void>.");
        serviceState = ServiceState.NONE;
        return ErrorConst.RET_USDK_OK;
    }

    public void startService(final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> {
            handleStartResult(callback);
        });
    }

    /**
     * As with delete, the ErrorConst from tryStart, including errors, is passed to
     * successCallback.
     */
    private void handleStartResult(final ErrorCallback callback) {
        ErrorConst ec = tryStart();
        if (callback == null) {
            uSDKLogger.i("CTL", "CLOUD", "userStart callback is null,so give up this callback.");
            return;
        }
        CallbackUtils.successCallback(callback, ec);
    }

    /**
     * Requires CREATED, so null, NONE and STARTED all give ERR_MODULE_UNSTARTED, and rejects the
     * main looper. The state moves to STARTED only when the native code maps to RET_USDK_OK; any
     * other code is returned with the state unchanged.
     */
    private ErrorConst tryStart() {
        if (serviceState != ServiceState.CREATED) {
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程执行错误
            uSDKLogger.e("CTL", "CLOUD", "tryStart error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart.");
        final int err = nativeCloudService.startUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStart ret %d.", err);
        ErrorConst errConst = ErrorConst.getErrorConstById(err);
        if (errConst == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.STARTED;
        }
        return errConst;
    }

    public void stopService(final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> {
            handleStopResult(callback);
        });
    }

    private void handleStopResult(final ErrorCallback callback) {
        ErrorConst ec = tryStop();
        if (callback == null) {
            uSDKLogger.i("CTL", "CLOUD", "userStop callback is null,so give up this callback.");
            return;
        }
        CallbackUtils.successCallback(callback, ec);
    }

    /**
     * Requires STARTED; on success the state goes back to CREATED, not NONE, so a later tryStart
     * can reuse the created native user without another createService.
     */
    private ErrorConst tryStop() {
        if (serviceState != ServiceState.STARTED) {
            return ErrorConst.ERR_MODULE_STOPPED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程执行错误
            uSDKLogger.e("CTL", "CLOUD", "tryStop error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop");
        int err = nativeCloudService.stopUser();
        uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryStop ret %d.", err);
        ErrorConst errConst = ErrorConst.getErrorConstById(err);
        if (errConst == ErrorConst.RET_USDK_OK) {
            serviceState = ServiceState.CREATED;
        }
        return errConst;
    }

    /**
     * Posted to the handler; the callback is both handed to device.connect and given the resulting
     * ErrorConst through successCallback.
     */
    public void connectDevice(final String cookie, final String uid, final boolean proxy,
                              final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> {
            handleConnectResult(cookie, uid, proxy, callback);
        });
    }

    private void handleConnectResult(final String cookie, final String uid, final boolean proxy,
                                     final ErrorCallback callback) {
        ErrorConst ec = tryConnectDevice2(cookie, uid, proxy, callback);
        if (callback == null) {
            uSDKLogger.i("CTL", "CLOUD", "connectDevice callback is null,so give up this callback.");
            return;
        }
        CallbackUtils.successCallback(callback, ec);
    }

    /**
     * Runs under the device's getSelf() monitor, the same one tryDisconnectDevice uses, so connect
     * and disconnect for one device do not interleave. The authorized flag is updated even when
     * the device is already locked, which then returns OK without a second login. Otherwise
     * device.connect(callback) runs first, then the native login; the device is marked locked only
     * when login returns RET_USDK_OK's id, and any other code is mapped and returned with the
     * device left unlocked.
     */
    protected ErrorConst tryConnectDevice2(final String cookie, final String uid, final boolean proxy, final ErrorCallback callback) {
        if (serviceState != ServiceState.STARTED) {
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程执行错误
            uSDKLogger.e("CTL", "CLOUD", "tryConnectDevice error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        AbsControlDevice device = getDevice(cookie);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to connect a not find device<id=%s>!!", cookie);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }
        synchronized (device.getSelf()) {
            device.setAuthorized(proxy);
            if (device.isLocked()) { //已经建连
                uSDKLogger.d("CTL", "CLOUD", "try connect connected device id : %s, return ok", cookie);
                return ErrorConst.RET_USDK_OK;
            }
            device.connect(callback);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryConnectDevice(%s,%s).", cookie, uid);
            int err = nativeCloudService.login(cookie, uid);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryConnectDevice(%s,%s) ret %d.",
                    cookie, uid, err);
            if (err == ErrorConst.RET_USDK_OK.getErrorId()) {
                device.setLocked(true);
            }
            return ErrorConst.getErrorConstById(err);
        }
    }

    public void disconnectDevice(final String cookie, final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> handleDisconnectResult(cookie, callback));
    }

    /**
     * Device state is cleared only after an OK result, which also covers a device that was already
     * unlocked.
     */
    private void handleDisconnectResult(final String cookie, final ErrorCallback callback) {
        ErrorConst ec = tryDisconnectDevice(cookie, callback);
        if (ErrorConst.RET_USDK_OK == ec) {
            AbsControlDevice device = deviceMap.get(cookie);
            if (device != null) {
                device.clearState();
            }
        }

        if (null == callback) {
            uSDKLogger.w("CTL", "CLOUD", "disConnect callback is null,so give up this callback.");
            return;
        }
        CallbackUtils.successCallback(callback, ec);
    }

    /**
     * Unlike connect there is no STARTED check. An unlocked device returns OK at once, and when
     * the service is NONE a locked device is simply unlocked without device.disconnect or a native
     * logout. Otherwise device.disconnect(callback) runs before logout, and the lock is cleared
     * only when logout returns RET_USDK_OK's id.
     */
    protected ErrorConst tryDisconnectDevice(String cookie, final ErrorCallback callback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程执行错误
            uSDKLogger.e("CTL", "CLOUD", "tryDisConnectDevice error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        final AbsControlDevice device = getDevice(cookie);
        if (device == null) {
            uSDKLogger.e("CTL", "CLOUD", "try to disconnect a not find device<id=%s>!!", cookie);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }
        synchronized (device.getSelf()) {
            if (!device.isLocked()) { //已经未建连
                uSDKLogger.d("CTL", "CLOUD", "try disconnect un connect device id : %s, return ok", cookie);
                return ErrorConst.RET_USDK_OK;
            }
            if (serviceState == ServiceState.NONE) {
                device.setLocked(false);
                return ErrorConst.RET_USDK_OK;
            }
            device.disconnect(callback);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDisConnectDevice(%s)", cookie);

            int ret = nativeCloudService.logout(cookie);
            uSDKLogger.d("CTL", "CLOUD", "CloudControlService tryDisConnectDevice(%s) ret %d.", cookie, ret);
            if (ret == ErrorConst.RET_USDK_OK.getErrorId()) {
                device.setLocked(false);
            }
            return ErrorConst.getErrorConstById(ret);
        }
    }

    /**
     * Attribute reads, writes and operations all go to the base class helpers with
     * nativeCloudService as the native sender.
     */
    @Override
    public void readAttrAsync(String cookie, String prodId, List<Integer> attrId, String sn, int opSeq,
                              Trace trace, ICallback<String> callback) {
        readDeviceAttribute(nativeCloudService, cookie, prodId, attrId, sn, opSeq, trace, callback);
    }

    @Override
    public void writeAttrAsync(String cookie, String prodId, List<Integer> attrId, String sn, String argList,
                               int opSeq, Trace trace, ICallback<Void> callback) {
        writeDeviceAttribute(nativeCloudService, cookie, prodId, attrId, sn, argList, opSeq, trace, callback);
    }

    @Override
    public void execOperationAsync(String cookie, String prodId, List<Integer> attrId, String sn,
                                   List<DeviceArgument> args, int opSeq, Trace trace, String feature,
                                   ICallback<Void> callback) {
        execDeviceOperation(nativeCloudService, cookie, prodId, attrId, sn, args, opSeq, trace, feature, callback);
    }

    /**
     * Adds nothing to the base check: a base failure is returned as is, otherwise a new
     * RET_USDK_OK error is built.
     */
    @Override
    protected uSDKError checkDeviceAvailable(AbsControlDevice device) {
        uSDKError error = super.checkDeviceAvailable(device);
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            return error;
        }
        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * Bind-info queries are not supported on this path; every call ignores its arguments and
     * reports ERR_USDK_NOT_SUPPORT with null data on the main thread.
     */
    @Override
    public void sendDeviceRequest(String deviceId, final String productKey, int timeout, final String traceId, String deviceType, DeviceTypeInfo deviceTypeInfo, boolean isConfig, TraceNode reportTrace, BindInfoCallback bindInfoCallback) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> deliverBindInfoError(bindInfoCallback));
    }

    private static void deliverBindInfoError(BindInfoCallback callback) {
        if (callback != null) {
            callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("CTL", "CLOUD", "getDeviceBindInfo callback is null,so give up callback");
        }
    }

    /**
     * Both status query and module init delegate to base helpers with nativeCloudService.
     */
    @Override
    public void queryDeviceStatus(String cookie, int timeout, Trace trace, final ICallback<DeviceStateCallback> callback) {
        getNetworkQuality(nativeCloudService, cookie, timeout, trace, callback);
    }

    @Override
    public void initModule(String cookie, ErrorCallback callback) {
        getDeviceState(nativeCloudService, cookie, callback);
    }

    private static void reportDeviceNotLocal(ErrorCallback callback) {
        CallbackUtils.successCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
    }

    /**
     * Always reports ERR_USDK_DEVICE_NOT_LOCAL through successCallback, on the main thread.
     */
    public void notifyDeviceNotLocal(final ErrorCallback callback) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> reportDeviceNotLocal(callback));
    }

    public long getNativeHandle() {
        return nativeCloudService.getHandle();
    }

    @Override
    protected String getModuleName() {
        return "cloud";
    }

    /**
     * True for CREATED as well as STARTED, so the cache, subscribe and pairing entry points accept
     * a created but not yet started session; null and NONE give false.
     */
    @Override
    protected boolean isStarted() {
        return (ServiceState.CREATED == serviceState) || (ServiceState.STARTED == serviceState);
    }

    /**
     * Also written as the pipe value of cloud trace nodes in onCloudTrace.
     */
    @Override
    public int getProtocolType() {
        return 1;
    }

    @Override
    protected int getIgnoredErrorCode() {
        return CLOUD_ERROR_CODE;
    }

    /**
     * Linear scan for a record whose mac equals the channel id, returning its timestamp, which
     * holds the native handle. 0 means no channel yet, which is what subscribeResourceInternal
     * tests for; with several matches the first one iterated wins.
     */
    private long findResourceHandle(String channelId) {
        for (CloudDeviceInfo value : resourceMap.values()) {
            if (value != null && value.getMac().equals(channelId)) {
                return value.getTimestamp();
            }
        }
        return 0;
    }

    /**
     * Added once from the constructor and never removed here, unlike connectStateListener.
     */
    private void registerNetworkListener() {
        NetworkMonitorManager.getInstance().addObserver(SdkConfig.getInstance().getContext(), this::onNetworkChanged);
    }

    /**
     * Any available network triggers reSubscribeAll; an unavailable one does nothing, so old
     * handles stay in resourceMap until connectivity returns.
     */
    private void onNetworkChanged(ConnectStatus status) {
        if (status.isAvailable()) {
            reSubscribeAll();
        }
    }

    /**
     * Added in createService and removed in tryDelete, so network-driven start, stop and restart
     * happen only between a successful create and a delete.
     */
    private final NetworkChangeCallback connectStateListener = status -> onConnectStatusChanged(status);

    /**
     * Reuses an existing channel when findResourceHandle finds one; otherwise opens one with the
     * address, port, channel id and password from the getResInfo reply. A handle of 0 or below is
     * treated as a native error code and returned as its ErrorConst. For a new handle the record
     * is created once and the resource name added as a tag; for an existing handle the tag is
     * added only if its record is still present. The subscribe result is mapped through
     * ErrorConst.
     */
    private ErrorConst subscribeResourceInternal(String deviceId, final DeviceOperResp r, String resName) {
        Long handle = findResourceHandle(r.getChannelId());
        if (handle == 0) {
            handle = p2pService.connect2(SdkConfig.getInstance().getClientId(), r.getAddr(), r.getPort(),
                    r.getChannelId(), r.getPassword());
            if (handle <= 0) {
                return ErrorConst.getErrorConstById(handle.intValue());
            }
            CloudDeviceInfo deviceInfo = resourceMap.get(handle);
            if (deviceInfo == null) {
                deviceInfo = new CloudDeviceInfo();
                deviceInfo.setMac(r.getChannelId());
                deviceInfo.setProductKey(r.getAddr());
                deviceInfo.setType(r.getPort());
                deviceInfo.setName(r.getPassword());
                deviceInfo.setTimestamp(handle);
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setTags(new ArrayList<>());
                resourceMap.put(handle, deviceInfo);
            }
            deviceInfo.addTag(resName);
        } else {
            CloudDeviceInfo existing = resourceMap.get(handle);
            if (existing != null) {
                existing.addTag(resName);
            }
        }
        return ErrorConst.getErrorConstById(p2pService.subscribeResource2(handle, resName));
    }

    /**
     * Runs the connect and subscribe in a BackgroundTask. onPostExecute looks the record up again
     * by channel id and hands it to the callback, or ERR_INTERNAL if no record is found under that
     * handle. A null callback skips delivery, but the subscription still happens.
     */
    private void subscribeResourceAsync(final String deviceId, final DeviceOperResp resp, final String resName, final ValueCallback<CloudDeviceInfo> callback) {
        new BackgroundTask<Void, Void, ErrorConst>(-2) {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return subscribeResourceInternal(deviceId, resp, resName);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    return;
                }
                if (result != ErrorConst.RET_USDK_OK) {
                    callbackWithError(result, callback);
                    return;
                }
                Long handle = findResourceHandle(resp.getChannelId());
                CloudDeviceInfo deviceInfo = resourceMap.get(handle);
                if (deviceInfo == null) {
                    callbackWithError(ErrorConst.ERR_INTERNAL, callback);
                    return;
                }
                callback.onSuccess(deviceInfo);
            }
        }.execute();
    }

    /**
     * Snapshots and clears resourceMap, then for each record disconnects the old handle,
     * reconnects with the stored address, port, channel id and password, resubscribes every tag on
     * the new handle and puts the record back under it. A record whose reconnect returns 0 or
     * below is dropped with its tags, and subscribe results are only logged. Example: a record
     * under handle 7 that reconnects as 12 ends up keyed by 12 with timestamp 12.
     */
    private void reSubscribeAll() {
        if (resourceMap == null || resourceMap.size() == 0) {
            return;
        }
        new BackgroundTask<Void, Void, Void>(-2) {
            @Override
            protected Void doInBackground(Void... params) {
                Map<Long, CloudDeviceInfo> resourceMapBak = new HashMap<>(resourceMap);
                resourceMap.clear();
                for (CloudDeviceInfo deviceInfo : resourceMapBak.values()) {
                    if (deviceInfo == null) {
                        continue;
                    }
                    p2pService.disconnect(deviceInfo.getTimestamp());
                    Long handle = p2pService.connect2(SdkConfig.getInstance().getClientId(),
                            deviceInfo.getProductKey(),
                            deviceInfo.getType(),
                            deviceInfo.getMac(),
                            deviceInfo.getName());
                    if (handle > 0) {
                        deviceInfo.setTimestamp(handle);

                        for (String resName : deviceInfo.getTags()) {
                            int ret = p2pService.subscribeResource2(deviceInfo.getTimestamp(), resName);
                            uSDKLogger.d("CTL", "P2P", "reSubscribe handle:%d, res:%s, return:%d", deviceInfo.getTimestamp(), resName, ret);
                        }
                        resourceMap.put(handle, deviceInfo);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * First asks the cloud for the resource's channel details with a getResInfo operation whose
     * single argument carries the resource name in both fields; handleSubscribeResp then opens or
     * reuses the channel. Checks run in order: started, device known, resource name present.
     */
    public void subscribeResource(final String cookie, final String resName, final ValueCallback<CloudDeviceInfo> callback) {
        if (!isStarted()) {
            callbackWithError(ErrorConst.ERR_MODULE_UNSTARTED, callback);
            return;
        }
        final AbsControlDevice device = deviceMap.get(cookie);
        if (device == null) {
            uSDKLogger.e("CTL", "P2P", "subscribeResource device not found in deviceMap ");
            callbackWithError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, callback);
            return;
        }

        if (resName == null) {
            uSDKLogger.e("CTL", "P2P", "subscribeResource resName is null ");
            callbackWithError(ErrorConst.ERR_USDK_INVALID_PARAM, callback);
            return;
        }

        Trace trace = Trace.createDITrace();
        final OpTraceRecorder traceRecorder = new OpTraceRecorder(trace, "getResInfo", device);

        DeviceOperReq req = newOperReq();
        req.setNativeSender(nativeCloudService);
        req.setDevId(cookie);
        req.setOp("getResInfo");
        ArrayList<OperArgs> args = new ArrayList<>(1);
        args.add(new OperArgs(resName, resName));
        req.setArgs(args);
        req.setTimeout(15);
        req.setTraceId(trace == null ? null : trace.getTraceId());
        RequestSender.getInstance().send(req, 15,
                resp -> handleSubscribeResp(traceRecorder, callback, cookie, resName, resp));
    }

    /**
     * Reports the errNo to the trace, then either maps a non-zero errNo to an ErrorConst for the
     * callback or continues with the reply on a background task.
     */
    private void handleSubscribeResp(OpTraceRecorder recorder, ValueCallback<CloudDeviceInfo> callback,
                                     String cookie, String resName, BasicResp basicResp) {
        final DeviceOperResp resp = (DeviceOperResp) basicResp;
        recorder.report(new uSDKError(resp.getErrNo()));
        if (resp.getErrNo() != 0) {
            callbackWithError(ErrorConst.getErrorConstById(resp.getErrNo()), callback);
            return;
        }
        subscribeResourceAsync(cookie, resp, resName, callback);
    }

    /**
     * Posted to the handler; the callback gets the outcome through successCallback, including
     * ERR_INTERNAL when nothing matches.
     */
    public void unsubscribeResource(final String deviceId, final String resName, final ErrorCallback callback) {
        MessageCommunicator.getInstance().getHandler().post(() -> {
            unsubscribeResourceInternal(deviceId, resName, callback);
        });
    }

    /**
     * Scans every record; if more than one matches the device id and resource name, the last one
     * iterated is used. Otherwise the native unsubscribe runs, its result unused, and the tag is
     * removed; when no tags remain the channel is disconnected and the record dropped, so a
     * channel lives only while at least one resource uses it.
     */
    private void unsubscribeResourceInternal(String deviceId, String resName, ErrorCallback callback) {
        CloudDeviceInfo targetDevice = null;
        for (CloudDeviceInfo deviceInfo : resourceMap.values()) {
            if (deviceInfo.getDeviceId().equals(deviceId) && deviceInfo.getTags().contains(resName)) {
                targetDevice = deviceInfo;
            }
        }
        if (targetDevice == null) {
            CallbackUtils.successCallback(callback, ErrorConst.ERR_INTERNAL);
            return;
        }
        p2pService.unsubscribeResource2(targetDevice.getTimestamp(), resName);
        targetDevice.removeTag(resName);
        if (targetDevice.getTags().isEmpty()) {
            p2pService.disconnect(targetDevice.getTimestamp());
            resourceMap.remove(targetDevice.getTimestamp());
        }
        CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
    }

    /**
     * Queries firmware status over HTTPS through uAccount rather than the native sender: a POST of
     * the device id to the firmware check path on the configured host, with the SDK token and a
     * 30-second timeout. A successful reply is read from its devFWVersionDto member; parse errors
     * are logged and, because delivery sits in finally, end up as ERR_INTERNAL, so each parse
     * attempt ends in one callback.
     */
    public void checkBoardFOTA(String deviceId, final ICallback<FOTAInfo> callback) {
        CustomReqInfo reqInfo = new CustomReqInfo();
        String url = "https://" + SdkConfig.getInstance().getUwsHost() + "/ota/v1/protected/fota/checkDevFMVersion";
        reqInfo.setUrl(url);
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("deviceId", deviceId);
        reqInfo.setBody(params);
        reqInfo.setToken(SdkConfig.getInstance().getToken());
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setNotUwsType(false);
        reqInfo.setTimeout(30L);
        uAccount.getSingleInstance().sendCustomRequest(SdkConfig.getInstance().getContext(), reqInfo, new IAccountListener() {
            @Override
            public void onResponseSuccess(Object o) {
                parseFotaInfo((String) o);
            }

            private void parseFotaInfo(String result) {
                DevCheckFWVerResp resp = null;
                try {
                    resp = JsonUtil.fromJson(JsonUtil.parseTree(result).get("devFWVersionDto"),
                            DevCheckFWVerResp.class);
                } catch (Exception e) {
                    uSDKLogger.w("checkBoardFOTAInfo result parse to json error -> %s", e);
                } finally {
                    FOTAInfo info = toFotaInfo(resp);
                    if (info == null) {
                        CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
                    } else {
                        CallbackUtils.successCallback(callback, info);
                    }
                }
            }

            // Both failure paths build ERR_USDK_CLOUD_COMMON_ERROR with the server's retCode as
            // the failure reason and retInfo as the description.
            @Override
            public void onResponseFailed(RespCommonModel respCommonModel) {
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setFailureReason(respCommonModel.getRetCode());
                error.setDescription(respCommonModel.getRetInfo());
                CallbackUtils.failureCallback(callback, error);
            }

            @Override
            public void onHttpError(RespCommonModel respCommonModel) {
                uSDKError error = new uSDKError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.getErrorId());
                error.setFailureReason(respCommonModel.getRetCode());
                error.setDescription(respCommonModel.getRetInfo());
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    /**
     * Returns null for a null response, which parseFotaInfo turns into ERR_INTERNAL.
     */
    private FOTAInfo toFotaInfo(DevCheckFWVerResp resp) {
        if (resp == null) {
            return null;
        }
        FOTAInfo fotaInfo = new FOTAInfo.Builder()
                .setResponse(resp)
                .build();
        return fotaInfo;
    }

    /**
     * When the response errNo is 0 the reported error is the upgrade's own error number, otherwise
     * the mapped response error; e.g. errNo 0 with upgradeErrNo 5 gives uSDKError(5).
     */
    private FOTAStatusInfo toFotaStatusInfo(FetchFotaStatusResp resp) {
        if (resp == null) {
            return null;
        }
        uSDKError error;
        if (resp.getErrNo() == 0) {
            error = new uSDKError(resp.getUpgradeErrNo());
        } else {
            error = RespErrorUtils.toError(resp);
        }
        return new FOTAStatusInfo(resp.getStatus(), error);
    }

    /**
     * An empty id fails with ERR_USDK_INVALID_PARAM before sending; the request carries a
     * 15-second timeout while the RequestSender wait uses its default.
     */
    public void fetchFotaStatus(String deviceId, final ICallback<FOTAStatusInfo> callback) {
        if (TextUtils.isEmpty(deviceId)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        FetchFotaStatusReq req = new FetchFotaStatusReq();
        req.setTimeout(15);
        req.setDevId(deviceId);
        req.setNativeSender(nativeCloudService);
        req.setTraceId(TraceConstants.generateTraceId());
        RequestSender.getInstance().sendWithDefaultTimeout(req,
                resp -> handleFotaStatusResp(callback, resp));
    }

    /**
     * A non-OK mapped error fails first; otherwise the reply is converted, and a null result
     * becomes ERR_INTERNAL.
     */
    private void handleFotaStatusResp(ICallback<FOTAStatusInfo> callback, BasicResp basicResp) {
        uSDKError error = RespErrorUtils.toError(basicResp);
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.failureCallback(callback, error);
            return;
        }
        FOTAStatusInfo info = toFotaStatusInfo((FetchFotaStatusResp) basicResp);
        if (info == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        CallbackUtils.successCallback(callback, info);
    }

    /**
     * Checks run in order: missing info, empty device id, then isNeedFOTA, each with its own
     * error. Package URL, size, digest and key with their algorithms are copied from the FOTAInfo,
     * both timeouts are 15 seconds and a new trace id is generated; there is no service-state
     * check.
     */
    public void startBoardFota(String deviceId, FOTAInfo info, final ICallback<Void> callback) {
        if (info == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL.toError());
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (!info.isNeedFOTA()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DONT_NEED_FOTA.toError());
            return;
        }
        BoardFOTAReq req = new BoardFOTAReq();
        req.setNativeSender(nativeCloudService);
        req.setDevId(deviceId);
        req.setTimeout(15);
        req.setFotaTimeout(15);
        req.setDigestAlg(info.getDigestAlg());
        req.setDigest(info.getDigest());
        req.setUrl(info.getUpgradePackageURL());
        req.setKeyAlg(info.getKeyAlg());
        req.setKey(info.getKey());
        req.setSize(info.getSize());
        req.setTraceId(TraceConstants.generateTraceId());
        RequestSender.getInstance().send(req, 15, resp -> handleBoardFotaResp(callback, resp));
    }

    private static void handleBoardFotaResp(final ICallback<Void> callback, BasicResp basicResp) {
        uSDKError error = RespErrorUtils.toError(basicResp);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
            return;
        }
        CallbackUtils.failureCallback(callback, error);
    }

    /**
     * Requires the cloud connect state to be CONNECTED; otherwise it fails at once through
     * callback.onFailure, so the callback must not be null on that path. A null trace gets a
     * generated trace id.
     */
    public void openBindTimeWindow(Trace trace, final ICallback<Void> callback) {
        String traceId = trace == null ? TraceConstants.generateTraceId() : trace.getTraceId();
        if (getConnectState() != ConnectState.CONNECTED) {
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
            return;
        }
        OpenBindTimeWindowReq req = new OpenBindTimeWindowReq();
        req.setTimeout(15);
        req.setTraceId(traceId);
        req.setNativeSender(nativeCloudService);
        RequestSender.getInstance().send(req, 15, resp -> onProtocolTypeResp(callback, resp));
    }

    /**
     * Logs the mapped error on every reply, including success, then routes it to success or
     * failure.
     */
    private static void onProtocolTypeResp(ICallback<Void> callback, BasicResp basicResp) {
        uSDKError error = RespErrorUtils.toError(basicResp);
        uSDKLogger.d("CTL", "CLOUD", "bind camera open user window error : %s", error);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    /**
     * Needs a created or started service and a CONNECTED cloud; the first failure goes through
     * CallbackUtils, the second calls onFailure directly, so the callback must be non-null there.
     * Uses a 5-second timeout and sets no trace id.
     */
    public void startPairing(String devId, String upid, String upCodeT, String bindSn, final ICallback<Void> callback) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }
        if (getConnectState() != ConnectState.CONNECTED) {
            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
            return;
        }
        GatewayStartPairingReq req = new GatewayStartPairingReq();
        req.setNativeSender(nativeCloudService);
        req.setDevId(devId);
        req.setUpid(upid);
        req.setUpCodeT(upCodeT);
        req.setBindSn(bindSn);
        req.setTimeout(5);
        RequestSender.getInstance().send(req, 5, resp -> handlePairingResp(devId, callback, resp));
    }

    private static void handlePairingResp(String devId, ICallback<Void> callback, BasicResp basicResp) {
        uSDKError error = RespErrorUtils.toError(basicResp);
        uSDKLogger.d("CTL", "CLOUD", "startPairing devId<%s> error : %s", devId, error);
        if (error.matches(ErrorConst.RET_USDK_OK)) {
            CallbackUtils.successCallback(callback, (Void) null);
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    /**
     * No-op reply handlers for requestDeviceInfo and requestDeviceList.
     */
    private static void onDeviceStateResp(BasicResp resp) {
    }

    private static void onIgnoredAck(BasicResp resp) {
    }

    /**
     * createService moves NONE to CREATED, tryStart and tryStop move between CREATED and STARTED,
     * and tryDelete moves CREATED back to NONE; serviceState is null before the first successful
     * create.
     */
    enum ServiceState {
        NONE,
        CREATED,
        STARTED,
    }

    /**
     * The instance is built on the first getInstance call, under the JVM's class-initialisation
     * lock, so the constructor's registrations happen once.
     */
    private static class InstanceHolder {
        private static final CloudControlService INSTANCE = new CloudControlService();
    }

    @Override
    public String getOperListKey() {
        return "OPRST";
    }

    @Override
    public String getAckListKey() {
        return "ACKRST";
    }

    /**
     * Registered with CloudNotifyDispatcher in the constructor. Most callbacks forward unchanged
     * to cloudListener when one is set; connect-state, trace, resource and FOTA events are handled
     * here.
     */
    private CloudListener protocolListener = new CloudListener() {
        @Override
        public void onCloudState(String state, int err) {
            // The resource-connect state paired with CONNECT_RESET_CODE starts pingGateway and
            // leaves connectState and the listener untouched; every other state is parsed into
            // connectState first, then forwarded with its error code.
            if (RESOURCE_CONNECT_KEY.equals(state) && err == CONNECT_RESET_CODE) {
                //如果在登录失败的情况下，默认不会ping。
                if (SessionState.getInstance().isFailed()) {
                    return;
                }
                pingGateway();
            } else {
                setConnectState(ConnectState.parse(state));
                if (null != cloudListener) {
                    cloudListener.onCloudState(connectState, err);
                }
            }
        }

        @Override
        public void onCloudBusiness(String busRspJson) {
            if (null != cloudListener) {
                cloudListener.onCloudBusiness(busRspJson);
            }
        }

        @Override
        public void onInvalidToken(String invalidTokenJson) {
            if (null != cloudListener) {
                cloudListener.onInvalidToken(invalidTokenJson);
            }
        }

        @Override
        public void onDeviceBind(String thirdId, String devId, String token) {
            if (null != cloudListener) {
                cloudListener.onDeviceBind(thirdId, devId, token);
            }
        }

        @Override
        public void onDeviceUnbind(String thirdId, String devId) {
            if (null != cloudListener) {
                cloudListener.onDeviceUnbind(thirdId, devId);
            }
        }

        @Override
        public void onDeviceAdded(String thirdId, int type, String token) {
            if (null != cloudListener) {
                cloudListener.onDeviceAdded(thirdId, type, token);
            }
        }

        @Override
        public void onDeviceDeleted(String thirdId, int type, int smartId) {
            if (null != cloudListener) {
                cloudListener.onDeviceDeleted(thirdId, type, smartId);
            }
        }

        @Override
        public void onCloudTrace(String traceId, String event, String devId, String system, int smartId) {
            // Builds a node for the cloud-reported event and attaches it under the given trace id;
            // the protocol is fixed to mqtt and pipe to getProtocolType(). Without a trace the
            // event is only logged.
            Trace trace = Trace.createDITrace();
            if (trace != null) {
                DITraceNode node = new DITraceNode(event,
                        devId,
                        "",
                        "" + smartId,
                        SessionState.getInstance().getAccessToken());
                node.add("pipe", String.valueOf(getProtocolType()));
                node.add("sys", system);
                node.add("prot", "mqtt");
                trace.addDITraceNode(traceId, node);
            } else {
                uSDKLogger.d("CTL", "CLOUD", "createDITrace failed, ignore traceId = %s, bid = %s", traceId,
                        event);
            }
        }

        @Override
        public void onBusinessMsg(String bid, String cookie, String subDevId, int err, int errNo, String userData) {
            // 无用
        }

        @Override
        public void onResourceConnectState(long handle, String cookie, int state) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceConnectState handle %d, transId %s, status %d",
                    handle, cookie, state);
        }

        @Override
        public void onResourceData(long handle, String cookie, String json) {
            /*
               handle -> (sdk) device -> (sdk worker) post -> (sdk ui) deliver(json)
             */
            final CloudDeviceInfo deviceInfo = resourceMap.get(handle);
            // Looks the handle up in resourceMap, so data for a handle replaced by reSubscribeAll
            // or removed by unsubscribe is dropped.
            if (deviceInfo == null) {
                uSDKLogger.e("CTL", "P2P", "get handle<%d> from mResMap fail!!", handle);
                return;
            }

            final AbsControlDevice device = deviceMap.get(deviceInfo.getDeviceId());
            if (device == null) {
                uSDKLogger.e("CTL", "P2P", "No this device<%s>!!!", deviceInfo.getDeviceId());
                return;
            }
            // The cast relies on every device reached through a resource record being a
            // CloudDevice.
            final CloudDevice cloudDevice = (CloudDevice) device;
            final byte[] buffer;
            try {
                // The payload arrives as Base64 text; data that fails to decode is logged and
                // dropped.
                buffer = Base64.decode(json, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                uSDKLogger.e("CTL", "P2P", "Base64 decode fail when notifyResourceData!!! -> %s", e);
                return;
            }

            // Delivery moves to the main thread, and the cookie is passed on as the resource name.
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverResourceData(cloudDevice, cookie, buffer));
        }

        private void deliverResourceData(CloudDevice cloudDevice,
                                         String resName,
                                         byte[] buffer) {
            // Data goes to the device's FOTA handler; without one it is only logged.
            ResourceReceiver receiver = cloudDevice.getFotaHandler();
            if (receiver == null) {
                uSDKLogger.e("CTL", "P2P", "receiver is null");
            } else {
                receiver.onReceiver(resName, buffer);
            }
        }

        @Override
        public void onResourceEvent(long handle, int event) {
            uSDKLogger.i("CTL", "P2P", "notifyResourceEvent handle %d, event %d", handle, event);
        }

        @Override
        public void onFotaStatus(String deviceId, int errNo, int status) {
            // Wraps status and errNo into a FOTAStatusInfo for the device; an id not in deviceMap
            // is logged and ignored.
            CloudDevice device = (CloudDevice) deviceMap.get(deviceId);
            if (device == null) {
                uSDKLogger.e("CTL", "FOTA", "notifyFOTAStatus with a null remote device");
                return;
            }
            device.notifyFotaStatus(new FOTAStatusInfo(status, new uSDKError(errNo)));
        }

    };
}
