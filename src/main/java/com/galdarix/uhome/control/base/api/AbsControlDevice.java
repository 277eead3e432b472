/*
 * Base class for a controllable device. It holds the device's connection status, property map,
 * alarm list, state flags and sub-device list, and sends each status change to one listener on the
 * main thread and to every open ChannelHealth. Subclasses supply the transport (connect, property,
 * token, auth-state and power commands) and the BaseControlService; this class chains those calls
 * into the authorisation flows and reports most results through MainThreadExecutor. A
 * PropertyRefreshTask polls for all properties while the device is locked and connected, and stops
 * once it is READY; connectLock records whether a poll request has gone out since the last
 * pauseTimer.
 */
package com.galdarix.uhome.control.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.ConnectStatus;
import com.galdarix.library.common.network.NetworkChangeCallback;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.control.base.DeviceIdUtils;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.RetryTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 逻辑控制设备接口.
 */
public abstract class AbsControlDevice extends BaseDeviceInfo {
    // 离线错误码
    private static final int PHONE_OFFLINE_CODE = -25014;
    // 默认属性定时器刷新时长
    private static final long DEFAULT_PROPERTY_INTERVAL = 15 * 1000;

    /**
     * Serves as both a flag and a monitor. lockConnect sets it after requesting all properties,
     * pauseTimer clears it, and isTimerRunning reads it.
     */
    private final AtomicBoolean connectLock = new AtomicBoolean();
    // 所有子设备ID
    private List<String> subDeviceIds;
    // 通道状态
    private List<ChannelHealth> channelHealths;

    // 设备状态
    private AtomicReference<DeviceStatus> status;

    // 设备状态报警监听
    private AlarmListener statusListener;

    // 离线码
    private int offlineCode;
    // 设备信息变化
    private List<DeviceAlarm> deviceInfos;
    // 设备属性信息
    private Map<String, DeviceAttribute2> properties;
    // 初始化状态
    private AtomicBoolean initialized;

    // 授权状态
    private AtomicBoolean authorized;

    // 设备锁状态
    private AtomicBoolean lockFlag;

    //设备忙状态
    private AtomicBoolean busy;

    // 上次在线时间
    private long lastOnlineTime;

    // 本地控制状态
    private AtomicBoolean localControl;

    // 守候时钟
    private PropertyRefreshTask propertyTimer;


    /**
     * setDeviceName runs before init(), so status, lockFlag and the other fields are still null at
     * that point; an override of setDeviceName must not touch them.
     */
    protected AbsControlDevice(String alias, String uplusId, String deviceId) {
        // The alias passed here is what refreshSubDevices later reads back through getAliasId() as
        // the parent device id.
        super(alias, deviceId);
        setDeviceName(uplusId);
        init();
    }

    /**
     * Set only from setDeviceName's async callback. It stays null until the lookup answers and
     * falls back to APP_PROT_SIXID on failure.
     */
    private AppProtocolType protocolType;

    /**
     * 获取锁对象.
     *
     * @return 锁对象，未初始化时为当前对象
     */
    public Object getSelf() {
        // lockFlag is null only before init() has run, for example during the constructor's
        // setDeviceName call, so code that locks on getSelf() that early gets this object instead.
        return lockFlag == null ? this : lockFlag;
    }

    /**
     * Order matters here: channelHealths must exist before setStatus, because setStatus dispatches
     * to it. The first status must also not be OFFLINE, because that branch clears properties,
     * which is still null at this point.
     */
    private void init() {
        channelHealths = new ArrayList<ChannelHealth>();
        status = new AtomicReference<>();
        // status starts holding null, so UNCONNECT counts as a change: the listener is posted,
        // offlineCode becomes 0 and an empty channel list is dispatched.
        setStatus(DeviceStatus.STATUS_UNCONNECT, 0);

        deviceInfos = new ArrayList<DeviceAlarm>();
        properties = new ConcurrentHashMap<String, DeviceAttribute2>();
        initialized = new AtomicBoolean(false);
        authorized = new AtomicBoolean(false);
        lockFlag = new AtomicBoolean(false);
        busy = new AtomicBoolean(false);
        /*
         * 当前时间为最新在线时间
         */
        lastOnlineTime = System.currentTimeMillis();
        // 本地控制
        localControl = new AtomicBoolean(false);
    }

    /**
     * Left to the subclass to carry out the actual link to the device.
     */
    public abstract void doConnect(ErrorCallback callback);

    /**
     * Only acts for the special device model. It registers this device with its parent, found by
     * alias id, and when this device's own id is not in sub-id form it collects every known id
     * that is a sub-id of it. Example: devId "a1b2c3d4e5f6" with a manager id "a1b2c3d4e5f6_1-2"
     * adds that id.
     */
    protected void refreshSubDevices() {
        if(!DeviceIdUtils.isSpecialDevice(getUplusId())) {
            return;
        }

        String mainId = getAliasId();
        String subId = getDevId();

        if (!TextUtils.isEmpty(mainId)) {
            // The parent may not be known to the manager yet; in that case it is not updated here.
            AbsControlDevice mainDevice = getDeviceManager().getDevice(mainId);
            if(mainDevice != null) {
                mainDevice.addSubDevice(subId);
            }
        }

        // An id in sub-id form cannot itself have children, so the scan below is skipped.
        if (DeviceIdUtils.isSubId(subId)) {
            return;
        }

        List<String> list = getDeviceManager().getDeviceIds();
        for (String e : list) {
            if (DeviceIdUtils.isSubIdOf(subId, e)) {
                addSubDevice(e);
            }
        }
    }

    /**
     * 设置设备名称.
     *
     * @param uplusId 厂商ID
     */
    @Override
    public void setDeviceName(String uplusId) {
        // The lookup runs asynchronously, so protocolType may still be unset when this method
        // returns.
        SdkBaseService.getInstance().getProtocolType(uplusId, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                onProtocolType((AppProtocolType) o);
            }

            public void onProtocolType(AppProtocolType protocolType) {
                AbsControlDevice.this.protocolType = protocolType;
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.e("getProtocolType uplusId <%s> failed!!", uplusId);
                // Falling back here means getProtocolType() is non-null once any answer has come
                // back.
                AbsControlDevice.this.protocolType = AppProtocolType.APP_PROT_SIXID;
            }
        });

        // The base name is set right away, whether or not the protocol lookup succeeds.
        super.setDeviceName(uplusId);
    }

    /**
     * 获取离线码.
     *
     * @return 离线码
     */
    public int getOfflineCode() {
        // Holds the code passed to setStatus with the last OFFLINE transition; any other status
        // resets it to 0.
        return offlineCode;
    }

    /**
     * 刷新所有属性.
     */
    public abstract void refreshProperties();

    /**
     * sendCommand, authorizeDevice, checkDeviceToken and queryAuthState tolerate a null service.
     * refreshSubDevices, pauseTimer and lockConnect call it unguarded, so it must be non-null
     * there.
     */
    public abstract BaseControlService getDeviceManager();

    /**
     * 查询所有属性.
     *
     * @param callback 错误码回调
     */
    public abstract void queryAllProperties(ErrorCallback callback);

    /**
     * 属性刷新间隔.
     *
     * @return 属性刷新间隔
     */
    protected long getPropertyInterval() {
        // 15 * 1000 = 15000 ms; subclasses override this to change the poll interval.
        return DEFAULT_PROPERTY_INTERVAL;
    }

    /**
     * 启动属性获取定期器.
     */
    public void startPropertyTimer() {
        // The old task's callback is detached before it is finished. Otherwise its completion
        // would call releaseTimer and could null out propertyTimer after the new task has already
        // been stored.
        PropertyRefreshTask task = propertyTimer;
        if (task != null) {
            task.setCallback(null);
            task.succeed();
        }

        long interval = getPropertyInterval();
        uSDKLogger.d("Create new timer interval: %d, tryGetAllProperty with device<%s>", interval, getDevId());

        task = new PropertyRefreshTask(interval);
        // When this task delivers its result, the field is cleared, so a finished task is not left
        // in place.
        task.setCallback(this::releaseTimer);
        task.start();
        propertyTimer = task;
    }

    /**
     * The result code is ignored; any completion releases the reference.
     */
    private void releaseTimer(ErrorConst ret) {
        uSDKLogger.d("Release timer!");
        propertyTimer = null;
    }

    /**
     * 停止获取属性.
     */
    public void pauseTimer() {
        // Works on a snapshot, because releaseTimer can null the field concurrently. Under
        // connectLock it ends the task only if it is running and the device is READY, then clears
        // the lock whatever the status. Example: status READY with the task running finishes the
        // task, and the check below then asks the manager for all alarms.
        PropertyRefreshTask task = propertyTimer;
        if (task == null) {
            return;
        }

        // The same monitor as lockConnect, so a property request and the lock flag cannot
        // interleave with this clear.
        synchronized (connectLock) {
            task.stopIfReady();
            connectLock.set(false);
        }

        if (task.isAlreadyReady()) {
            if (task.isFinished()) {
                getDeviceManager().getAllAlarm(this);
            }
        }
    }

    /**
     * 恢复获取属性.
     */
    public void resumeTimer() {
        // Does not restart anything. It only finishes and cancels a running task when the device
        // is unavailable (unlocked, UNCONNECT, OFFLINE or CONNECTING).
        PropertyRefreshTask task = propertyTimer;
        if (task != null) {
            task.stopIfUnavailable();
        }
    }

    /**
     * 获取轮询是否在运行.
     *
     * @return {@code true} 运行 {@code false} 停止
     */
    public boolean isTimerRunning() {
        // True only when a task exists and lockConnect has run since the last pauseTimer.
        return propertyTimer != null && isConnectLocked();
    }

    /**
     * 向设备发控制指令.
     *
     * @param commandId 命令ID
     * @param callback  属性接口信息回调
     */
    public void sendCommand(String commandId, CommandCallback callback) {
        // commandId is handed to the service's getProtocolType together with this device id. With
        // no service, the callback is never called.
        BaseControlService deviceService = getDeviceManager();
        if (deviceService != null) {
            deviceService.getProtocolType(commandId, getDevId(), callback);
        }
    }

    /**
     * 发送属性.
     *
     * @param command  命令
     * @param datas    支持属性
     * @param traceNum traceNum
     * @param trace    交易号
     * @param macId    转发子设备的macid
     * @param callback 属性接口信息回调
     */
    public abstract void sendProperties(
            String command,
            List<DeviceArgument> datas,
            int traceNum,
            Trace trace,
            String macId,
            ICallback<Void> callback);

    // 获取所有子设备ID
    public List<String> getSubDeviceIds() {
        // Null until the first addSubDevice; otherwise the live copy-on-write list is returned.
        return subDeviceIds;
    }

    /**
     * Reads the sub number from this device's own id. Example: "a1b2c3d4e5f6_1-3" gives [3]; an id
     * not in sub-id form (parsed as 0) or a "_1-0" suffix gives null.
     */
    protected List<Integer> getSubDeviceNumbers() {
        int subNo = DeviceIdUtils.parseSubNo(getDevId());
        if (subNo > 0) {
            List<Integer> subDevs = new ArrayList<Integer>(1);
            subDevs.add(subNo);
            return subDevs;
        }
        return null;
    }

    /**
     * The list is created lazily under the object lock; being copy-on-write, it can be iterated
     * without the lock. The contains check keeps ids unique.
     */
    private synchronized void addSubDevice(String subId) {
        if (subDeviceIds == null) {
            subDeviceIds = new CopyOnWriteArrayList<>();
        }
        if (!subDeviceIds.contains(subId)) {
            subDeviceIds.add(subId);
        }
    }

    /**
     * 发送开关机状态.
     *
     * @param onOff    开关机
     * @param callback 属性接口信息回调
     */
    public abstract void sendPowerState(boolean onOff, ErrorCallback callback);

    /**
     * 授权设备.
     *
     * @param userID   用户ID
     * @param callback 属性接口信息回调
     */
    public void authorizeDevice(String userID, ErrorCallback callback) {
        // Step one of authorisation is fetching a token for the user and device; the result
        // continues in onAuthTokenResult. With no service, no callback is made.
        BaseControlService deviceService = getDeviceManager();
        if (deviceService != null) {
            deviceService.getDeviceToken(userID, getDevId(), (ret, token) ->
                onAuthTokenResult(callback, userID, ret, token));
        }
    }

    /**
     * A failed token fetch posts that error to the main thread. Otherwise the token is sent with
     * trace number 15 and a new DI trace. Success reports OK on the thread that calls onSuccess.
     * Failure runs checkDeviceToken, and when that answers, ERR_USDK_DEVICE_AUTHORIZE_ERROR is
     * posted.
     */
    private void onAuthTokenResult(ErrorCallback callback, String userID, ErrorConst ret, String token) {
        if (!ret.equals(ErrorConst.RET_USDK_OK)) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback, ret));
            return;
        }

        authDeviceToken("authDeviceToken", token, 15, Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                notifySuccess(result);
            }

            public void notifySuccess(Void data) {
                AbsControlDevice.this.callback(callback, ErrorConst.RET_USDK_OK);
            }

            private void postResult(ErrorCallback callback, ErrorConst ret) {
                MainThreadExecutor.getInstance().runOnMainThread(() -> reportResult(callback));
            }

            @Override
            public void onFailure(uSDKError error) {
                // The code from checkDeviceToken is not forwarded; the caller always sees the
                // authorise error.
                checkDeviceToken(userID, ret -> postResult(callback, ret));
            }

            private void reportResult(ErrorCallback callback) {
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_USDK_DEVICE_AUTHORIZE_ERROR);
                }
            }
        });
    }

    /**
     * Null-safe; a null callback simply drops the result.
     */
    private static void callback(ErrorCallback callback, ErrorConst ret) {
        if (callback == null) {
            return;
        }

        callback.onCallback(ret);
    }

    /**
     * 校验设备令牌.
     *
     * @param userId   用户ID
     * @param callback 错误信息回调
     */
    public void checkDeviceToken(String userId, ErrorCallback callback) {
        BaseControlService deviceService = getDeviceManager();
        if (deviceService == null) {
            return;
        }

        // queryDevice checks the user's binding to this device; a non-OK result ends the check
        // with that code.
        deviceService.queryDevice(userId, getDevId(), ret -> onTokenChecked(callback, ret));
    }

    /**
     * After a successful query, an empty token is sent to the device. Both success and failure of
     * that command report RET_USDK_OK, so only the query result can fail this check.
     */
    private void onTokenChecked(ErrorCallback callback, ErrorConst ret) {
        if (!ret.equals(ErrorConst.RET_USDK_OK)) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback, ret));
            return;
        }

        authDeviceToken("authDeviceToken", "", 15, Trace.createDITrace(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                notifySuccess(result);
            }

            public void notifySuccess(Void data) {
                AbsControlDevice.this.callback(callback, ErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                // 走是否授权查询
                AbsControlDevice.this.callback(callback, ErrorConst.RET_USDK_OK);
            }
        });
    }

    /**
     * 认证设备令牌.
     *
     * @param command     命令
     * @param deviceToken 授权码
     * @param traceNum    traceNum
     * @param trace       交易号
     * @param callback    认证回调
     */
    public abstract void authDeviceToken(
            String command,
            String deviceToken,
            int traceNum,
            Trace trace,
            ICallback<Void> callback);

    /**
     * 查询授权状态.
     *
     * @param userId   用户ID
     * @param callback 查询回调
     */
    public void queryAuthState(String userId, AuthStateCallback callback) {
        BaseControlService deviceService = getDeviceManager();
        if (deviceService == null) {
            return;
        }

        // The user's token list is fetched, and the decision for this device is made in
        // onTokenInfos.
        deviceService.getDeviceTokenInfos(userId, (ret, infos) -> onTokenInfos(callback, ret, infos));
    }

    /**
     * Counts the token entries for this device id, then decides. On error it posts (ret, false).
     * With no entry it posts (OK, false). With an entry while the device is not CONNECTED or
     * READY, it posts (OK, true) without asking the device. Otherwise it asks the device. Example:
     * 2 entries and status OFFLINE give true.
     */
    private void onTokenInfos(AuthStateCallback callback, ErrorConst ret, DeviceTokenInfo[] infos) {
        if (!ret.equals(ErrorConst.RET_USDK_OK)) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback, ret, false));
            return;
        }

        int isValid = 0;

        String deviceId = getDevId();
        if (infos != null) {
            for (DeviceTokenInfo info : infos) {
                // Each entry's device id must be non-null; a null infos array simply counts as no
                // match.
                if (info.getDeviceId().equals(deviceId)) {
                    isValid += 1;
                }
            }
        }

        uSDKLogger.i("isvalid~~~~~~" + isValid);

        if (isValid == 0) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback, ret, false));
            return;
        }

        if (isValid > 0 &&
                ((getStatus() != DeviceStatus.STATUS_CONNECTED) && (getStatus() != DeviceStatus.STATUS_READY))) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback, ret, true));
            return;
        }

        if (isValid > 0 && ((getStatus() == DeviceStatus.STATUS_CONNECTED) || (getStatus() == DeviceStatus.STATUS_READY))) {
            queryAuthDeviceState("authDeviceState", 15, Trace.createDITrace(), new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleAuthState(result);
                }

                public void handleAuthState(String state) {
                    // The match is exact and case-sensitive: only "True" grants; null, "true" or
                    // anything else posts false.
                    if (state == null || !state.equals("True")) {
                        MainThreadExecutor.getInstance().runOnMainThread(() -> reportAuthDenied(callback));
                        return;
                    }

                    MainThreadExecutor.getInstance().runOnMainThread(() -> reportAuthOk(callback));
                }

                private void reportAuthOk(AuthStateCallback callback) {
                    if (callback != null) {
                        callback.onGetDeviceAuthState(ErrorConst.RET_USDK_OK, true);
                    }
                }

                private void reportAuthDenied(AuthStateCallback callback) {
                    if (callback != null) {
                        callback.onGetDeviceAuthState(ErrorConst.RET_USDK_OK, false);
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    // A failed device query still reports authorised, and does so directly rather
                    // than through the main thread.
                    AbsControlDevice.this.callback(callback, ErrorConst.RET_USDK_OK, true);
                }
            });
        }
    }

    private static void callback(AuthStateCallback callback, ErrorConst ret, boolean authState) {
        if (callback == null) {
            return;
        }

        callback.onGetDeviceAuthState(ret, authState);
    }

    /**
     * 查询授权状态.
     *
     * @param command  命令
     * @param traceNum traceNum
     * @param trace    交易号
     * @param callback 授权状态回调
     */
    public abstract void queryAuthDeviceState(
            String command,
            int traceNum,
            Trace trace,
            ICallback<String> callback);

    /**
     * 添加状态通道.
     *
     * @param offlineCode 离线码
     * @return 状态通道
     */
    public synchronized ChannelHealth acquireChannel(int offlineCode) {
        // The new channel registers a network observer at once. Its owner must call close() to
        // remove that observer and take the channel out of channelHealths.
        ChannelHealth channel = new ChannelHealth(offlineCode);
        channelHealths.add(channel);

        return channel;
    }

    /**
     * Shares the object monitor with acquireChannel and dispatchStatus, because channelHealths is
     * a plain ArrayList.
     */
    private synchronized void releaseChannel(ChannelHealth channel) {
        channelHealths.remove(channel);
    }

    /**
     * Runs on the caller's thread while holding the object lock, so channel updates are
     * synchronous, unlike the listener.
     */
    private synchronized void dispatchStatus(DeviceStatus status, int offlineCode) {
        for (ChannelHealth channel : channelHealths) {
            channel.onStatusChanged(status, offlineCode);
        }
    }

    /**
     * 向si连接设备.
     *
     * @param callback 错误信息回调
     */
    public void connect(ErrorCallback callback) {
        // The operation name depends on the authorisation flag: an authorised device asks for
        // "connectNeedProperties".
        sendTraceRequest(isAuthorized() ? "connectNeedProperties" : "connect", callback);
    }

    /**
     * 向三方si断连设备.
     *
     * @param callback 错误信息回调
     */
    public void disconnect(ErrorCallback callback) {
        sendTraceRequest("disconnect", callback);
    }

    /**
     * Both connect and disconnect go through TraceHelper keyed by this device id.
     */
    private void sendTraceRequest(String operation, ErrorCallback callback) {
        TraceHelper.request(operation, getDevId(), callback);
    }

    /**
     * 获取状态.
     *
     * @return 设备状态
     */
    public DeviceStatus getStatus() {
        return status.get();
    }

    /**
     * 设置状态.
     *
     * @param newStatus   设备状态
     * @param offlineCode 离线码
     */
    public void setStatus(DeviceStatus newStatus, int offlineCode) {
        // The check and the set happen under one monitor, so duplicate statuses are dropped and
        // only one caller handles each transition. Example: setStatus(OFFLINE, -25014) stores
        // -25014 and clears properties, and channels turn it into ERR_USDK_PHONE_IS_OFFLINE; a
        // second OFFLINE with another code returns early, so the first code stays.
        synchronized (status) {
            if (newStatus == status.get()) {
                return;
            }

            status.set(newStatus);
        }

        // The listener is notified later on the main thread, so it may run after the channels
        // below have already been updated.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyStatus(newStatus, offlineCode));

        if (newStatus == DeviceStatus.STATUS_OFFLINE) {
            this.offlineCode = offlineCode;
            properties.clear();
        } else {
            this.offlineCode = 0;
        }

        dispatchStatus(newStatus, offlineCode);
    }

    private void notifyStatus(DeviceStatus status, int offlineCode) {
        if (statusListener != null) {
            // The listener is read when the posted task runs, not when the status changed.
            statusListener.onStatusChanged(status, offlineCode);
        }
    }

    /**
     * 添加设备信息变化监听.
     *
     * @param alarmListener 设备信息监听接口
     */
    public void setStatusListener(AlarmListener alarmListener) {
        // Only one listener is kept; setting a new one replaces the old.
        this.statusListener = alarmListener;
    }

    public AlarmListener getStatusListener() {
        return statusListener;
    }

    /**
     * 获取协议类型.
     *
     * @return 协议类型
     */
    public AppProtocolType getProtocolType() {
        return protocolType;
    }

    /**
     * 获取设备属性.
     *
     * @return 设备属性
     */
    public Map<String, DeviceAttribute2> getProperties() {
        // The live concurrent map is returned; it is emptied on OFFLINE and by clearState.
        return this.properties;
    }

    /**
     * 获取设备信息变化.
     *
     * @return 设备信息变化
     */
    public List<DeviceAlarm> getDeviceInfos() {
        return deviceInfos;
    }

    /**
     * Swaps the list reference; clearState later clears whichever list was set last.
     */
    public void setDeviceInfos(List<DeviceAlarm> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    /**
     * 查询设备绑定信息，默认不支持.
     *
     * @param userID    用户ID
     * @param isForce   是否强制查询
     * @param traceNode trace节点
     * @param callback  查询回调
     */
    public void getDeviceBindInfo(String userID, boolean isForce, TraceNode traceNode, BindInfoCallback callback) {
        // By default the call is not supported: ERR_USDK_NOT_SUPPORT with null info, posted to the
        // main thread.
        MainThreadExecutor.getInstance().runOnMainThread(() -> callback(callback));
    }

    private static void callback(BindInfoCallback callback) {
        if (callback != null) {
            callback.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }

    /**
     * 获取本地绑定信息，默认返回非本地设备.
     *
     * @param userID   用户ID,即UUID
     * @param bindWay  绑定方式
     * @param bindKey  绑定码
     * @param callback 查询回调
     */
    public void getLocalBindInfo(String userID, int bindWay, String bindKey, ErrorCallback callback) {
        // By default the device is reported as not local.
        MainThreadExecutor.getInstance().runOnMainThread(() -> callbackNotLocal(callback));
    }

    private static void callbackNotLocal(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }

    /**
     * 获取绑定信息，默认返回非本地设备.
     *
     * @param bindWay  绑定方式
     * @param traceNum 交易号
     * @param callback 查询回调
     */
    public void getBindInfo(int bindWay, Trace traceNum, ICallback<DeviceStateCallback> callback) {
        // By default this fails through onFailure with the not-local error, posted to the main
        // thread.
        MainThreadExecutor.getInstance().runOnMainThread(() -> callbackBindError(callback));
    }

    private static void callbackBindError(ICallback<DeviceStateCallback> callback) {
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL.toError());
        } else {
            uSDKLogger.w("", "", "getDeviceBindInfo callback is null,so give up callback", new Object[0]);
        }
    }

    /**
     * 清除所有状态.
     */
    public void clearState() {
        uSDKLogger.d("device <%s> disconnect...,so clear all", getDevId());
        // This notifies the listener and channels unless the status is already UNCONNECT; the data
        // is cleared either way.
        setStatus(DeviceStatus.STATUS_UNCONNECT, 0);
        deviceInfos.clear();
        properties.clear();
    }

    /**
     * 获取当前是否已经授权.
     *
     * @return {@code true}  已经授权 {@code false}  未授权
     */
    public boolean isAuthorized() {
        return authorized.get();
    }

    /**
     * Read by connect to choose the connect operation.
     */
    public void setAuthorized(boolean state) {
        authorized.set(state);
    }

    /**
     * 获取当前是否已经初始化.
     *
     * @return {@code true}  已经初始化 {@code false}  未初始化
     */
    public boolean isInitialized() {
        return initialized.get();
    }

    public void setInitialized(boolean state) {
        initialized.set(state);
    }

    /**
     * 获取当前是否忙.
     *
     * @return {@code true}  忙 {@code false}  不忙
     */
    public boolean isBusy2() {
        return busy.get();
    }

    /**
     * SetBusy.
     *
     * @param state 忙状态.
     */
    public void setBusy2(boolean state) {
        busy.set(state);
    }

    @Override
    public String toString() {
        return "AbsControlDevice{" + getDevId() + "}";
    }

    /**
     * @return true表示本地控制，false表示远程控制
     * @Description 是否是本地控制
     */
    public boolean isLocalControl() {
        return localControl.get();
    }

    public void setLocalControl(boolean value) {
        localControl.set(value);
    }

    /**
     * 获取设备是否被锁.
     *
     * @return {@code true}被锁，{@code false}未被锁
     */
    public boolean isLocked() {
        return lockFlag.get();
    }

    public void setLocked(boolean locked) {
        // PropertyRefreshTask treats an unlocked device as unavailable, so polling goes on only
        // while this flag is true.
        lockFlag.set(locked);
    }

    /**
     * 获取最后在线时间.
     *
     * @return 最后在线时间
     */
    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    /**
     * 更新最后在线时间.
     */
    public void updateLastOnlineTime() {
        uSDKLogger.i("checkOnline updateLastOnLineTime <%s>", getDevId());
        // Also set in init; this is a plain long, so reads from other threads are not guaranteed
        // to be fresh.
        lastOnlineTime = System.currentTimeMillis();
    }

    /**
     * 获取连接锁状态.
     *
     * @return {@code true} 已加锁 {@code false} 未加锁
     */
    private boolean isConnectLocked() {
        return connectLock.get();
    }

    /**
     * The property request and setting the flag happen under one monitor, so pauseTimer cannot
     * clear the flag between them.
     */
    private void lockConnect() {
        synchronized (connectLock) {
            getDeviceManager().getAllProperty(AbsControlDevice.this);
            connectLock.set(true);
        }
    }

    /**
     * A retry task with RetryTask's time budget and the given interval. Each doRetry ends the task
     * when the device is unavailable or READY; otherwise it requests all properties, sets
     * connectLock and calls onTimeout(). The finished flag records that succeed has run.
     */
    class PropertyRefreshTask extends RetryTask.Completion<Void> {
        /**
         * Both fields point at the enclosing device; device is checked for null before starting.
         */
        final AbsControlDevice owner;
        AbsControlDevice device;

        AtomicBoolean finished;
        ErrorCallback callback;

        PropertyRefreshTask(long interval) {
            super(RetryTask.getTimeBudget(), interval);
            this.finished = new AtomicBoolean();
            this.device = AbsControlDevice.this;
            this.owner = AbsControlDevice.this;
        }

        @Override
        public void start() {
            if (device == null) {
                return;
            }

            // finished is reset, so a task whose start returns early reads as not finished.
            finished.set(false);

            super.start();
        }

        /**
         * With the lock set, this is false only for CONNECTED or READY. Since READY also ends the
         * task, polling continues only while the device is locked and CONNECTED.
         */
        boolean isDeviceUnavailable() {
            return !device.isLocked() ||
                    device.getStatus() == DeviceStatus.STATUS_UNCONNECT ||
                    device.getStatus() == DeviceStatus.STATUS_OFFLINE ||
                    device.getStatus() == DeviceStatus.STATUS_CONNECTING;
        }

        boolean isAlreadyReady() {
            if (device.getStatus() == DeviceStatus.STATUS_READY) {
                uSDKLogger.d("DeviceOperResp getAllProperty exit,device already STATUS_READY");
                return true;
            }

            return false;
        }

        public boolean isFinished() {
            return finished.get();
        }

        @Override
        public void doRetry(long interval) {
            if (isDeviceUnavailable()) {
                succeed();
                return;
            }

            if (isAlreadyReady()) {
                succeed();
                return;
            }

            // The poll is sent through the owner so that it takes connectLock.
            owner.lockConnect();
            onTimeout();
        }

        @Override
        public void succeed() {
            // finished is set before super.succeed(), so anything run by the parent class already
            // sees it.
            finished.set(true);
            super.succeed();
        }

        @Override
        public void doDeliver(CallbackResult<Void> result) {
            uSDKLogger.d("RetryGetAllProperty with device<%s> finish", device == null ? "" : device.getDevId());

            // A local copy is taken because setCallback may swap or clear the field from another
            // thread; a null result passes a null code.
            ErrorCallback callback = this.callback;
            if (callback != null) {
                callback.onCallback(result == null ? null : result.getErrorConst());
            }
        }

        void setCallback(ErrorCallback callback) {
            this.callback = callback;
        }

        void stopIfReady() {
            if (isRunning() && isAlreadyReady()) {
                succeed();
            }
        }

        void stopIfUnavailable() {
            if (isRunning() && isDeviceUnavailable()) {
                succeed();
                // cancel follows succeed, so the task both records completion and stops further
                // retries.
                cancel();
            }
        }
    }

    /**
     * Tracks the most severe reason a connection channel may be failing. Causes come from network
     * changes and from device status changes; severity is ranked by errorLevel, and close()
     * returns the final error.
     */
    public class ChannelHealth {
        private String networkId;
        private NetworkChangeCallback networkListener;

        private uSDKError error;

        public ChannelHealth(int offlineCode) {
            // Starts at OK; if no network is available at creation, it moves straight to
            // NETWORK_IS_NONE.
            setError(ErrorConst.RET_USDK_OK);

            registerNetworkListener();

            Context context = SdkConfig.getInstance().getContext();
            if (!NetworkMonitorManager.getInstance().isNetworkAvailable(context)) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
            }
        }

        /**
         * CONNECTED and READY leave the error untouched rather than resetting it. -25014 maps to a
         * phone-offline error, and any other code to device-offline.
         */
        private void onStatusChanged(DeviceStatus status, int offlineCode) {
            if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
                return;
            }

            if (offlineCode == PHONE_OFFLINE_CODE) {
                setError(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE);
            } else {
                setError(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE);
            }
        }

        /** Whether this channel may diagnose its link by itself; a device's channel may say so. */
        protected boolean canAutoDiagnosed() {
            return false;
        }

        /**
         * A no-op in the base channel.
         */
        protected void doDiagnosed() {
        }

        /** Brings the device's state in step again after a diagnosis. */
        protected void onSyncUDU() {
        }

        /**
         * Unregisters the observer and removes the channel from its device, then returns the
         * accumulated error object.
         */
        public uSDKError close() {
            unregisterNetworkListener();

            releaseChannel(ChannelHealth.this);

            uSDKLogger.d("ChannelHealth<%s> free with %s", getDevId(), error.toString(), new Object[0]);

            return error;
        }

        private void unregisterNetworkListener() {
            Context context = SdkConfig.getInstance().getContext();
            NetworkMonitorManager.getInstance().removeObserver(context, networkListener);
        }

        private void registerNetworkListener() {
            Context context = SdkConfig.getInstance().getContext();

            // Captured once, at registration, and never updated. After a switch, every later
            // available event with a new id keeps reporting a switch.
            networkId = NetworkUtils.getNetworkName(context);
            networkListener = this::onNetworkChanged;
            NetworkMonitorManager.getInstance().addObserver(context, networkListener);
        }

        private void onNetworkChanged(ConnectStatus connectStatus) {
            uSDKLogger.d("mLastNetworkId = %s, connectStatus = %s", networkId, connectStatus.toString(), new Object[0]);

            // An unavailable network means none; an available one with a different id means
            // switched; the same id changes nothing.
            if (!connectStatus.isAvailable()) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_NONE);
            } else if (!networkId.equals(connectStatus.getNetworkId())) {
                setError(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED);
            }
        }

        /**
         * The first call builds the error from ret. After that, a new code overwrites the error
         * only if its level is at least the current one, so the error only escalates. Example:
         * current NETWORK_IS_NONE (4), then DEVICE_IS_OFFLINE (2) arrives; 4 > 2, so the error is
         * kept.
         */
        private void setError(ErrorConst ret) {
            if (error == null) {
                error = ret.toError();
            }

            if (errorLevel(error) > errorLevel(ret.toError())) {
                return;
            }

            error.setCode(ret.getErrorId());
            error.setDescription(ret.getErrorInfo());
        }

        /**
         * Severity ranks OK 1, device offline 2, phone offline 3, no network 4, network switched
         * 5. Unlisted codes rank 0, so they never replace a ranked error.
         */
        private int errorLevel(uSDKError error) {
            if (error == null) {
                return 0;
            }

            if (error.matches(ErrorConst.RET_USDK_OK)) {
                return 1;
            }

            if (error.matches(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE)) {
                return 2;
            }

            if (error.matches(ErrorConst.ERR_USDK_PHONE_IS_OFFLINE)) {
                return 3;
            }

            if (error.matches(ErrorConst.ERR_USDK_NETWORK_IS_NONE)) {
                return 4;
            }

            if (error.matches(ErrorConst.ERR_USDK_NETWORK_IS_SWITCHED)) {
                return 5;
            }

            return 0;
        }
    }
}
