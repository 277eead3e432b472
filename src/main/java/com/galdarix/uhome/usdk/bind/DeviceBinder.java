/*
 * Binds and unbinds devices through a process-wide singleton that also listens for cloud
 * notifications that a device was bound, added, unbound or deleted. There are three bind routes:
 * through the gateway's cloud manager with a RetryTask; by first fetching the device's bind-info
 * token and then posting it to the bind HTTP endpoint; or by posting a caller-supplied token
 * directly. The HTTP route loops against an absolute deadline. It stops when the server reports
 * success, when a matching bind notification has been cached, on an error outside the retryable
 * list, when the device's binding flag is set, or when time runs out. Notification device IDs sit
 * in two synchronized lists. The listener fills them, and the bind and unbind paths clear an ID
 * before a request and consume it afterwards, so a notification can stand in for a failed or
 * missing server reply.
 */
package com.galdarix.uhome.usdk.bind;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.control.cloud.notify.NoopCloudListener;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.RetryTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备绑定/解绑
 */
@SuppressWarnings("unchecked")
public class DeviceBinder {

    /**
     * Pause between bind attempts, used both as the RetryTask interval on the gateway route and as
     * the sleep cap in retryBindDevice.
     */
    private static final long RETRY_INTERVAL_MS = 1000L;
    /**
     * Upper bound, in seconds, on the timeout passed to each gateway bind request, however much
     * time remains.
     */
    private static final int MAX_RETRY_TIMEOUT_SECONDS = 5;
    /**
     * Timeout in seconds set on each bind HTTP request; bindDeviceOnce also derives its wait limit
     * from it.
     */
    public static final int BIND_TIMEOUT_SECONDS = 15;

    /**
     * 绑定接口uws url
     */
    public static final String BIND_DEVICE_PATH = "/uds/v1/protected/bindDevice";
    /**
     * The {deviceId} placeholder is replaced with the raw device ID in unbindDevice.
     */
    public static final String UNBIND_DEVICE_PATH = "/uds/v1/protected/{deviceId}/unbindDevice";

    /**
     * The holder class is loaded on first call, so the single instance and its cloud listener are
     * created lazily and only once.
     */
    public static DeviceBinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final DeviceBinder INSTANCE = new DeviceBinder();
    }

    /**
     * Per-device flags keyed by device ID. getBindingFlags lets other code set them, and
     * retryBindDevice treats a true flag as a cancellation.
     */
    private Map<String, AtomicBoolean> bindingFlags = new ConcurrentHashMap<>();
    /**
     * IDs from bind and add notifications, held until a bind for that device consumes them; the
     * list is synchronized because listener callbacks and bind loops run on different threads.
     */
    private List<String> bindMessageDeviceIds = Collections.synchronizedList(new LinkedList<String>());
    /**
     * IDs from unbind and delete notifications, consumed by unbindDevice when its request fails.
     */
    private List<String> unbindMessageDeviceIds = Collections.synchronizedList(new LinkedList<String>());

    /**
     * The listener is registered here, so notifications are cached from the moment the singleton
     * exists.
     */
    private DeviceBinder() {
        registerCloudListener();

    }

    /**
     * Convenience entry that unpacks the device's IDs and takes the gateway route; timeoutMillis
     * goes straight to RetryTask.
     */
    public void bindDevice(uSDKDevice device, long timeoutMillis, TraceNode traceNode, ICallback<uSDKDevice> callback) {
        bindDeviceByGateway(device.getDeviceId(), device.getUplusId(), timeoutMillis, traceNode, callback);
    }

    /**
     * 通过网关绑定设备
     */
    public void bindDeviceByGateway(final String deviceId, final String uplusId, final long timeoutMillis, final TraceNode traceNode, final ICallback<uSDKDevice> callback) {
        // The gateway route needs a cloud user; without one the caller is told to connect to the
        // gateway first and nothing is traced.
        final CloudManager cloudManager = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (cloudManager == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        // Zero is accepted here, so a zero timeout still reaches RetryTask; only a negative
        // timeout fails immediately.
        if (timeoutMillis < 0L) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
            return;
        }

        // Tracing starts only after both checks pass, and doDeliver closes it with the final error
        // code.
        final TraceNode trace = startTrace(deviceId, uplusId, traceNode);

        // Each doRetry must end in exactly one onResult call, either directly or from the cloud
        // request's callback; doDeliver receives the final result.
        new RetryTask<String>(timeoutMillis, RETRY_INTERVAL_MS) {
            @Override
            public void doRetry(long remainTime) {
                uSDKLogger.d("bindDeviceGw retry bind once remain %d millisecond", remainTime);
                // If the cloud link is down, the attempt reports a bind timeout without sending a
                // request.
                uSDKCloudConnectionState status = uSDKDeviceManager.getSingleInstance().getCloudConnectionState();
                if (status != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED) {
                    this.onResult(new CallbackResult<String>(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError()));
                }
                else {
                    // Converts the remaining milliseconds to whole seconds and caps them at
                    // MAX_RETRY_TIMEOUT_SECONDS. For example, 12,800 ms remaining gives 12, which
                    // is capped to 5; 3,400 ms gives 3.
                    int retryInterval = (int) (remainTime / 1000);
                    int interval = retryInterval > MAX_RETRY_TIMEOUT_SECONDS ? MAX_RETRY_TIMEOUT_SECONDS : retryInterval;

                    cloudManager.sendRequest(deviceId, uplusId, interval, traceNode.getTraceId(), new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            CallbackResult<String> callbackResult = new CallbackResult<>();
                            callbackResult.setError(ErrorConst.RET_USDK_OK.toError());
                            onResult(callbackResult);
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            CallbackResult<String> callbackResult = new CallbackResult<>();
                            callbackResult.setError(uSDKError);
                            onResult(callbackResult);
                        }
                    });
                }
            }

            @Override
            public void doDeliver(CallbackResult<String> result) {
                // The trace ends before the user callback fires, for both success and failure.
                endTrace(result.getError().getCode(), deviceId, trace);
                if (result.getError().matches(ErrorConst.RET_USDK_OK)) {
                    // On success the device is registered locally as a remote device before it is
                    // handed to the callback.
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance().addDeviceById(deviceId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                    CallbackUtils.successCallback(callback, device);
                }
                else {
                    CallbackUtils.failureCallback(callback, result.getError());
                }
            }
        }.start();
    }

    /**
     * 绑定设备
     *
     * @param device          待绑定设备
     * @param timeoutMillis   由于绑定存在重试逻辑，此处为重试截止时间，单位为毫秒
     * @param traceNode       链路跟踪的根节点
     * @param callback        绑定结果回调
     */
    public void bindDeviceByToken(final uSDKDevice device, final long timeoutMillis, final TraceNode traceNode, final ICallback<uSDKDevice> callback) {
        // A null device fails at once; without this check getDeviceBindInfo would dereference it.
        if (device == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // Here timeoutMillis is an absolute deadline. The int cast applies to the difference
        // before the division, so a deadline 20,000 ms away gives a timeout of 20 seconds for
        // fetching bind info.
        getDeviceBindInfo(device,
                SdkConfig.getInstance().getToken(),
                (int) (timeoutMillis - System.currentTimeMillis()) / 1000, traceNode,
                new ICallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // The fetched bind-info token becomes the accessToken, and the empty
                        // extraInfo means buildBindBody sends an empty name. The same deadline is
                        // reused, so time spent fetching the token is subtracted from the bind
                        // loop.
                        bindDeviceOnCloud(device.getDeviceId(), device.getUplusId(), "", token, timeoutMillis, traceNode, callback);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        CallbackUtils.failureCallback(callback, error);
                    }
                });
    }

    /**
     * Runs the whole retry loop on a background task because retryBindDevice blocks and sleeps;
     * timeoutMillis is an absolute deadline in epoch milliseconds.
     */
    public void bindDeviceOnCloud(final String deviceId, final String uplusId, final String extraInfo, final String accessToken, final long timeoutMillis, final TraceNode traceNode, final ICallback<uSDKDevice> callback) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // uplusId is only needed to register the device after binding, but it is still
                // required up front.
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(uplusId)) {
                    notifyFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                    return null;
                }
                // Blocks until the loop finishes; see retryBindDevice for the stop conditions.
                uSDKError result = retryBindDevice(deviceId, extraInfo, accessToken, timeoutMillis, traceNode);
                if (result.matches(ErrorConst.RET_USDK_OK.toError())) {
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance().addDeviceById(deviceId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
                    notifySuccess(callback, device);
                }
                else {
                    notifyFailure(callback, result);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 重试绑定设备，直到收到绑定消息、绑定成功、遇到无需重试的错误、被取消或超时
     */
    public uSDKError retryBindDevice(final String deviceId, final String extraInfo, final String accessToken, final long timeoutMillis, final TraceNode traceNode) {
        uSDKError result;
        // Bind notifications are matched against the upper-cased ID, and the same form is sent to
        // the server and used for tracing. An empty or null ID becomes "".
        String devID = TextUtils.isEmpty(deviceId) ? "" : deviceId.toUpperCase();
        // Drops any bind notification cached before this call, so that only a notification
        // arriving during this bind counts as success.
        bindMessageDeviceIds.remove(devID);

        // Each attempt's trace span is opened under the previous attempt's span, so retries form a
        // nested chain rather than siblings under the caller's node.
        TraceNode node = traceNode;
        // Stays as the result only if the deadline has already passed before the first attempt;
        // the end of the method maps it to a bind-timeout error.
        result = ErrorConst.ERR_USDK_TIMEOUT.toError();
        while (true) {
            long remainTime = timeoutMillis - System.currentTimeMillis();
            // A remaining time of exactly zero does not break here; bindDeviceOnce then returns a
            // bind-timeout error, which is not in the retryable list.
            if (remainTime < 0) {
                break;
            }
            // 收到了绑定消息
            if (bindMessageDeviceIds.remove(devID)) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice receive bind msg");
                result = ErrorConst.RET_USDK_OK.toError();
                uSDKLogger.d("retryBindDevice received onBind message");
                return result;
            }
            // 添加链路跟踪外部调用嵌套
            TraceNode outer = TraceManager.getInstance().beginBindRequest(devID, "https://" + SdkConfig.getInstance().getUwsHost() + BIND_DEVICE_PATH, node);
            node = outer;
            result = bindDeviceOnce(devID, extraInfo, accessToken, timeoutMillis, node.getTraceId(), node.getSpanId());
            TraceManager.getInstance().endBindRequest(result.getCode(), devID, "https://" + SdkConfig.getInstance().getUwsHost() + BIND_DEVICE_PATH, outer);
            uSDKLogger.d("retryBindDevice ... remainTime %d result %s", remainTime, result.toString());
            if (result.matches(uSDKErrorConst.RET_USDK_OK)) {
                uSDKLogger.d("retryBindDevice return 0");
                return result;
            }
            // The server's retCode is stored in the error's description by sendBindRequest, which
            // is what this check compares.
            if (!isRetryableError(result.getDescription())) {
                //绑定请求失败，并且不需要重试
                uSDKLogger.d("retryBindDevice no need try again");
                return result;
            }
            // 某设备的bindingFlag为true表明已取消绑定，返回
            if (getInstance().isBinding(devID)) {
                result = ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError();
                uSDKLogger.d("retryBindDevice be canceled");
                return result;
            }
            // Sleeps the shorter of the remaining time and RETRY_INTERVAL_MS. With 2,500 ms left
            // it sleeps 1,000; with 300 ms left it sleeps 300, and the next pass then finds the
            // deadline passed.
            if (remainTime > 0) {
                if (remainTime >= RETRY_INTERVAL_MS) {
                    remainTime = RETRY_INTERVAL_MS;
                }
                SystemClock.sleep(remainTime);
            }
        }
        // When the loop ends on the deadline after at least one retryable failure, that last
        // server error is returned instead of a timeout.
        if (result.matches(ErrorConst.ERR_USDK_TIMEOUT)) {
            result = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }
        uSDKLogger.d("retryBindDevice timeout");
        return result;
    }

    private boolean isRetryableError(String description) {
        // An exact, case-insensitive match of the whole description against these listed codes;
        // any other description, including null, is not retried.
        String[] errCodes = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910".split("\\|");
        for (String errCode : errCodes) {
            if (errCode.equalsIgnoreCase(description)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the callback-based HTTP request into a blocking call that returns a single uSDKError,
     * bounded by the remaining time.
     */
    private uSDKError bindDeviceOnce(final String deviceId, final String extraInfo, final String accessToken, long timeoutMillis, final String traceId, final String spanId) {
        long remainTime = timeoutMillis - System.currentTimeMillis();
        uSDKLogger.d("bindDevice remainTime<%d>", remainTime);
        // Guards against a non-positive wait, which would otherwise reach runWithTimeout.
        if (remainTime <= 0) {
            return ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }

        final LinearActuator<uSDKError> actuator = new LinearActuator<>();

        // Both branches pass their result to the actuator that runWithTimeout is waiting on; a
        // success result's payload is discarded.
        final ICallback<String> onBindCallback = new ICallback<String>() {
            @Override
            public void onSuccess(String s) {
                uSDKError ret = ErrorConst.RET_USDK_OK.toError();
                actuator.setResult(ret);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice onBindCallback error  = %s", error);
                actuator.setResult(error);
            }
        };

        // The wait limit is 15,200 ms when at least 15,000 ms remain, leaving 200 ms beyond the
        // 15-second request timeout set in sendBindRequest. Otherwise it is whatever remains; for
        // example, 8,000 ms remaining gives an 8,000 ms wait. When the wait runs out, the supplied
        // bind-timeout error is the result.
        return actuator.runWithTimeout(
                () -> bindDeviceWithCredentials(deviceId, extraInfo, accessToken, traceId, spanId, onBindCallback),
                ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError(), remainTime >= (BIND_TIMEOUT_SECONDS * 1000) ? ((BIND_TIMEOUT_SECONDS * 1000) + 200) : remainTime);
    }

    /**
     * The caller's token becomes the body's data field, and the SDK's configured token is passed
     * as globeToken.
     */
    private void bindDeviceWithCredentials(final String deviceId, final String extraInfo, final String token, final String traceId, final String spanId, final ICallback<String> callback) {
        sendBindRequest(deviceId, extraInfo, token, SdkConfig.getInstance().getToken(), traceId, spanId, callback);
    }

    public void sendBindRequest(String deviceId, String extraInfo, String accessToken, String globeToken, String traceId, String spanId, final ICallback<String> callback) {
        // Fails through the callback rather than throwing, so bindDeviceOnce still receives a
        // result.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(accessToken)) {
            notifyFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        String url = "https://" + SdkConfig.getInstance().getUwsHost() + BIND_DEVICE_PATH;
        CustomReqInfo info = new CustomReqInfo();
        info.setUrl(url);
        info.setToken(SdkConfig.getInstance().getToken());
        info.setBody(buildBindBody(deviceId, extraInfo, accessToken));
        info.setRequestType(HttpRequestType.POST);
        info.setHttps(true);
        info.setTimeout(BIND_TIMEOUT_SECONDS);
        // The token is set twice; this second call passes globeToken.
        info.setToken(globeToken);

        // Trace headers are attached only when both IDs are present; otherwise the request goes
        // without them.
        if (!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(spanId)) {
            Map<String, String> headers = new HashMap<>(2);
            headers.put("uTraceId", traceId);
            headers.put("uSpanId", spanId);
            info.setHeaders(headers);
        }

        uAccount.getSingleInstance().sendCustomRequest(SdkConfig.getInstance().getContext(), info, new IAccountListener<String>() {
            /**
             * 绑定设备请求成功
             *
             * @param result 服务器返回内容
             */
            @Override
            public void onResponseSuccess(String result) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice sucess");
                notifySuccess(callback, result);
            }

            /**
             * 绑定设备请求失败
             *
             * @param result 失败返回内容
             */
            @Override
            public void onResponseFailed(RespCommonModel result) {
                // HTTP errors and business failures are reported the same way; the retCode placed
                // in the description is what decides retry in retryBindDevice.
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setDescription(result.getRetCode());
                error.setFailureReason(result.getRetInfo());
                notifyFailure(callback, error);
                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice  onResponseFailed<%s>", result.toString());
            }

            /**
             * 绑定设备http请求错误
             *
             * @param result 错误结果
             */
            @Override
            public void onHttpError(RespCommonModel result) {
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setDescription(result.getRetCode());
                error.setFailureReason(result.getRetInfo());
                notifyFailure(callback, error);
                uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice onHttpError <%s>", result.toString());
            }
        });
    }

    public void unbindDevice(final String deviceId, final int timeOut, String accessToken, final IuSDKResultCallback<String> callback) {
        // The empty-ID failure is posted to the main thread, matching the other unbind outcomes,
        // which are all delivered there.
        if (TextUtils.isEmpty(deviceId)) {
            MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyUnbindEmpty(callback, deviceId);
                }
            });
            return;
        }
        // Unlike the bind path, the device ID is used as given, without upper-casing, in both the
        // URL and the notification list.
        String url = "https://" + SdkConfig.getInstance().getUwsHost()
                + UNBIND_DEVICE_PATH.replace("{deviceId}", deviceId);
        CustomReqInfo info = new CustomReqInfo();
        info.setUrl(url);
        info.setToken(SdkConfig.getInstance().getToken());
        info.setHttps(true);
        info.setRequestType(HttpRequestType.POST);
        info.setBody(buildUnbindBody());
        info.setTimeout(timeOut);
        info.setToken(accessToken);
        //开始解绑前先把之前的解绑消息删除
        unbindMessageDeviceIds.remove(deviceId);
        uAccount.getSingleInstance().sendCustomRequest(SdkConfig.getInstance().getContext(), info, new IAccountListener<String>() {

            @Override
            public void onResponseSuccess(final String result) {
                MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseSuccess :");
                        }
                    }
                });
            }

            @Override
            public void onResponseFailed(final RespCommonModel result) {
                MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // If an unbind or delete notification for this device arrived while
                            // the request was running, the failure is reported as success.
                            if (unbindMessageDeviceIds.remove(deviceId)) {
                                //收到解绑消息了
                                callback.onSuccess("get unBind msg");
                                uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseFailed, but get unBind msg,so ret ok!");
                            }
                            else {
                                callback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                                uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onResponseFailed : <%s>", result.toString());
                            }
                        }
                    }
                });
            }

            @Override
            public void onHttpError(final RespCommonModel result) {
                MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (unbindMessageDeviceIds.remove(deviceId)) {
                                //收到解绑消息了
                                callback.onSuccess("get unBind msg");
                                uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onHttpError, but get unBind msg,so ret ok!");
                            }
                            else {
                                callback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                                uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice onHttpError : <%s>", result.toString());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Static and null-tolerant; the device ID is only logged.
     */
    private static void notifyUnbindEmpty(final IuSDKResultCallback callback, final String deviceId) {
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            uSDKLogger.d("CFG&BD", "BD2CLD", "unbindDevice device is empty <%s>", deviceId);
        }
    }

    /**
     * The unbind request carries an empty JSON-style body; the device is identified only by the
     * URL.
     */
    private Map<String, Object> buildUnbindBody() {
        return new HashMap<String, Object>();
    }

    private Map<String, Object> buildBindBody(String deviceId, String extraInfo, String accessToken) {
        Map<String, Object> bodyMap = new HashMap(8);
        bodyMap.put("deviceId", deviceId);
        // A null extraInfo falls back to the device ID as the name, but an empty string is kept as
        // the empty name.
        bodyMap.put("name", extraInfo == null ? "" + deviceId : extraInfo);
        bodyMap.put("data", accessToken);
        return bodyMap;
    }

    /**
     * An ID with no entry counts as not flagged.
     */
    public boolean isBinding(String deviceId) {
        AtomicBoolean flag = this.bindingFlags.get(deviceId);
        return flag != null && flag.get();
    }

    /**
     * Returns the live concurrent map, not a copy, so a flag set by a caller is seen by the next
     * isBinding check in a running bind loop.
     */
    public Map<String, AtomicBoolean> getBindingFlags() {
        return this.bindingFlags;
    }

    /**
     * Each callback skips an ID already cached, so one stored entry is consumed by one remove.
     */
    private void registerCloudListener() {
        CloudNotifyDispatcher.getInstance().addListener(new NoopCloudListener() {

            @Override
            public void onDeviceBind(String token, String deviceId, String data) {
                //缓存设备绑定消息
                if (!bindMessageDeviceIds.contains(deviceId)) {
                    bindMessageDeviceIds.add(deviceId);
                }
            }

            @Override
            public void onDeviceUnbind(String token, String deviceId) {
                //缓存设备解绑消息
                if (!unbindMessageDeviceIds.contains(deviceId)) {
                    unbindMessageDeviceIds.add(deviceId);
                }
            }

            @Override
            public void onDeviceAdded(String deviceId, int lanIp, String data) {
                // A device-added event counts the same as a bind notification for ending a bind
                // loop.
                if (!bindMessageDeviceIds.contains(deviceId)) {
                    bindMessageDeviceIds.add(deviceId);
                }
            }

            @Override
            public void onDeviceDeleted(String deviceId, int lanIp, int errorCode) {
                //缓存设备解绑消息
                if (!unbindMessageDeviceIds.contains(deviceId)) {
                    unbindMessageDeviceIds.add(deviceId);
                }
            }

            @Override
            public void onBusinessMsg(String token, String deviceId, String data, int type, int code, String extra) {
            }
        });
    }

    /**
     * Here timeout is in seconds. The trace opened here is closed in onPostExecute with the result
     * code and the returned token.
     */
    public void getDeviceBindInfo(final uSDKDevice device, final String accessToken, final int timeout, TraceNode traceNode, final ICallback<String> callback) {
        final TraceNode bindTrace = TraceManager.getInstance().beginGetBindInfo(device.getDeviceId(), device.getSecurityVersion(), accessToken, timeout, traceNode);

        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                // Blocks on the background thread while the device retries fetching its bind info.
                return device.retryGetDeviceBindInfo(accessToken, timeout, bindTrace);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                // The trace is closed even when the callback is null.
                TraceManager.getInstance().endGetBindInfo(result.getError().getCode(), device.getDeviceId(), device.getSecurityVersion(), result.getData(), bindTrace);
                if (null != callback) {
                    uSDKError error = result.getError();
                    if (error.matches(ErrorConst.RET_USDK_OK)) {
                        CallbackUtils.successCallback(callback, result.getData());
                    }
                    else {
                        notifyFailure(callback, error);
                    }
                }
                else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * 开始网关绑定的链路跟踪
     * @param deviceId      设备ID
     * @param uplusId       设备uplusId
     * @param traceNode     trace信息
     * @return com.galdarix.uhome.trace.api.TraceNode
     */
    private TraceNode startTrace(final String deviceId, final String uplusId, final TraceNode traceNode) {
        return TraceManager.getInstance().beginGatewayBind(deviceId, uplusId, traceNode);
    }

    /**
     * 结束网关绑定的链路跟踪
     * @param errCode       错误码
     * @param deviceId      设备ID
     * @param traceNode     trace信息
     */
    private void endTrace(final int errCode, final String deviceId, final TraceNode traceNode) {
        TraceManager.getInstance().endGatewayBind(errCode, deviceId, traceNode);
    }


    /**
     * Raw ICallback so it serves both the String and the uSDKDevice callbacks; a null callback is
     * logged and ignored.
     */
    protected void notifyFailure(final ICallback callback, final uSDKError error) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
            return;
        }
        CallbackUtils.failureCallback(callback, error);
    }

    /**
     * Same null handling as notifyFailure, typed to keep the data's type tied to the callback.
     */
    protected <T> void notifySuccess(final ICallback<T> callback, final T data) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice success = %s ,but callback is null", "" + data));
            return;
        }
        CallbackUtils.successCallback(callback, data);
    }
}
