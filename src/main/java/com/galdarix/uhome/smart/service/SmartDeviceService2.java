package com.galdarix.uhome.smart.service;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.ConnectStatus;
import com.galdarix.library.common.network.NetworkChangeCallback;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.ClientIdUtil;
import com.galdarix.library.common.util.ManifestUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.ServiceState;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.smart.api.interfaces.DeviceStateListener;
import com.galdarix.uhome.smart.api.interfaces.IScanListener;
import com.galdarix.uhome.smart.data.DataHandler;
import com.galdarix.uhome.smart.model.ParamItem;
import com.galdarix.uhome.smart.handler.DeviceEventListener;
import com.galdarix.uhome.smart.handler.DeviceMessageListener;
import com.galdarix.uhome.smart.handler.NotifyDispatcher;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ResultCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dispatch.RequestRegistry;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：对底层接口的封装
 */
public class SmartDeviceService2 implements DeviceEventListener {

    private static final int START_STATE_BASE = 1;
    private static final int START_STATE_GROUP = 3;

    // 底层服务
    private SmartDeviceService nativeBridge;
    // 当前运行服务的设备列表
    private ConcurrentHashMap<String, SmartDevice> devices;
    /**
     * Starts as the context held by SdkConfig when the singleton is built. It is replaced by the
     * Application passed to tryStartService, which then uses it for the multicast lock, the short
     * client id, the SERVER_TYPE manifest entry and the files directory.
     */
    private Context appContext;

    /**
     * Changed only through setSdkState, which drops a write of the same value. Starting moves it
     * from UNSTART to STARTING to STARTED, or back to UNSTART on failure, and every try method
     * reads it as its first gate.
     */
    private ServiceState sdkState; // SDK状态
    /**
     * Starts at 0. setCloudState stores each new value and tells every DeviceStateListener, and a
     * successful stop sets it back to 0.
     */
    private int cloudState;        // 连接云的状态
    /**
     * Set from the decoded id that a successful addDevice returns, put in front of the
     * 12-character id of each slave device, and cleared on a successful stop. While it is empty,
     * tryAddSlaveDevice refuses with ERR_USDK_UGW_HOST_DEVICE_NOT_ADD.
     */
    private String hostDeviceId;           // HOST设备ID用于添加SLAVE设备
    /**
     * Maps a bind-window sn string to "errorCode@devId". onBindWindow writes entries and
     * waitBindWindowResult removes them while polling, so each stored result is read at most once.
     */
    private ConcurrentHashMap<String, String> bindResults;    // 绑定结果保存

    /**
     * Created on first start and filled with the device id prefix and server type. It is set to
     * null after a successful stop, after which getDevIdPrefix yields an empty string.
     */
    private SmartConfig smartConfig;
    /**
     * Latest token reported by the native side, kept so that addListener can replay it to
     * listeners registered after the token arrived.
     */
    private AuthToken authToken;
    /**
     * Shared by all three add paths. It is set under the lock on this so that only one native add
     * runs at a time, and cleared after the native call or a failed field check so that later adds
     * are not refused.
     */
    private boolean deviceAdding;   // 是否正在添加设备
    private int stateGroupSize;

    // 保存设备监听
    private CopyOnWriteArrayList<DeviceStateListener> listeners;
    // Wifi扫描监听器
    private IScanListener scanListener;
    /**
     * Held as a single instance so that unregisterNetworkListener passes the same object
     * registerNetworkListener added, letting the observer be matched for removal.
     */
    private NetworkChangeCallback networkListener = (connect) -> onNetworkChanged(connect);

    /**
     * Makes the STARTING check and the switch to STARTING one step. A start that finds STARTING,
     * whether set by an earlier start or by onServiceStarting, returns ERR_USDK_STARTING instead
     * of initialising the native side again.
     */
    private final Object startLock = new Object();

    /**
     * 描述：底层事件回调
     */
    private DeviceMessageListener deviceEventListener = new DeviceMessageListener() {
        String stripPrefix(String devId) {
            return devId.replaceFirst(getDevIdPrefix(), "");
        }

        // Only records STARTED. Unlike the cloud state, a change of service state is not pushed to
        // DeviceStateListeners.
        @Override
        public void onServiceStarted(int state) {
            setSdkState(ServiceState.STATE_STARTED);
        }

        // Records STARTING whatever the state and type arguments are.
        @Override
        public void onServiceStarting(int state, int type) {
            setSdkState(ServiceState.STATE_STARTING);

            int times = (state - 1) % 3;
        }

        // setCloudState ignores a repeated value, so listeners hear only real changes. They are
        // called on the thread that delivers this event, not posted to the main thread.
        @Override
        public void onCloudState(int state, int type) {
            setCloudState(state);
        }

        // 云端消息
        @Override
        public void onCloudMessage(String devId, int state, int extra, int type) {
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            // getDeviceById matches by suffix, so an id reported without the client prefix still
            // finds the stored device whose full id ends with it.
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this cloud msg.", devId);
                return;
            }

            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this cloud msg.", devId);
                return;
            }
            // Cloud messages need no reply. The state and extra values go straight to the device's
            // listener as onRequest.
            listener.onRequest(devId, state, extra);
        }

        @Override
        public void onDeviceRead(String devId, int nState, String sn, int type) {
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this device read.", devId);
                return;
            }

            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this device read.", devId);
                return;
            }

            // The device's listener builds the answer on the callback thread. sendReadRsp then
            // sends it from a background task, routed by the same type the request arrived with.
            SmartReadRsp readRsp = listener.onRead(devId, nState, sn);
            sendReadRsp(devId, sn, readRsp, type);
        }

        @Override
        public void onDeviceWrite(String devId, int nState, String sn, String value, int type) {
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this device write.", devId);
                return;
            }

            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this device write.", devId);
                return;
            }

            // The write answer is routed by type like reads. For the native path, sendWriteRsp
            // takes the request serial number from writeRsp itself, since no sn is passed.
            BaseSmartRsp writeRsp = listener.onWrite(devId, nState, sn, value);
            sendWriteRsp(devId, writeRsp, type);
        }

        @Override
        public void onDeviceOp(String devId, int nState, String sn, ArrayList<ParamItem> paramList, int type) {
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this device op.", devId);
                return;
            }

            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this device op.", devId);
                return;
            }

            // The native ParamItem list is first turned into SmartDevicePair objects, with a null
            // list becoming an empty one. The operation answer then goes back through sendOpRsp by
            // type.
            SmartOpRsp opRsp = listener.onOperate(devId, nState, sn, toPairList(paramList));
            sendOpRsp(devId, sn, opRsp, type);
        }

        // 透传数据下行
        @Override
        public void onBusinessDown(String devId, String sn, byte[] value, int type) {
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this business down.", devId);
                return;
            }

            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this business down.", devId);
                return;
            }

            // The pass-through payload is handed over as received, and no reply is sent from here.
            listener.onEvent(devId, sn, value);
        }

        @Override
        public void onBindResult(String devId, int nState, int result, int type) {
            // 绑定结果的回调
            uSDKLogger.d("notifyDeviceBindResult " + devId + " result <%d>", result);

            // Only type 8 bind results reach the device listener. Any other type is logged by the
            // line above and then dropped.
            if (type != 8) return;

            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this bind msg.", devId);
                return;
            }

            // 设备监听器设置
            DeviceListener2 listener = device.getListener();
            if (listener == null) {
                uSDKLogger.w("SmartDevice <%s> listener is null,so ignore this bind msg.", devId);
                return;
            }

            // The bind result is reported through onError together with nState and the result
            // code, whatever the result value is.
            listener.onError(devId, nState, result);
        }

        @Override
        public void onAuthToken(int state, String token, int type) {
            // 鉴权消息的回调
            AuthToken authToken = new AuthToken(state, token);
            // setAuthToken compares the new token with the stored one and notifies listeners only
            // when the state or token differs.
            setAuthToken(authToken);
        }

        @Override
        public void onDeviceEvent(String devId, String sn, int nTcpTimeout, int nHttpTimeout, int errorCode, int type) {
        }

        /**
         * 描述：保存绑定窗口结果，格式为 错误码@devId，以sn为键
         */
        @Override
        public void onBindWindow(String devId, String sn, int errorCode, int type) {
            uSDKLogger.w("SmartDevice notifyDeviceBindWindoww,devId <%s>,sn<%s>,err<%d>", devId, sn, errorCode);
            // 设备不存在 忽略该回调消息
            SmartDevice device = getDeviceById(devId);
            // A bind-window result for a device not in the map is dropped, so a waiter polling for
            // its sn keeps going until its deadline.
            if (device == null) {
                uSDKLogger.w("SmartDevice <%s> not found ,so ignore this bind window.", devId);
                return;
            }
            // Example: errorCode 0 for device "PFXAABBCCDDEEFF" under sn "17" stores
            // "0@PFXAABBCCDDEEFF" at key "17". A later result with the same sn overwrites one not
            // yet read.
            bindResults.put(sn, errorCode + "@" + devId);
        }

        @Override
        public void onRequestFailed(String devId, int reqType, int errCode, int type) {
            // Only type 3 failures are forwarded. forwardToService receives devId in both its
            // devId and sn positions, plus the request type and the error code.
            if (type != 3) return;
            //属性失败广播处理服务
            forwardToService(devId, devId, reqType, errCode);
        }
    };

    /**
     * Pairs the auth state with the token string. Its equals lets setAuthToken skip notifications
     * for a repeated token.
     */
    private class AuthToken {
        private int state;
        private String token;

        private AuthToken(int state, String token) {
            this.state = state;
            this.token = token;
        }

        private int getState() {
            return state;
        }

        private String getToken() {
            return token;
        }

        /**
         * The class check runs before the identity check. Equality needs the same runtime class,
         * the same state and two non-null, equal token strings.
         */
        @Override
        public boolean equals(Object o) {
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            // self check
            if (this == o) {
                return true;
            }
            // type check and cast
            final AuthToken info = (AuthToken) o;

            // state check
            if (info.state != state) {
                return false;
            }

            // token check
            return stringEquals(info.token, token);
        }

        /**
         * Example: state 1 and token "ab" give 527 + 3105 + 1 = 3633. A null or empty token adds
         * 0.
         */
        @Override
        public int hashCode() {
            return 17 * 31 + (TextUtils.isEmpty(token) ? 0 : token.hashCode()) + state;
        }

        //check string is not null and equals.
        private boolean stringEquals(String string1, String string2) {
            // A null on either side counts as unequal. Two tokens whose strings are both null
            // never compare equal, so setAuthToken stores and notifies each of them.
            if (string1 == null || string2 == null) {
                return false;
            }
            return string1.equals(string2);
        }
    }

    /**
     * Holds per-start settings. tryStartService sets devIdPrefix from the short client id and
     * serverType from the manifest, which defaults to "default".
     */
    private final class SmartConfig {
        String devId;
        String typeId;
        String authKey;
        //devId前缀
        String devIdPrefix;
        String serverType;

        /**
         * Printed by tryStartService once the prefix and server type are filled in.
         */
        @Override
        public String toString() {
            return "SmartConfig{" +
                    "devIdPrefix=" + devIdPrefix +
                    ", devId=" + devId +
                    ", typeId=" + typeId +
                    ", authKey=" + authKey +
                    ", serverType=" + serverType +
                    '}';
        }
    }

    /**
     * Runs once, from SingletonHolder. It registers both the anonymous message listener and this
     * object with NotifyDispatcher, so native events reach device listeners and the scan listener
     * even before any start. DataHandler.getInstance is called only to create that singleton
     * early, and its result is unused.
     */
    private SmartDeviceService2() {
        stateGroupSize = 3;
        // 初始化底层
        nativeBridge = SmartDeviceService.getInstance();
        // sdkState is still null here, so the equality guard in setSdkState lets UNSTART through.
        setSdkState(ServiceState.STATE_UNSTART);

        devices = new ConcurrentHashMap<>();
        appContext = SdkConfig.getInstance().getContext();
        bindResults = new ConcurrentHashMap<>();

        listeners = new CopyOnWriteArrayList<>();
        DataHandler.getInstance();
        NotifyDispatcher.getInstance().addEventListener(deviceEventListener);
        NotifyDispatcher.getInstance().addDeviceListener(this);
    }

    /**
     * 描述：获取单例
     */
    public static SmartDeviceService2 getInstance() {
        // The first call loads the holder class and builds the instance. JVM class initialisation
        // makes that creation happen once, even when several threads make the first call at the
        // same time.
        return SmartDeviceService2.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static SmartDeviceService2 instance = new SmartDeviceService2();
    }

    // 注册监听
    public synchronized void addListener(DeviceStateListener listener) {

        // Null listeners are ignored. Adding a listener that is already present adds it again,
        // since the list allows duplicates, and it then receives each notification twice.
        if (listener == null) {
            return;
        }

        uSDKLogger.d("SmartDeviceService addListener");
        listeners.add(listener);
        // The replay is posted to the main thread. notifyAllDevices sends to every registered
        // listener, so listeners added earlier also receive the current devices and token again.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyAllDevices());
    }

    /**
     * Each stored device produces one onDeviceAdd per listener, each posted separately to the main
     * thread, followed by the stored auth token when one exists.
     */
    private void notifyAllDevices() {
        // 发送当前设备给客户端
        for (SmartDevice smDev : getDevices()) {
            notifyDeviceAdded(smDev.getDevId());
        }

        // 通知鉴权状态
        if (authToken != null) {
            notifyAuthToken(authToken);
        }
    }

    // 反注册监听
    public synchronized void removeListener(DeviceStateListener listener) {

        if (listener == null) {
            return;
        }

        // CopyOnWriteArrayList.remove drops only the first equal entry, so a listener added twice
        // stays registered once.
        listeners.remove(listener);
    }

    @Override
    public void onWifiScanStatus(int status, int type) {
        // Scan events of any type other than 8 are dropped, and so are all of them while no scan
        // listener is set.
        if (type != 8) return;

        if (null != scanListener) {
            scanListener.notifyWifiScanStatus(status);
        }

    }

    @Override
    public void onWifiDeviceAdded(String devId, String productId, int cfgNetState, int modelNum, int type) {
        // Uses the same type-8 filter as onWifiScanStatus. The device id, product id,
        // configuration state and model number go to the scan listener unchanged.
        if (type != 8) return;

        if (null != scanListener) {
            scanListener.notifyWifiDeviceAdd(devId, productId, cfgNetState, modelNum);
        }

    }

    @Override
    public void onWifiDeviceDeleted(String devId, int type) {
        // Uses the same type-8 filter, and only the removed device's id is forwarded.
        if (type != 8) return;

        if (null != scanListener) {
            scanListener.notifyWifiDeviceDel(devId);
        }
    }

    @Override
    public void onCloudStateChanged(int state, int errCode) {

    }

    @Override
    public void onCloudStatus(int cloudStatus, int errCode) {
    }

    private String toFullDevId(String sourceId) {
        if (TextUtils.isEmpty(sourceId)
                || !sourceId.matches("[A-Z0-9]{1,32}")) {
            // devId 最多32位大写字母或数字
            return null;
        }

        int length = sourceId.length();
        if (length <= 16) {
            return getDevIdPrefix() + sourceId.toUpperCase();
        }

        String prefix = getDevIdPrefix();
        if (sourceId.startsWith(prefix)) {
            return sourceId;
        }

        int position = length - 16;
        String shortId = sourceId.substring(position);
        if (prefix.endsWith(shortId.toUpperCase())) {
            return getDevIdPrefix() + sourceId.substring(position).toUpperCase();
        }

        return null;
    }

    private void reportSingleStatus(String devId, String pattr, String value) {
        ArrayList<SmartDevicePair> paramList = new ArrayList<>(1);
        paramList.add(new SmartDevicePair(pattr, value));
        tryReportStatus(devId, paramList);
    }

    /**
     * Returns "" before the first start and after a successful stop, while smartConfig is null.
     * Otherwise it returns the short client id captured at start.
     */
    public String getDevIdPrefix() {
        if (null == smartConfig) return "";
        return smartConfig.devIdPrefix;
    }

    /**
     * Writing the current value only logs. No listener is told of service state changes from here.
     */
    protected void setSdkState(ServiceState newStatus) {
        if (newStatus == getSdkState()) {
            uSDKLogger.i("SDKState not change!");
            return;
        }

        this.sdkState = newStatus;
    }

    public ServiceState getSdkState() {
        return this.sdkState;
    }

    /**
     * The equality guard keeps notifyCloudState from firing on repeats. Two reports of state 1 in
     * a row produce one notification.
     */
    protected void setCloudState(int newStatus) {
        if (newStatus == getCloudState()) {
            uSDKLogger.i("CloudState not change!");
            return;
        }

        this.cloudState = newStatus;
        notifyCloudState(cloudState);
    }

    public int getCloudState() {
        return this.cloudState;
    }

    // 获取当前设备列表
    public ArrayList<SmartDevice> getDevices() {
        // Copies the map values so that callers can iterate while devices are added or removed.
        // The order comes from the ConcurrentHashMap and is not fixed.
        return new ArrayList<>(devices.values());
    }

    // 根据devId查找设备（按后缀匹配）
    public SmartDevice getDeviceById(String devId) {
        // A null id returns null. An empty string matches the first stored device with a non-empty
        // id, because every string ends with "".
        if (devId == null) {
            uSDKLogger.e("getDeviceById error,devId<%s> is invalid.", devId);
            return null;
        }

        for (SmartDevice smDev : getDevices()) {
            // 找到需要的设备记录并返回
            if (!TextUtils.isEmpty(smDev.getDevId())) {
                // Matches by suffix. The stored id "PFXAABBCCDDEEFF" is found by itself and by
                // "AABBCCDDEEFF". When several ids share the suffix, whichever the snapshot lists
                // first is returned.
                if (smDev.getDevId().endsWith(devId)) {
                    return smDev;
                }
            }
        }
        uSDKLogger.e("getDeviceById error,not found device<%s> in device map.", devId);
        return null;
    }

    public String getAuthToken() {
        // Exposes only the token string, or null if no token has arrived yet.
        return authToken == null ? null : authToken.getToken();
    }

    public void setAuthToken(AuthToken authToken) {
        if (authToken == this.authToken) {
            uSDKLogger.i("device authToken not change!");
            return;
        }

        // Reaching here means a different object. equals then compares state and token, and only a
        // pair that differs is stored and pushed to listeners.
        if (this.authToken != null && this.authToken.equals(authToken)) {
            uSDKLogger.i("device authToken not change!");
            return;
        }

        // A null argument can replace a stored token here, but notifyAuthToken then only logs and
        // tells no listener.
        this.authToken = authToken;
        notifyAuthToken(this.authToken);
    }

    // 启动业务方法
    private synchronized ErrorConst tryStartService(Context context, String serverIps, int serverPort) {

        // An already running service counts as success and is checked before the context, so a
        // repeated start returns RET_USDK_OK even with a null context.
        if (ServiceState.STATE_STARTED == getSdkState()) {
            uSDKLogger.d("tryStartService server is already running");
            return ErrorConst.RET_USDK_OK;
        }

        // 判断context合法性
        if (context == null
                || !(context instanceof Application)) {
            // Only an Application context passes. An Activity or Service context is refused with
            // ERR_USDK_INVALID_PARAM before the state changes.
            uSDKLogger.e("tryStartService context is invalid.");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        synchronized (startLock) {
            if (ServiceState.STATE_STARTING == getSdkState()) {
                uSDKLogger.d("SDK is starting : " + Process.myPid());
                return ErrorConst.ERR_USDK_STARTING;
            }
            setSdkState(ServiceState.STATE_STARTING);
        }

        this.appContext = context;

        // The multicast lock is taken before the remaining checks. Each later failure path
        // releases it again and restores UNSTART.
        NetworkUtils.acquireMulticastLock(appContext);

        if (null == smartConfig) {
            smartConfig = new SmartConfig();
        }

        // The prefix is the short client id. An empty value fails the check below with
        // ERR_USDK_INVALID_PARAM.
        smartConfig.devIdPrefix = ClientIdUtil.getShortClientId(appContext);

        String serverType = ManifestUtil.getMetaString(appContext, "SERVER_TYPE");
        // Missing or empty SERVER_TYPE metadata becomes "default".
        smartConfig.serverType = TextUtils.isEmpty(serverType) ? "default" : serverType;

        // 参数设置
        uSDKLogger.d("Init SmartConfig : " + smartConfig.toString());

        final String dataDir = "com.galdarix.uhome.smart";
        // The native side is given "<filesDir>/com.galdarix.uhome.smart" as its data directory. It is
        // created on first start.
        File dirFile = new File(String.format("%s/%s", appContext.getFilesDir().getAbsolutePath(), dataDir));
        // 创建文件夹
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // 参数验证
        if (TextUtils.isEmpty(smartConfig.devIdPrefix)) {
            uSDKLogger.e("tryStartService hostMac is invalid");
            NetworkUtils.releaseMulticastLock();
            setSdkState(ServiceState.STATE_UNSTART);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // 启动服务
        uSDKLogger.d("", "", "SmartDeviceService tryStartService <%s, %s>",
                dirFile.getPath(), smartConfig.devIdPrefix);

        // The native side gets the server addresses and port unchanged, the data directory path
        // and the device id prefix. Its integer result is mapped to an ErrorConst.
        int nRet = nativeBridge.init(serverIps, serverPort, dirFile.getPath(), smartConfig.devIdPrefix);
        uSDKLogger.d("SmartDeviceService tryStartService  ret %d ", nRet);

        ErrorConst result = ErrorConst.getErrorConstById(nRet);
        // Only a failed init gives the lock back. On success the lock stays held until
        // tryStopService releases it.
        if (result != ErrorConst.RET_USDK_OK) {
            NetworkUtils.releaseMulticastLock();
        }
        // Success ends in STARTED and any other code ends in UNSTART, so a failed start can be
        // tried again.
        setSdkState(result == ErrorConst.RET_USDK_OK ? ServiceState.STATE_STARTED : ServiceState.STATE_UNSTART);
        return result;
    }

    // 启动服务并处理回调
    public void startService(final Context context, final String serverIps, final int serverPort, final ErrorCallback callback) {

        // The start runs on a BackgroundTask. The network observer is added only after a
        // successful start, and a non-null callback receives the code whatever it is.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStartService(context, serverIps, serverPort);
            }

            @Override
            protected void onPostExecute(ErrorConst rsp) {
                if (rsp == ErrorConst.RET_USDK_OK) {
                    registerNetworkListener();
                }

                if (callback == null) {
                    uSDKLogger.i("startService callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(rsp);
            }
        }.execute();
    }

    // 停止 业务方法
    private synchronized ErrorConst tryStopService() {

        // Any state other than STARTED, including STARTING, is treated as already stopped and
        // returns RET_USDK_OK without touching the native side.
        if (getSdkState() != ServiceState.STATE_STARTED) {
            uSDKLogger.d("tryStopService server is already stopped");
            return ErrorConst.RET_USDK_OK;
        }

        // Each device is deleted natively while the state is still STARTED, as tryDelDevice
        // requires. It is then dropped from the map and announced as removed, whatever the native
        // delete returned.
        for (SmartDevice device : getDevices()) {
            tryDelDevice(device.getDevId());

            devices.remove(device.getDevId());

            notifyDeviceDeleted(device.getDevId());
        }

        // Gives back the multicast lock taken at start and stops reacting to network changes
        // before the native release.
        NetworkUtils.releaseMulticastLock();

        unregisterNetworkListener();

        // 停止服务

        uSDKLogger.d("SmartDeviceService tryStopService");
        int nRet = nativeBridge.release();
        uSDKLogger.d("SmartDeviceService tryStopService ret %d", nRet);

        ErrorConst result = ErrorConst.getErrorConstById(nRet);
        // A failed release leaves the state at STARTED, so a stop can be attempted again.
        setSdkState(result == ErrorConst.RET_USDK_OK ? ServiceState.STATE_UNSTART : ServiceState.STATE_STARTED);
        return result;
    }

    // 停止服务并处理回调
    public void stopService(final ErrorCallback callback) {

        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopService();
            }

            @Override
            protected void onPostExecute(ErrorConst rsp) {
                // 停止成功后清除内存状态
                if (ErrorConst.RET_USDK_OK == rsp) {
                    // Devices still in the map are announced as removed, and then the map, host
                    // id, cloud state and config are reset. This also runs when tryStopService
                    // returned RET_USDK_OK because the service was not running.
                    for (SmartDevice device : getDevices()) {
                        notifyDeviceDeleted(device.getDevId());
                    }
                    devices.clear();
                    hostDeviceId = null;
                    // setCloudState(0) notifies listeners only when the cloud state was not
                    // already 0.
                    setCloudState(0);

                    // With the config gone, getDevIdPrefix returns "" until the next start.
                    smartConfig = null;
                }

                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("stopService callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(rsp);
            }
        }.execute();
    }

    // 通知云连接状态
    private void notifyCloudState(int state) {
        // Unlike device and token notifications, the cloud state is delivered synchronously on the
        // calling thread.
        for (DeviceStateListener lis : listeners) {
            uSDKLogger.d("notifyCloudState to <%s> with <%d>", lis, state);
            lis.onCloudState(state);
        }
    }

    // 通知设备新增
    private void notifyDeviceAdded(final String devId) {
        // Posts one main-thread task per listener. Iterating the CopyOnWriteArrayList uses a
        // snapshot, so listeners added or removed during the loop do not disturb it.
        for (final DeviceStateListener lis : listeners) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverDeviceAdded(lis, devId));
        }
    }

    /**
     * Static, so the posted lambda captures only the listener and the id.
     */
    private static void deliverDeviceAdded(DeviceStateListener lis, String devId) {
        uSDKLogger.d("notifyDeviceAdd to <%s> with <%s>", lis, devId);
        lis.onDeviceAdd(devId);
    }

    // 通知设备删除
    private void notifyDeviceDeleted(final String devId) {
        for (final DeviceStateListener lis : listeners) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverDeviceDeleted(lis, devId));
        }
    }

    private static void deliverDeviceDeleted(DeviceStateListener lis, String devId) {
        uSDKLogger.d("notifyDeviceDel to <%s> with <%s>", lis, devId);
        lis.onDeviceRemove(devId);
    }

    // 通知鉴权新增
    private void notifyAuthToken(final AuthToken authToken) {
        // A null token is never sent to listeners.
        if (authToken == null) {
            uSDKLogger.w("notifyDeviceAuthToken with null info");
            return;
        }

        for (final DeviceStateListener lis : listeners) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverAuthToken(lis, authToken));
        }
    }

    private static void deliverAuthToken(DeviceStateListener lis, AuthToken authToken) {
        uSDKLogger.d("notifyDeviceAuthToken to <%s> with st<%d>", lis, authToken.getState());
        lis.onAuthToken(authToken.getState(), authToken.getToken());
    }

    // 尝试添加虚拟设备
    private CallbackResult<String> tryAddDevice(SmartDevice device) {
        // Returns a CallbackResult whose data is set only on success, to the decoded id the native
        // side reported. The checks run in this order: service state, isDeviceValid, the re-entry
        // guard, software and hardware types, then the device id.
        CallbackResult<String> callbackResult = new CallbackResult<>();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.e("tryAddDevice server is not running");
            callbackResult.setError(ErrorConst.ERR_USDK_UNSTARTED);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 参数检查
        if (!isDeviceValid(device)) {
            uSDKLogger.e("tryAddDevice param is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 检查设备防止重入
        synchronized (this) {
            // A concurrent add of any kind makes this one fail at once with
            // ERR_USDK_UGW_DEVICE_ADDING instead of waiting.
            if (deviceAdding) {
                uSDKLogger.e("tryAddDevice error, add is going");
                callbackResult.setError(ErrorConst.ERR_USDK_UGW_DEVICE_ADDING);
                callbackResult.setData(null);
                return callbackResult;
            }

            deviceAdding = true;
        }

        // 运行设备添加方法
        final String uplusId = device.getUplusId();
        final String swVersion = device.getSwVersion();
        final String hwVersion = device.getHwVersion();
        final String swType = device.getSwType();
        final String hwType = device.getHwType();
        final String key = device.getKey();
        final String devId = device.getDevId();

        // 通信信息检查
        if (TextUtils.isEmpty(swType)
                || TextUtils.isEmpty(hwType)) {
            uSDKLogger.e("tryAddDevice st or ht is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            // Each failure after the guard was taken clears deviceAdding itself, or every later
            // add would be refused.
            deviceAdding = false;
            return callbackResult;
        }

        // devId检查
        if (TextUtils.isEmpty(devId) || !devId.matches("[A-F0-9]{12}")) {
            // The id must be exactly 12 uppercase hex digits, such as "AABBCCDDEEFF". Lowercase
            // "aabbccddeeff", a G, or a 13-character id is refused.
            uSDKLogger.e("tryAddDevice mac is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            deviceAdding = false;
            return callbackResult;
        }

        uSDKLogger.d("SMARTDEVICE", "addDevice", "tryAddDevice <%s,%s,%s,%s,%s,%s,%s>", devId, uplusId, swVersion, hwVersion, swType, hwType, key);
        // The native side returns the added id Base64-encoded, and an empty reply means failure.
        String strRet = nativeBridge.addDevice(devId, uplusId, swVersion, hwVersion, swType, hwType, key);
        // Cleared right after the native call, before the reply is examined, so the failure
        // returns below need not reset it.
        deviceAdding = false;

        if (TextUtils.isEmpty(strRet)) {
            uSDKLogger.e("tryAddDevice mac is invalid");
            callbackResult.setError(ErrorConst.ERR_INTERNAL);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 通用解码
        String macRet = new String(Base64.decode(strRet.getBytes(), Base64.NO_WRAP));
        uSDKLogger.d("SMARTDEVICE", "addDevice", "tryAddDevice <%s,%s,%s,%s,%s,%s,%s> ret %s",
                devId, uplusId, swVersion, hwVersion, swType, hwType, key, macRet);
        // The decoded reply must equal the requested id ignoring case. A reply "aabbccddeeff"
        // accepts the request "AABBCCDDEEFF", and the decoded text, not the request, becomes the
        // data.
        if (TextUtils.isEmpty(macRet) || !macRet.equalsIgnoreCase(devId)) {
            uSDKLogger.e("tryAddDevice deviceId is invalid");
            callbackResult.setError(ErrorConst.ERR_INTERNAL);
            callbackResult.setData(null);
            return callbackResult;
        }

        callbackResult.setError(ErrorConst.RET_USDK_OK);
        callbackResult.setData(macRet);
        return callbackResult;
    }

    // 添加虚拟设备并处理回调
    public void addDevice(final SmartDevice device, final ResultCallback<String> callback) {
        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryAddDevice(device);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                if (ErrorConst.RET_USDK_OK == result.getErrorConst()) {
                    // On success the returned id becomes hostDeviceId, replacing any earlier host,
                    // and the device is renamed, stored and announced under it.
                    hostDeviceId = result.getData();
                    device.setDevId(hostDeviceId);
                    devices.put(hostDeviceId, device);
                    notifyDeviceAdded(hostDeviceId);
                }

                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("addDevice callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(result);
            }
        }.execute();
    }

    // 尝试添加子设备
    private CallbackResult<String> tryAddSlaveDevice(SmartDevice device) {
        // Follows the same flow as tryAddDevice, with three differences. It needs a host device
        // first, its 12-character id accepts any uppercase letters and digits, and the id it
        // registers natively is the host id followed by that id.
        CallbackResult<String> callbackResult = new CallbackResult<>();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.e("tryAddSlaveDevice server is not running");
            callbackResult.setError(ErrorConst.ERR_USDK_UNSTARTED);
            callbackResult.setData(null);
            return callbackResult;
        }

        // hostDeviceId is set only by a successful addDevice and cleared by a successful stop.
        if (TextUtils.isEmpty(hostDeviceId)) {
            uSDKLogger.e("tryAddSlaveDevice fail reason not add host");
            callbackResult.setError(ErrorConst.ERR_USDK_UGW_HOST_DEVICE_NOT_ADD);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 参数检查
        if (!isDeviceValid(device)) {
            uSDKLogger.e("tryAddSlaveDevice param is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        // devId检查
        String deviceId = device.getDevId();
        if (TextUtils.isEmpty(deviceId)
                || !deviceId.matches("[A-Z0-9]{12}")) {
            uSDKLogger.e("tryAddSlaveDevice devId is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 设备防止重入
        synchronized (this) {
            if (deviceAdding) {
                uSDKLogger.e("tryAddSlaveDevice error, add is going");
                callbackResult.setError(ErrorConst.ERR_USDK_UGW_DEVICE_ADDING);
                callbackResult.setData(null);
                return callbackResult;
            }

            deviceAdding = true;
        }

        // 运行设备添加方法
        final String devId = hostDeviceId + deviceId;
        final String uplusId = device.getUplusId();
        final String swVersion = device.getSwVersion();
        final String hwVersion = device.getHwVersion();
        final String swType = device.getSwType();
        final String hwType = device.getHwType();
        final String key = device.getKey();

        // 通信信息检查
        if (TextUtils.isEmpty(swType)
                || TextUtils.isEmpty(hwType)) {
            uSDKLogger.e("tryAddSlaveDevice st or ht is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            deviceAdding = false;
            return callbackResult;
        }

        uSDKLogger.d("SMARTDEVICE", "addSlaveDevice", "tryAddSlaveDevice <%s,%s,%s,%s,%s,%s,%s>", devId, uplusId, swVersion, hwVersion, swType, hwType, key);
        // The id sent is the host id followed by the slave id: "AABBCCDDEEFF" + "112233445566"
        // gives "AABBCCDDEEFF112233445566".
        String retBase64 = nativeBridge.addSlaveDevice(devId, uplusId, swVersion, hwVersion, swType, hwType, key);
        deviceAdding = false;
        if (TextUtils.isEmpty(retBase64)) {
            uSDKLogger.e("tryAddSlaveDevice retBase64 is empty");
            callbackResult.setError(ErrorConst.ERR_INTERNAL);
            callbackResult.setData(null);
            return callbackResult;
        }

        String retRet = new String(Base64.decode(retBase64.getBytes(), Base64.NO_WRAP));
        uSDKLogger.d("SMARTDEVICE", "addSlaveDevice", "tryAddSlaveDevice <%s,%s,%s,%s,%s,%s,%s> ret %s",
                deviceId, uplusId, swVersion, hwVersion, swType, hwType, retRet);
        // The decoded reply must equal that combined id ignoring case.
        if (TextUtils.isEmpty(retRet) || !retRet.equalsIgnoreCase(devId)) {
            // 返回的devId不匹配
            uSDKLogger.e("device id <%s> is not matched", devId);
            callbackResult.setError(ErrorConst.ERR_INTERNAL);
            callbackResult.setData(null);
            return callbackResult;
        }

        callbackResult.setError(ErrorConst.RET_USDK_OK);
        callbackResult.setData(retRet);
        return callbackResult;
    }

    // 添加子设备并进行结果回调
    public void addSlaveDevice(final SmartDevice device, final ResultCallback<String> callback) {
        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryAddSlaveDevice(device);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                if (ErrorConst.RET_USDK_OK == result.getErrorConst()) {
                    // 添加成功，保存设备
                    device.setDevId(result.getData());
                    // The slave is stored under the combined id, so getDeviceById can also find it
                    // by its own 12-character suffix.
                    devices.put(result.getData(), device);
                    notifyDeviceAdded(result.getData());
                }

                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("addSlaveDevice callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(result);
            }
        }.execute();
    }

    /**
     * Adds a device under the current client prefix plus its 12-character id and refuses ids
     * already in the map. isCheckDevLink is passed to the native side unchanged, and unlike the
     * other add paths no software or hardware type is sent.
     */
    private CallbackResult<String> tryAddDeviceByRandomPrefix(SmartDevice device, boolean isCheckDevLink) {
        CallbackResult<String> callbackResult = new CallbackResult<>();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryAddDeviceByRandomPrefix server is not running");
            callbackResult.setError(ErrorConst.ERR_USDK_UNSTARTED);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 参数检查
        if (!isDeviceValid(device)) {
            uSDKLogger.e("tryAddDeviceByRandomPrefix param is invalid");
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        String devId = device.getDevId();
        // devId检查
        if (devId == null || !devId.matches("[A-Z0-9]{12}")) {
            uSDKLogger.e("tryAddDeviceByRandomPrefix device devId<%s> is invalid.", devId);
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        // A prefix "PFX" and an id "AABBCCDDEEFF" give "PFXAABBCCDDEEFF".
        final String addDevId = getDevIdPrefix() + devId;

        if (addDevId == null) {
            uSDKLogger.e("tryAddDeviceByRandomPrefix error, device devId<%s> is invalid.", devId);
            callbackResult.setError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            callbackResult.setData(null);
            return callbackResult;
        }

        // Lookup matches suffixes, so any stored device whose id ends with the prefixed id also
        // counts as already added.
        SmartDevice findDevice = getDeviceById(addDevId);
        if (findDevice != null) {
            uSDKLogger.e("tryAddDeviceByRandomPrefix error, device devId<%s> device already added.", addDevId);
            callbackResult.setError(ErrorConst.ERR_USDK_UGW_DEVICE_ALREADY_ADD);
            callbackResult.setData(null);
            return callbackResult;
        }

        synchronized (this) {
            if (deviceAdding) {
                uSDKLogger.e("tryAddDeviceByRandomPrefix error, add is going");
                callbackResult.setError(ErrorConst.ERR_USDK_UGW_DEVICE_ADDING);
                callbackResult.setData(null);
                return callbackResult;
            }

            deviceAdding = true;
        }

        String uplusId = device.getUplusId();
        String swVersion = device.getSwVersion();
        String hwVersion = device.getHwVersion();
        String key = device.getKey();

        uSDKLogger.d("SMARTDEVICE", "addDeviceByRandomPrefix", "tryAddDeviceByRandomPrefix <%s,%s,%s,%s,%s,%s>", addDevId, uplusId, swVersion, hwVersion, key, isCheckDevLink);
        // The native reply is compared directly, without the Base64 decoding the other add paths
        // apply, and must equal the prefixed id ignoring case.
        String retAddDevId = nativeBridge.addDeviceByRandomPrefix(addDevId, uplusId, swVersion, hwVersion, key, isCheckDevLink);
        uSDKLogger.d("SMARTDEVICE", "addDeviceByRandomPrefix", "tryAddDeviceByRandomPrefix <%s,%s,%s,%s,%s,%s> ret %s.",
                addDevId, uplusId, swVersion, hwVersion, key, isCheckDevLink, retAddDevId);

        deviceAdding = false;
        if (!TextUtils.isEmpty(retAddDevId) && retAddDevId.equalsIgnoreCase(addDevId)) {
            callbackResult.setError(ErrorConst.RET_USDK_OK);
            callbackResult.setData(retAddDevId);
            return callbackResult;
        }

        callbackResult.setError(ErrorConst.ERR_INTERNAL);
        callbackResult.setData(null);

        return callbackResult;
    }

    /**
     * Checks that the device is non-null, that the hardware and then the software version each
     * have 1 to 16 characters and pass isVersionValid, and that the uplusId matches the pattern
     * below. The first failing check logs and returns false.
     */
    private boolean isDeviceValid(SmartDevice device) {
        if (device == null) {
            uSDKLogger.e("device is null.");
            return false;
        }

        // 版本检查
        if (device.getHwVersion() == null
                || device.getHwVersion().length() <= 0
                || device.getHwVersion().length() > 16) {
            uSDKLogger.e("device hwVersion is invalid.");
            return false;
        }

        if (!isVersionValid(device.getHwVersion())) {
            uSDKLogger.e("device hwVersion<%s> is invalid.", device.getHwVersion());
            return false;
        }

        if (device.getSwVersion() == null
                || device.getSwVersion().length() <= 0
                || device.getSwVersion().length() > 16) {
            uSDKLogger.e("device swVersion is invalid.");
            return false;
        }

        if (!isVersionValid(device.getSwVersion())) {
            uSDKLogger.e("device swVersion<%s> is invalid.", device.getSwVersion());
            return false;
        }

        // matches() needs the whole string to fit one branch. That is "0" followed by 31
        // non-whitespace characters (32 in all), or "1" or "2" followed by 63 (64 in all).
        if (TextUtils.isEmpty(device.getUplusId())
                || !device.getUplusId().matches("^([0]\\S{31})|([1-2]\\S{63})$")) {
            uSDKLogger.e("device uplusId is invalid.");
            return false;
        }

        return true;
    }

    /**
     * Each dot-separated part must parse as an int from 0 to 1000. "1.2.3" passes, while "1.1001"
     * and "1..2" (an empty part) fail.
     */
    private boolean isVersionValid(String deviceVersion) {
        if (deviceVersion == null || deviceVersion.length() <= 0) {
            uSDKLogger.e("deviceVersion is invalid.");
            return false;
        }

        // split drops trailing empty strings. "1.2." is read as ["1","2"] and passes, while "."
        // leaves no parts and fails the length check.
        String[] strArray = deviceVersion.split("\\.");
        if (strArray == null || strArray.length <= 0) {
            uSDKLogger.e("deviceVersion<%s> is invalid.", deviceVersion);
            return false;
        }

        for (String item : strArray) {
            int value;
            try {
                // A part such as "-1" parses and is then refused by the range check. A part such
                // as "a" throws and is refused here.
                value = Integer.valueOf(item);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                uSDKLogger.e("deviceVersion<%s> is invalid.", deviceVersion);
                return false;
            }

            if (value < 0 || value > 1000) {
                uSDKLogger.e("deviceVersion<%s> is invalid.", deviceVersion);
                return false;
            }
        }

        return true;
    }

    public void addDeviceByRandomPrefix(final SmartDevice device, final boolean isCheckDevLink, final ResultCallback<String> callback) {
        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryAddDeviceByRandomPrefix(device, isCheckDevLink);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> callbackResult) {
                if (ErrorConst.RET_USDK_OK == callbackResult.getErrorConst()) {
                    // The device is renamed and stored under the id the native side returned.
                    device.setDevId(callbackResult.getData());
                    devices.put(callbackResult.getData(), device);
                    notifyDeviceAdded(callbackResult.getData());
                }

                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("addDevice callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(callbackResult);
            }
        }.execute();
    }

    // 尝试删除设备
    private CallbackResult<String> tryDelDevice(String devId) {
        // Finds the device by suffix, then deletes it natively by the stored full id. The data
        // holds that full id whatever the native code, so the caller can remove the map entry by
        // it.
        CallbackResult<String> callbackResult = new CallbackResult<>();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryDelDevice error, server is not running");
            callbackResult.setError(ErrorConst.ERR_USDK_UNSTARTED);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 先尝试查找内部是否存在此设备
        SmartDevice device = getDeviceById(devId);
        if (device == null) {
            uSDKLogger.e("tryDelDevice error, device devId<%s> is invalid.", devId);
            callbackResult.setError(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            callbackResult.setData(null);
            return callbackResult;
        }

        String fixedDevId = device.getDevId();

        uSDKLogger.d("tryDelDevice fixedDevId <%s>", fixedDevId);
        int ret = nativeBridge.delDevice(fixedDevId);
        uSDKLogger.d("tryDelDevice fixedDevId <%s> ret %d", fixedDevId, ret);

        callbackResult.setError(ErrorConst.getErrorConstById(ret));
        callbackResult.setData(device.getDevId());

        return callbackResult;
    }

    // 删除设备
    public void delDevice(final String devId, final ResultCallback<String> callback) {
        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryDelDevice(devId);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                // Only a successful native delete removes the entry and notifies listeners. On
                // failure the device stays in the map.
                if (ErrorConst.RET_USDK_OK == result.getErrorConst()) {
                    devices.remove(result.getData());
                    notifyDeviceDeleted(result.getData());
                }

                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("delDevice callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(result);
            }
        }.execute();
    }

    // 尝试获得二维码
    private CallbackResult<String> tryGetBindQRCode(final SmartDevice device, final double timeout) {
        // Preset to ERR_USDK_TIMEOUT. tryGetBindQRCode returns this same object, so the caller
        // sees the timeout code if fetchBindQRCode has not filled it in.
        final CallbackResult<String> callbackResult = new CallbackResult<>();
        callbackResult.setError(ErrorConst.ERR_USDK_TIMEOUT);

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryGetBindQRCode error, server is not running");
            callbackResult.setError(ErrorConst.ERR_USDK_UNSTARTED);
            callbackResult.setData(null);
            return callbackResult;
        }

        // 超时检查
        if ((timeout > 120) || (timeout < 10)) {
            uSDKLogger.e("tryGetBindQRCode timeout<%s> is invalid.", timeout);
            callbackResult.setError(ErrorConst.ERR_USDK_INVALID_PARAM);
            callbackResult.setData(null);
            return callbackResult;
        }

        // Accepted timeouts run from 10 to 120 seconds inclusive, and they are converted to
        // milliseconds: 30.5 becomes 30500.
        final LinearActuator<CallbackResult<String>> actuator = new LinearActuator<>();
        actuator.runWithTimeout(() -> fetchBindQRCode(device, callbackResult, actuator), callbackResult, (long) (timeout * 1000));
        return callbackResult;
    }

    /**
     * Asks the native side for QR data by the device's id and uplusId. A non-empty reply is
     * Base64-decoded into the data, an empty one gives ERR_INTERNAL, and either way the result is
     * handed to the actuator.
     */
    private void fetchBindQRCode(final SmartDevice device, final CallbackResult<String> callbackResult, final LinearActuator<CallbackResult<String>> actuator) {
        uSDKLogger.d("tryGetBindQRCode deviceId : " + device.getDevId() + " uplusId ： " + device.getUplusId());
        String qrCodeInfo = nativeBridge.getBindQRCode(device.getDevId(), device.getUplusId());

        uSDKLogger.d("tryGetBindQRCode qrCodeInfo : " + qrCodeInfo);
        if (!TextUtils.isEmpty(qrCodeInfo)) {
            callbackResult.setError(ErrorConst.RET_USDK_OK);
            callbackResult.setData(new String(Base64.decode(qrCodeInfo.getBytes(), Base64.NO_WRAP)));
        } else {
            callbackResult.setData(null);
            callbackResult.setError(ErrorConst.ERR_INTERNAL);
        }

        actuator.setResult(callbackResult);
    }

    /**
     * The caller's device object is used as given, and tryGetBindQRCode does not look it up in the
     * device map.
     */
    public void getBindQRCode(final SmartDevice device, final double timeout, final ResultCallback<String> callback) {

        new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryGetBindQRCode(device, timeout);
            }

            // 回调为空直接返回
            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                if (callback == null) {
                    uSDKLogger.i("getBindQRCode callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(result);
            }
        }.execute();
    }

    // 尝试绑定
    private ErrorConst tryBindDevice(final String devId, final String uplusId, double timeout, TraceNode caller) {

        // Checks the service state, a non-empty devId, a non-empty uplusId and a timeout of 20 to
        // 120 seconds, in that order, before creating a trace node. ERR_USDK_TIMEOUT is the
        // default result handed to the actuator.
        ErrorConst ret = ErrorConst.ERR_USDK_TIMEOUT;

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryBindDevice error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }
        //参数检查
        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.d("tryBindDevice devId is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        if (TextUtils.isEmpty(uplusId)) {
            uSDKLogger.d("tryBindDevice error connect to gateway first");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
        }

        // 超时检查
        if ((timeout > 120) || (timeout < 20)) {
            uSDKLogger.e("tryBindDevice timeout<%s> is invalid.", timeout);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }


        // The node is created under the caller node that bindDevice began. If the node has no
        // trace id, the bind stops with ERR_USDK_INVALID_PARAM before any native call.
        final TraceNode node = TraceManager.getInstance().createBindNode(devId, caller);
        final String traceId = node.getTraceId();

        if (traceId == null) {
            uSDKLogger.d("tryBindDevice traceId is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // runBindDevice stores its temporary listener in this one-slot array so that it can be
        // unregistered here once the actuator returns.
        final DeviceMessageListener[] listenerHolder = new DeviceMessageListener[1];
        final LinearActuator<ErrorConst> actuator = new LinearActuator<>();
        // A timeout of 30 gives a 30000 ms limit. ret is the default value passed alongside it.
        ret = actuator.runWithTimeout(() -> runBindDevice(devId, uplusId, node, timeout, listenerHolder, actuator), ret, (long) (timeout * 1000));
        // Removal runs after the wait whether or not a result arrived. holder[0] is still null
        // when the native call failed and no listener was added.
        NotifyDispatcher.getInstance().removeEventListener(listenerHolder[0]);
        return ret;
    }

    private void runBindDevice(final String devId, final String uplusId, final TraceNode node, final double timeout, final DeviceMessageListener[] holder, final LinearActuator<ErrorConst> actuator) {
        // Each bind request carries a fresh serial number from RequestRegistry.
        int sn = RequestRegistry.getInstance().nextSn();
        uSDKLogger.d("tryBindDevice ");
        int ret = nativeBridge.bindDevice(devId, uplusId, node.getTraceId(), timeout, sn);
        uSDKLogger.d("tryBindDevice ret<%d>", ret);

        // Native acceptance only starts the bind. The final answer comes later through
        // onBindResult on the listener built here.
        if (ret == ErrorConst.RET_USDK_OK.getErrorId()) {
            holder[0] = new DeviceMessageListener() {

                @Override
                public void onBindResult(String devId, int nState, int result, int type) {
                    uSDKLogger.d("notifyDeviceBindResult " + devId + " result <%d>", result);
                    // A result of 0 gives RET_USDK_OK and any other value gives ERR_INTERNAL. The
                    // event's devId and type are not compared with the requested device.
                    if (result == 0) {
                        actuator.setResult(ErrorConst.RET_USDK_OK);
                    } else {
                        actuator.setResult(ErrorConst.ERR_INTERNAL);
                    }
                }

                // The remaining callbacks are required by DeviceMessageListener and do nothing
                // here.
                @Override
                public void onServiceStarted(int state) {

                }

                @Override
                public void onCloudState(int state, int type) {

                }

                @Override
                public void onAuthToken(int state, String token, int type) {

                }

                @Override
                public void onCloudMessage(String devId, int state, int extra, int type) {

                }

                @Override
                public void onDeviceRead(String devId, int nState, String sn, int type) {

                }

                @Override
                public void onDeviceWrite(String devId, int nState, String sn, String value, int type) {

                }

                @Override
                public void onDeviceOp(String devId, int nState, String sn, ArrayList<ParamItem> paramList, int type) {

                }

                @Override
                public void onBindWindow(String devId, String sn, int errorCode, int type) {

                }

                @Override
                public void onDeviceEvent(String devId, String sn, int nTcpTimeout, int nHttpTimeout, int errorCode, int type) {

                }

                @Override
                public void onBusinessDown(String devId, String sn, byte[] value, int type) {

                }

                @Override
                public void onServiceStarting(int state, int type) {

                }

                @Override
                public void onRequestFailed(String devId, int reqType, int errCode, int type) {

                }
            };

            // Registered with NotifyDispatcher next to the long-lived deviceEventListener, which
            // also receives the same bind results.
            NotifyDispatcher.getInstance().addEventListener(holder[0]);
        } else {
            // A native refusal ends the wait at once with its mapped ErrorConst.
            actuator.setResult(ErrorConst.getErrorConstById(ret));
        }

        // The native return code is traced in both branches.
        TraceManager.getInstance().traceBindRequest(ret, devId, node);
    }

    // 绑定设备，并处理结果回调
    public void bindDevice(final String uplusId, final String devId, final double timeout, final ErrorCallback callback) {
        // bindDevice takes uplusId before devId, while tryBindDevice takes them the other way
        // round. The trace node is begun on the calling thread, before the background task starts.
        final TraceNode node = TraceManager.getInstance().beginBindDevice(devId, timeout, null);

        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryBindDevice(devId, uplusId, timeout, node);
            }

            @Override
            protected void onPostExecute(ErrorConst ret) {
                // The trace end records the error id, and records the device id only on success,
                // with an empty string otherwise.
                TraceManager.getInstance().endBindDevice(ret.getErrorId(), ret == ErrorConst.RET_USDK_OK ? devId : "", node);
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("bindDevice callback is null,so give up this callback.");
                    return;
                }
                callback.onCallback(ret);
            }
        }.execute();
    }

    // 注册 wifi  新增 设备监听
    public void setScanListener(IScanListener listener) {
        // Keeps one scan listener at a time. A new one replaces the old, and null stops scan
        // events from being forwarded.
        scanListener = listener;
    }

    /**
     * Passes the second count to the native scan without checking it. A native result of 0 is
     * success, and anything else becomes ERR_INTERNAL with the reason "ret = N", such as "ret =
     * -3".
     */
    private uSDKError tryStartWifiScan(int second) {
        uSDKError ret = ErrorConst.RET_USDK_OK.toError();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryStartWifiScanDevice error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED.toError();
        }

        // 后续流程
        uSDKLogger.d("tryStartWifiScanDevice");
        int localRet = nativeBridge.startWifiScanDevice(second);
        uSDKLogger.d("tryStartWifiScanDevice ret<%s>", localRet);

        if (localRet != 0) {
            ret = ErrorConst.ERR_INTERNAL.toError();
            ret.setFailureReason("ret = " + localRet);
        }

        return ret;
    }

    public void startWifiScan(final int second, final ICallback<Void> callback) {
        new BackgroundTask<Void, Void, uSDKError>() {
            @Override
            protected uSDKError doInBackground(Void... params) {
                return tryStartWifiScan(second);
            }

            @Override
            protected void onPostExecute(uSDKError ret) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("startWifiScanDevice callback is null,so give up this callback.");
                    return;
                }
                // The result is split into onSuccess with null data or onFailure with the
                // uSDKError.
                if (ret.matches(ErrorConst.RET_USDK_OK)) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(ret);
                }
            }
        }.execute();
    }

    /**
     * Uses the same state gate and native-result mapping as tryStartWifiScan.
     */
    private uSDKError tryStopWifiScan() {
        uSDKError ret = ErrorConst.RET_USDK_OK.toError();

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryStopWifiScanDevice error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED.toError();
        }


        uSDKLogger.d("tryStopWifiScanDevice");
        int localRet = nativeBridge.stopWifiScanDevice();
        uSDKLogger.d("tryStopWifiScanDevice ret<%s>", localRet);

        if (localRet != 0) {
            ret = ErrorConst.ERR_INTERNAL.toError();
            ret.setFailureReason("ret = " + localRet);
        }

        return ret;
    }

    public void stopWifiScan(final ICallback<Void> callback) {
        new BackgroundTask<Void, Void, uSDKError>() {
            @Override
            protected uSDKError doInBackground(Void... params) {
                return tryStopWifiScan();
            }

            @Override
            protected void onPostExecute(uSDKError ret) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("stopWifiScanDevice callback is null,so give up this callback.");
                    return;
                }

                if (ret.matches(ErrorConst.RET_USDK_OK)) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(ret);
                }
            }
        }.execute();
    }

    //发送属性 通知
    private ErrorConst tryReportStatus(String devId, List<SmartDevicePair> pairList) {
        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryReportStatus error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // A null or empty list is refused with ERR_USDK_INVALID_PARAM before the device lookup.
        if (pairList == null
                || pairList.isEmpty()) {
            uSDKLogger.e("tryReportStatus error, pairList<%s> is invalid.", pairList);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // The suffix lookup yields the stored full id, which is the id used for both AckService
        // and the native report.
        SmartDevice device = getDeviceById(devId);
        if (device == null) {
            uSDKLogger.e("tryReportStatus error, device devId<%s> is invalid.", devId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        // devId
        String fixedDevId = device.getDevId();

        // The pairs go to AckService before the native report, so they are sent there whatever the
        // native result is.
        AckService.getInstance().sendAttrNotify(fixedDevId, pairList);

        // Pairs (temp, 25) and (mode, null) become
        // [{"name":"temp","value":"25"},{"name":"mode","value":""}].
        String json = toJsonPairs(pairList);
        uSDKLogger.d("tryReportStatus fixedDevId <%s> json <%s>", fixedDevId, json);
        int localRet = nativeBridge.reportStatus(fixedDevId, json);
        uSDKLogger.d("tryReportStatus fixedDevId <%s> json <%s> ret <%d>: ", fixedDevId, json, localRet);
        return ErrorConst.getErrorConstById(localRet);
    }

    public void reportStatus(final String devId, final List<SmartDevicePair> pairList, final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryReportStatus(devId, pairList);
            }

            @Override
            protected void onPostExecute(ErrorConst rsp) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("reportStatus callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(rsp);
            }
        }.execute();

    }

    // 上报告警
    private ErrorConst tryReportAlarm(String devId, List<SmartDevicePair> pairList) {

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryReportAlarm error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // Same checks as tryReportStatus, in the same order.
        if (pairList == null
                || pairList.isEmpty()) {
            uSDKLogger.e("tryReportAlarm error, pairList<%s> is invalid.", pairList);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        SmartDevice device = getDeviceById(devId);
        if (device == null) {
            uSDKLogger.e("tryReportAlarm error, device devId<%s> is invalid.", devId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        // devId
        String fixedDevId = device.getDevId();

        // Alarms follow the status path, using sendAlarmNotify and the native reportAlarm instead.
        AckService.getInstance().sendAlarmNotify(fixedDevId, pairList);

        String json = toJsonPairs(pairList);
        uSDKLogger.d("tryReportAlarm fixedDevId <%s> json <%s>", fixedDevId, json);
        int localRet = nativeBridge.reportAlarm(fixedDevId, json);
        uSDKLogger.d("tryReportAlarm fixedDevId <%s> json <%s> ret <%d>.", fixedDevId, json, localRet);

        return ErrorConst.getErrorConstById(localRet);
    }

    public void reportAlarm(final String devId, final List<SmartDevicePair> pairList, final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryReportAlarm(devId, pairList);
            }

            @Override
            protected void onPostExecute(ErrorConst rsp) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("reportAlarm callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(rsp);
            }
        }.execute();

    }

    // 上报大数据
    private ErrorConst tryReportBigData(String devId, String cmdId, final String msgBody) {

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryReportBigData error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // Big data needs no pair list. An unknown device gives ERR_USDK_DEVICE_NOT_FOUND.
        final SmartDevice device = getDeviceById(devId);
        if (device == null) {
            uSDKLogger.e("tryReportBigData error, device devId<%s> device already added.", devId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }
        final String fixedDevId = device.getDevId();

        // AckService receives the event before the native report, whatever the native result is.
        AckService.getInstance().onDeviceEvent(fixedDevId, cmdId, msgBody);

        uSDKLogger.d("tryReportBigData <%s,%s,%s> ", fixedDevId, cmdId, msgBody);
        // The length passed is msgBody.length(), a count of UTF-16 chars rather than encoded
        // bytes. "é" counts as 1 even though it takes 2 bytes in UTF-8.
        int localRet = nativeBridge.reportBigData(fixedDevId, cmdId, msgBody, msgBody.length());
        uSDKLogger.d("tryReportBigData <%s,%s,%s> ret %d. ", fixedDevId, cmdId, msgBody, localRet);

        return ErrorConst.getErrorConstById(localRet);
    }

    public void reportBigData(final String deviceId, final String cmdId, final String msgBody, final ErrorCallback callback) {
        // 上报大数据
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryReportBigData(deviceId, cmdId, msgBody);
            }

            // 回调为空直接返回
            @Override
            protected void onPostExecute(ErrorConst ret) {
                if (callback == null) {
                    uSDKLogger.i("reportBigData callback is null,so give up this callback.");
                    return;
                }
                callback.onCallback(ret);
            }
        }.execute();

    }

    //绑定设备窗口
    private ErrorConst tryBindWindow(String deviceId, int windowTime) {
        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryBindWindow server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // 检查windowTime
        if (windowTime > 120 || windowTime < 5) {
            uSDKLogger.d("tryBindWindow error, timeout invalid <%d>", windowTime);
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // 检查
        SmartDevice device = getDeviceById(deviceId);
        if (device == null) {
            uSDKLogger.e("tryBindWindow error, device devId<%s> is invalid.", deviceId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        // devId
        String fixedDevId = device.getDevId();
        // 获取sn
        String sn = String.valueOf(RequestRegistry.getInstance().nextSn());
        // The whole window, including the native call, counts against windowTime.
        long startTimestramp = System.currentTimeMillis();

        uSDKLogger.d("tryBindWindow <%s,%s> ", fixedDevId, sn);
        // The sn sent here is the key under which onBindWindow later stores the result.
        int localRet = nativeBridge.bindWindow(fixedDevId, sn);
        uSDKLogger.d("tryBindWindow <%s,%s> ret %d. ", fixedDevId, sn, localRet);

        // A windowTime of 30 and a native call of 200 ms leave 30000 − 200 = 29800 ms to wait. If
        // 30000 ms or more has elapsed, the result is ERR_USDK_TIMEOUT even when the native call
        // succeeded.
        long remainTimestramp = windowTime * 1000 - (System.currentTimeMillis() - startTimestramp);
        if (remainTimestramp <= 0) {
            return ErrorConst.ERR_USDK_TIMEOUT;
        }

        // A native failure is reported only after the time check, so an overlong failed call still
        // reports ERR_USDK_TIMEOUT.
        if (localRet != ErrorConst.RET_USDK_OK.getErrorId()) {
            return ErrorConst.getErrorConstById(localRet);
        }

        // After the native call succeeds, the answer arrives asynchronously through onBindWindow
        // and is collected by polling.
        return waitBindWindowResult(remainTimestramp, fixedDevId, sn);
    }

    /**
     * Polls bindResults every 500 ms until an entry for sn ending with this device id appears or
     * the deadline passes. It blocks its calling thread throughout, so it runs only on the
     * background task of bindWindow.
     */
    private ErrorConst waitBindWindowResult(long timeout, String deviceId, String sn) {
        uSDKLogger.i("parseBindWindResult remainTime:%d,devId:%s,sn:%s", timeout, deviceId, sn);
        ErrorConst result;
        String callInfo;
        // Despite its name, this holds the deadline: now plus timeout.
        long startTimestamp = System.currentTimeMillis() + timeout;

        while (true) {
            // remove takes out the entry whether or not it matches, so a result stored under this
            // sn for another device is discarded.
            callInfo = bindResults.remove(sn);

            if (!TextUtils.isEmpty(callInfo) && callInfo.endsWith(deviceId)) {
                String[] lists = callInfo.split("@");
                // "0@PFXAABBCCDDEEFF" splits into "0" and the id, and "0" is mapped through
                // getErrorConstById(0).
                result = ErrorConst.getErrorConstById(Integer.parseInt(lists[0]));

                break;
            }

            long currentTimestamp = System.currentTimeMillis();
            long remainTimestramp = startTimestamp - currentTimestamp;
            // Each pass checks the map before the clock, so a result stored just before the
            // deadline is still picked up.
            if (remainTimestramp < 0) {
                result = ErrorConst.ERR_USDK_TIMEOUT;
                uSDKLogger.i("bind widows error , not find key : %s ", sn);
                break;
            }

            // A wait of 29800 ms polls about 60 times before giving up.
            SystemClock.sleep(500L);
        }
        return result;
    }

    // 打开绑定窗口
    public void bindWindow(final String deviceId, final int windowTime, final ErrorCallback callback) {

        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryBindWindow(deviceId, windowTime);
            }

            // 回调为空直接返回
            @Override
            protected void onPostExecute(ErrorConst ret) {
                if (callback == null) {
                    uSDKLogger.i("bindWindow callback is null,so give up this callback.");
                    return;
                }

                callback.onCallback(ret);
            }
        }.execute();
    }

    /**
     * Sends raw bytes for a device found by suffix, using its stored full id, with the serial
     * number given by the caller.
     */
    private ErrorConst tryBusinessUp(String deviceId, String sn, final byte[] data) {

        // 服务状态检查
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryBusinessUp error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // 检查
        final SmartDevice device = getDeviceById(deviceId);
        if (device == null) {
            uSDKLogger.e("tryBusinessUp error, device devId<%s> is invalid.", deviceId);
            return ErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
        }

        // devId
        String fixedDevId = device.getDevId();

        uSDKLogger.d("tryBusinessUp <%s,%s> ", fixedDevId, sn);
        // The length is data.length, the byte count of the payload.
        int localRet = nativeBridge.businessUp(fixedDevId, sn, data, data.length);
        uSDKLogger.d("tryBusinessUp <%s,%s> ret %d. ", fixedDevId, sn, localRet);

        return ErrorConst.getErrorConstById(localRet);
    }

    // 透传数据上报
    public void businessUp(final String deviceId, final String sn,
                           final byte[] value, final ErrorCallback callback) {
        // 透传数据上报
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryBusinessUp(deviceId, sn, value);
            }

            // 回调为空直接返回
            @Override
            protected void onPostExecute(ErrorConst ret) {
                if (callback == null) {
                    uSDKLogger.i("businessUp callback is null,so give up this callback.");
                    return;
                }
                callback.onCallback(ret);
            }
        }.execute();

    }

    /**
     * A single native call behind the usual state gate. It is fired with a null callback on
     * network changes.
     */
    private ErrorConst tryRefreshMdns() {
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryRefreshMdns error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        uSDKLogger.d("tryRefreshMdns ");
        int ret = nativeBridge.refreshMdns();
        uSDKLogger.d("tryRefreshMdns <%s>", ret);
        return ErrorConst.getErrorConstById(ret);
    }

    public void refreshMdns(final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryRefreshMdns();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("refreshMdns callback is null,so give up this callback.");
                    return;
                }
                callback.onCallback(errorConst);
            }
        }.execute();
    }

    // 重启设备网关
    private ErrorConst tryRestartDevGW() {
        // Uses the same state gate as tryRefreshMdns before a single native restart call.
        if (ServiceState.STATE_STARTED != getSdkState()) {
            uSDKLogger.d("tryRefreshMdns error, server is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        uSDKLogger.d("tryRestartDevGW ");
        int ret = nativeBridge.restartDevGW();
        uSDKLogger.d("tryRestartDevGW <%s>", ret);
        return ErrorConst.getErrorConstById(ret);
    }

    public void restartDevGW(final ErrorCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryRestartDevGW();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {
                // 回调为空直接返回
                if (callback == null) {
                    uSDKLogger.i("restartDevGW callback is null,so give up this callback.");
                    return;
                }
                callback.onCallback(errorConst);
            }
        }.execute();
    }

    /**
     * Runs on a background task and drops the response unless the service is STARTED. Type 3 goes
     * to AckService with the event's sn, type 8 goes to the native readRsp with the response's own
     * request serial, and other types are ignored.
     */
    private void sendReadRsp(final String devId, final String sn,
                             final SmartReadRsp readRsp, final int type) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (ServiceState.STATE_STARTED != getSdkState()) {
                    uSDKLogger.d("SmartDeviceService readRsp failed , sdk not start!");
                    return null;
                }

                switch (type) {
                    case 3:
                        AckService.getInstance().sendAttrReadResp(devId, sn, readRsp);
                        break;
                    case 8:
                        uSDKLogger.d("SmartDeviceService readRsp <%s,%d%s%d> ", devId, readRsp.getReqSn(),
                                readRsp.getValue(), readRsp.getResult());
                        // A null or empty value is sent as "".
                        int ret = nativeBridge.readRsp(devId, readRsp.getReqSn(),
                                TextUtils.isEmpty(readRsp.getValue()) ? "" : readRsp.getValue(), readRsp.getResult());
                        uSDKLogger.d("SmartDeviceService readRsp <%s,%d%s%d> ret : ", devId, readRsp.getReqSn(),
                                readRsp.getValue(), readRsp.getResult(), ret);
                        break;
                }

                return null;
            }
        }.execute();
    }

    /**
     * Routes a write answer the same way as sendReadRsp, except that AckService gets no sn and
     * only the result is sent natively.
     */
    private void sendWriteRsp(final String devId,
                              final BaseSmartRsp writeRsp, final int type) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (ServiceState.STATE_STARTED != getSdkState()) {
                    uSDKLogger.d("SmartDeviceService writeRsp failed , sdk not start!");
                    return null;
                }

                switch (type) {
                    case 3:
                        AckService.getInstance().sendAttrWriteResp(devId, writeRsp);
                        break;
                    case 8:
                        uSDKLogger.d("SmartDeviceService writeRsp <%s,%d,%s>", devId, writeRsp.getReqSn(),
                                writeRsp.getResult());
                        int ret = nativeBridge.writeRsp(devId, writeRsp.getReqSn(), writeRsp.getResult());
                        uSDKLogger.d("SmartDeviceService writeRsp <%s,%d,%s> ret %d: ", devId, writeRsp.getReqSn(),
                                writeRsp.getResult(), ret);
                        break;
                    default:
                        break;
                }

                return null;
            }
        }.execute();
    }

    /**
     * Routes an operation answer by type. AckService receives the response object as it is, while
     * the native side receives its pairs as JSON with the request serial and result.
     */
    private void sendOpRsp(final String devId, final String sn, final SmartOpRsp opRsp, final int type) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (ServiceState.STATE_STARTED != getSdkState()) {
                    uSDKLogger.d("SmartDeviceService opRsp failed , sdk not start!");
                    return null;
                }

                switch (type) {
                    case 3:
                        AckService.getInstance().sendOperResp(devId, sn, opRsp);
                        break;
                    case 8:
                        ArrayList<SmartDevicePair> pairList = opRsp.getPairList();
                        // Uses the same JSON pair format as status reports, with null names and
                        // values written as "".
                        String json = toJsonPairs(pairList);
                        uSDKLogger.d("SmartDeviceService opRsp <%s,%d,%s,%s> ", devId, opRsp.getReqSn(), json, opRsp.getResult());
                        int ret = nativeBridge.opRsp(devId, opRsp.getReqSn(), json, opRsp.getResult());
                        uSDKLogger.d("SmartDeviceService opRsp <%s,%d,%s,%s> ret : %d", devId, opRsp.getReqSn(), json, opRsp.getResult(), ret);
                        break;
                    default:
                        break;
                }

                return null;
            }
        }.execute();
    }

    // 转发至服务处理
    private void forwardToService(final String devId, final String sn, final int type, final int errCode) {
        // Sends the failure ack from a background task, without the service-state check the
        // response senders apply.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AckService.getInstance().sendReqAck(devId, sn, type, errCode);
                return null;
            }
        }.execute();
    }

    /**
     * Keeps the order of the source list. A null source gives an empty list, not null.
     */
    private List<SmartDevicePair> toPairList(ArrayList<ParamItem> source) {
        if (source == null) {
            source = new ArrayList<>();
        }
        List<SmartDevicePair> target = new ArrayList<>();
        for (ParamItem item : source) {
            target.add(new SmartDevicePair(item.getName(), item.getValue()));
        }
        return target;
    }

    /**
     * Builds one {"name","value"} object per pair in list order, writing null or empty fields as
     * "". A null or empty list gives an empty JSON array.
     */
    private String toJsonPairs(List<SmartDevicePair> pairList) {
        if (pairList == null) {
            pairList = new ArrayList<>();
        }
        final JsonArray jsonArray = new JsonArray(pairList.size());
        for (SmartDevicePair pair : pairList) {
            final JsonObject jsonObject = new JsonObject(2);

            String name = pair.getName();
            name = TextUtils.isEmpty(name) ? "" : name;
            jsonObject.put("name", name);

            String value = pair.getValue();
            value = TextUtils.isEmpty(value) ? "" : value;
            jsonObject.put("value", value);
            jsonArray.add(jsonObject);
        }
        return jsonArray.toJsonString();
    }

    /**
     * When a Wi-Fi or Ethernet network becomes available, both calls are fired without callbacks,
     * and each repeats the STARTED check itself. Loss of connectivity and other network types
     * trigger nothing.
     */
    private void onNetworkChanged(ConnectStatus connect) {
        if (connect.isAvailable()) {
            int type = connect.getType();
            // WIFI 或 以太网
            if (type == 1 || type == 9) {
                // 重启设备网关
                restartDevGW(null);
                // 刷新mdns
                refreshMdns(null);
            }
        }
    }

    private void registerNetworkListener() {
        // Added only after a successful start, using the SdkConfig context rather than appContext.
        NetworkMonitorManager.getInstance().addObserver(SdkConfig.getInstance().getContext(), networkListener);
    }

    private void unregisterNetworkListener() {
        // Uses the same SdkConfig context and the same networkListener instance as registration,
        // so the observer can be matched for removal.
        NetworkMonitorManager.getInstance().removeObserver(SdkConfig.getInstance().getContext(), networkListener);
    }
}
