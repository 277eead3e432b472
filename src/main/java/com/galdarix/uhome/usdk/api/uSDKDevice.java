package com.galdarix.uhome.usdk.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.control.base.DeviceIdUtils;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.AlarmListener;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.device.DeviceCloudClient;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.api.CloudDeviceInfo;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.api.FOTAStatusListener;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.control.local.api.BleDeviceListener;
import com.galdarix.uhome.control.local.api.LocalBleDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.local.ota.OtaInfoWrapper;
import com.galdarix.uhome.control.local.ble2.LocalControlService;
import com.galdarix.uhome.control.local.upgrade.OtaUpgradeChecker;
import com.galdarix.uhome.control.noumenon.api.NoumenonDevice;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceCallbackChecker;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceRecorder;
import com.galdarix.uhome.usdk.api.dispatch.MainThreadPoster;
import com.galdarix.uhome.usdk.api.interfaces.DeviceDelListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceNetQualityCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ForegroundListener;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ValueCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dispatch.BluetoothStateNotifier;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;
import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.UplusIdParser;
import com.galdarix.uhome.usdk.bind.DeviceBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h3>智能设备对象</h3>
 * <P>接口数据是SDK使用者与智能设备进行数据交互的唯一入口。
 * <P>智能设备接口实例由SDK为其提供，SDK使用者不应该对设备接口实例做过多道假设，包括是否初始化完成等因素。
 * <P>智能设备接口对象内会保存该实例的设备信息和状态，所以SDK使用者可以直接通过本地数据获取相关信息。
 */
public class uSDKDevice extends uSDKDeviceInfo {
    private static final long serialVersionUID = -7919399627544268516L;
    /**
     * Error code that handleOpCallback treats the same as ERR_USDK_TIMEOUT for cloud operations:
     * it marks the selector's connect request as pending and forces a re-election.
     */
    private static final int RET_SDK_CTRL_TIMEOUT = -25001;
    /**
     * Module OTA session, created lazily by moduleOTA; makeLocalDevice hands it each newly created
     * local control device so the session follows the current local slot.
     */
    private OtaUpgradeSession mOTAHandler;
    /**
     * Compared against the time since the bind timestamp in isInTimeWindow, and used by
     * openTimeWindow to size the timer that later clears the module OTA flag; both treat it as
     * milliseconds.
     */
    private final static int MAX_TIME_WINDOW = 10 * 60 * 1000;// 10分钟

    // ~ ------------------ 基础成员
    private String mAuthInvalidDeviceId;
    /**
     * Id of the parent device; null marks a main or standalone device, which getSubDeviceList,
     * getSubDeviceId and isMainDevice rely on.
     */
    private String mMainDeviceId;
    private String mBindInfoDeviceId;//供无控制设备时调用getDeviceBindInfo使用
    /**
     * Together with mBindInfoPort, filled only by the (devId, ip, port) constructor and read by
     * tryGetDeviceBindInfoOnce when no control device exists.
     */
    private String mBindInfoIp;
    private int mBindInfoPort;
    /**
     * Buffers entity change events (IP, port, security version, busy, uplus id, protocol) and
     * replays them after a short delay; its listeners are registered from setControlDevice.
     */
    private DeviceInfoMonitor mDeviceInfoMonitor;
    /**
     * Last net type computed by refreshNetType from the class of mControlDevice; getNetType
     * reports NET_REMOTE while it is still null.
     */
    private uSDKDeviceNetTypeConst mNetTypeConst;
    /**
     * App listener; BLE data, board FOTA status and resource callbacks are delivered only when it
     * is a DeviceListener or IuSDKDeviceListenerWithResource, otherwise they are logged and
     * dropped.
     */
    private IuSDKDeviceListener deviceListener;
    /**
     * Non-zero while the device is held offline for a specific reason; setOffLineReason mirrors
     * every change into the cloud slot's poll interval, and a non-zero value forces OFFLINE in
     * offlineReasonIntoStatus and pauses election for cared devices.
     */
    private int mOffLineReason;

    /**
     * The elected control device; reads snapshot it into a local before use because listeners and
     * election can replace it between calls.
     */
    private AbsControlDevice mControlDevice;
    /**
     * Token change observer that calls refreshConnection; removed again in destroy.
     */
    private SdkConfig.ConfigListener mTokenObserver;
    private ForegroundListener mSystemListener;
    /**
     * Attached to every slot except the elected one; it ignores alarms and attributes and only
     * reacts to status by re-electing, recording an offline reason or dropping vanished local
     * slots.
     */
    private AlarmListener mGrabControlListener;
    /**
     * Attached only to the elected device; it forwards alarms, attributes and status to the app
     * and re-elects after losing the connection.
     */
    private AlarmListener mControlDeviceListener;

    private DeviceType mProtocolType;

    private ConcurrentHashMap<String, String> mBaseInfoMap;
    /**
     * Merged attribute cache; mergeInAttrMap updates it in place and computes the changed subset,
     * getAttributeMap copies it, and it is cleared when the best active slot goes offline.
     */
    private ConcurrentHashMap<String, DeviceAttribute2> mAttrMap;
    /**
     * Sub devices of a main device keyed by full device id; filled by children calling
     * setMainDeviceId and emptied through removeSubDevice from notifyDel.
     */
    private Map<String, uSDKDevice> mSubDeviceMap;

    /**
     * Status last reported to the app, after care and offline reason are folded in;
     * notifyStatusChange compares against it to suppress duplicate callbacks.
     */
    private DeviceStatus mDeviceStatus;

    private DeviceDelListener mDeviceDelListener;
    /**
     * Set by connectNeedProperties and cleared by connect and disconnect; passed to sendPowerState
     * and used by getHighestStatus to choose READY over CONNECTED.
     */
    private AtomicBoolean mNeedProperty;
    /**
     * Care flag: true after connect, false after disconnect or destroy; it changes selector
     * filtering, status mapping, election when an offline reason is set, and removal notices.
     */
    private AtomicBoolean mIsCare;
    /**
     * Whether the app has been shown this device; set in updateControlDevice unless it is hidden
     * and cleared when checkNotifyDel reports the removal, so removal is reported once per
     * showing.
     */
    private AtomicBoolean mIsShow;
    /**
     * Timer that clears the module OTA flag when the post-bind window closes; openTimeWindow
     * cancels a running one before scheduling a new one.
     */
    private ScheduledTask mTimeWindowTimer;
    /**
     * Selector shared through uSDKDeviceManager, fetched lazily by getBestConnect; it filters
     * slots and tracks the focus and connect-requested state.
     */
    private ControlDeviceSelector mBestConnect;
    private FOTAInfo cachedFOTAInfo;//缓存1次board fota查询到的结果以供后续升级时使用

    // ~ ------------------ 支持的设备模型
    private CloudDevice mCloudDevice;
    /**
     * One slot per transport; each is either null or the live control device for that transport,
     * and getRealDeviceList gathers the non-null ones in cloud, local, noumenon, BLE order.
     */
    private LocalDevice mLocalDevice;
    private NoumenonDevice mNoumenonDevice;
    private LocalBleDevice mLocalBLEDevice;

    /**
     * Cloud device info handle stored on a successful subscribeResource; unsubscribeResource needs
     * it and drops it once its tag list is empty.
     */
    private CloudDeviceInfo mP2PHandle;

    /**
     * Puts a control device into the slot that matches its runtime class and adopts its device id,
     * without electing; pushControlDevice follows it with electControlDevice so the new slot can
     * compete.
     */
    private void distributeControlDevice(AbsControlDevice controlDevice) {

        if (controlDevice == null) {
            uSDKLogger.e("distribute a null control device");
            return;
        }
        setDeviceId(controlDevice.getDevId());

        if (controlDevice instanceof LocalDevice) {
            mLocalDevice = (LocalDevice) controlDevice;
        } else if (controlDevice instanceof CloudDevice) {
            mCloudDevice = (CloudDevice) controlDevice;
        } else if (controlDevice instanceof NoumenonDevice) {
            mNoumenonDevice = (NoumenonDevice) controlDevice;
        } else if (controlDevice instanceof LocalBleDevice) {
            mLocalBLEDevice = (LocalBleDevice) controlDevice;
        }
    }

    /**
     * 推进一个control device, 并重新择优
     *
     * @param controlDevice
     */
    private void pushControlDevice(AbsControlDevice controlDevice) {
        distributeControlDevice(controlDevice);
        electControlDevice();
    }

    /**
     * True only when the offline reason is 65537 and either the app is in the foreground with the
     * screen on, or the manager is not keeping local devices online; checkDelLocal then treats the
     * local slot as removable even if it still reports a live status.
     */
    private boolean needCatchStopSearch() {
        if (getOffLineReason() != 65537) {
            return false;
        }

        uSDKLogger.d("have been catch the stop search offline reason");
        if (ForegroundTracker.getInstance().isForeground()
                && SystemEventReceiver.getInstance().isScreenOn()) {
            return true;
        }
        return !uSDKDeviceManager.getSingleInstance().isKeepLocalOnline();
    }

    /**
     * Clears the offline reason only when it is 65537, leaving any other reason in place.
     */
    private void clearStopSearchOfflineReason() {

        if (getOffLineReason() == 65537) {
            clearOfflineReason();
        }
    }

    /**
     * Runs the removal check for both the local and the BLE slot, evaluating both even when the
     * first succeeds, and returns true if either slot was dropped.
     */
    private boolean checkDelLocal() {

        boolean ret1 = checkDelLocal(mLocalDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
        boolean ret2 = checkDelLocal(mLocalBLEDevice, uSDKDeviceNetTypeConst.NET_BLE);

        return ret1 || ret2;
    }

    /**
     * Drops a local or BLE slot when it is offline, unconnected, caught by the 65537 reason, or
     * the device is not cared for, but only if the searcher no longer knows the device; returns
     * false for an empty slot or when the device is still found.
     */
    private boolean checkDelLocal(AbsControlDevice controlDevice, uSDKDeviceNetTypeConst netTypeConst) {

        if (controlDevice == null) {
            return false;
        }


        // Read before clearing: clearStopSearchOfflineReason resets a 65537 reason, so in
        // checkDelLocal() the BLE check sees it only when the local slot was empty and did not
        // consume it.
        boolean needCatchStopSearch = needCatchStopSearch();
        clearStopSearchOfflineReason();

        if (controlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE
                || needCatchStopSearch
                || controlDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT
                || !mIsCare.get()) {

            // 子设备需要通过主设备id查找
            String mainDeviceId = getDeviceId();
            // The searcher indexes sub devices under their parent, so a sub device is looked up by
            // the main device id.
            uSDKDevice parentDevice = getParentDevice();
            if (parentDevice != null) {
                mainDeviceId = parentDevice.getDeviceId();
            }


            DeviceEntity deviceInfo = null;
            // Wi-Fi search entries back the local slot and gateway entries back the BLE slot;
            // other net types leave deviceInfo null, which would always drop the slot.
            switch (netTypeConst) {
                case NET_LOCAL:
                    deviceInfo = DeviceSearcher.getInstance().findWifiDevice(mainDeviceId);
                    break;
                case NET_BLE:
                    deviceInfo = DeviceSearcher.getInstance().findGatewayDevice(mainDeviceId);
                    break;
                default:
                    break;
            }

            // The device has vanished from search, so the slot is destroyed and election runs at
            // once so mControlDevice can move off it.
            if (deviceInfo == null) {
                destroyControlDev(controlDevice);
                electControlDevice();
                return true;
            }
        }
        return false;
    }

    /**
     * Handles BLE discovery: a null baseInfo asks checkDelLocal whether to drop the BLE slot;
     * otherwise an existing slot only gets its uplus id merged, and an empty slot gets a new
     * LocalBleDevice whose data callbacks are routed to the app's DeviceListener.
     */
    private void makeBleDevice(BaseInfo baseInfo) {
        if (baseInfo == null) {
            checkDelLocal(mLocalBLEDevice, uSDKDeviceNetTypeConst.NET_BLE);
            return;
        }

        // A fresh sighting clears any stored offline reason before the slot is reused or rebuilt.
        clearOfflineReason();
        // doMergeCase returns true whenever the slot is occupied, so a new LocalBleDevice is built
        // only when the slot is empty.
        if (doMergeCase(mLocalBLEDevice, baseInfo)) {
            uSDKLogger.d("makeBleDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        mLocalBLEDevice = new LocalBleDevice(getDeviceId(), baseInfo.bleDevId, getUplusId(), getMainDevId());
        mLocalBLEDevice.setBleDeviceListener(new BleDeviceListener() {
            @Override
            public void onRealTimeData(String s, byte[] bytes) {
                DeviceListener listener = resolveListener();
                if (listener == null) {
                    uSDKLogger.w("device<%d>onBLERealTimeData with null listener", s);
                    return;
                }
                listener.onBLERealTimeData(uSDKDevice.this, bytes);
            }
            @Override
            public void onHistoryData(String s, int typeCode, int historyDataFlag, byte[] bytes) {
                DeviceListener listener = resolveListener();
                if (listener == null) {
                    uSDKLogger.w("device<%d>onBLEHistoryData with null listener", s);
                    return;
                }
                listener.onBLEHistoryData(uSDKDevice.this,typeCode,historyDataFlag,bytes);
            }
            // Returns the app listener only when it is a DeviceListener, because the BLE data
            // callbacks exist only on that type; anything else is logged and the data is dropped.
            private DeviceListener resolveListener() {
                final IuSDKDeviceListener deviceListener = uSDKDevice.this.getDeviceListener();
                if (null == deviceListener) {
                    uSDKLogger.w("getDeviceListener with null DeviceListener");
                    return null;
                }

                if (!(deviceListener instanceof DeviceListener)) {
                    uSDKLogger.w("please setSDKDeviceListener with DeviceListener");
                    return null;
                }

                return (DeviceListener) deviceListener;
            }
        });
        // If a destroyed LocalBleDevice is still the elected device, the new instance replaces it
        // directly.
        tryActivateControlDevice(mLocalBLEDevice);
    }

    /**
     * Swaps mControlDevice to a freshly built slot object when the current control device is of
     * the same class but a different instance, for example an older LocalDevice that was removed
     * from its slot but is still elected; it does nothing when either is null.
     */
    private void tryActivateControlDevice(AbsControlDevice goal) {

        // 只有新旧两者都存在才比较
        if (null == mControlDevice || null == goal) {
            return;
        }

        // 只有相同类型的才可以做活化
        if (!mControlDevice.getClass().equals(goal.getClass())) {
            return;
        }

        if (mControlDevice == goal) {
            return;
        }

        mControlDevice = goal;
    }

    private String getMainDevId() {
        return mMainDeviceId;
    }

    /**
     * Same pattern as makeBleDevice for the local network slot: null input asks checkDelLocal to
     * drop it, an occupied slot only merges the uplus id, and an empty slot gets a new
     * LocalDevice.
     */
    private void makeLocalDevice(BaseInfo baseInfo) {
        if (baseInfo == null) {
            checkDelLocal(mLocalDevice, uSDKDeviceNetTypeConst.NET_LOCAL);
            return;
        }
        clearOfflineReason();

        if (doMergeCase(mLocalDevice, baseInfo)) {
            uSDKLogger.d("makeLocalDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        mLocalDevice = new LocalDevice(getDeviceId(),
                baseInfo.uplusId, getMainDevId());

        // An OTA session created earlier still points at the old local device, so it is given the
        // new one.
        if (mOTAHandler != null) {
            mOTAHandler.setLocalDevice(mLocalDevice);
        }
        tryActivateControlDevice(mLocalDevice);
    }

    /**
     * Cloud slot handling: null input destroys the cloud slot directly without the search lookup
     * that local slots get; otherwise it merges into an existing slot or creates one through the
     * cloud user and installs a board FOTA status listener.
     */
    private void makeCloudDevice(BaseInfo baseInfo) {

        if (baseInfo == null) {
            uSDKLogger.d("makeCloudDevice<%s> to null", getDeviceId());
            if (mCloudDevice != null) {
                destroyControlDev(mCloudDevice);
            }
            return;
        }
        clearOfflineReason();

        if (doMergeCase(mCloudDevice, baseInfo)) {
            uSDKLogger.d("makeCloudDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        // Without a logged-in cloud user no cloud slot can be created; the method returns before
        // tryActivateControlDevice, and updateControlDevice still goes on to elect.
        CloudManager cloudUser = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (cloudUser == null) {
            uSDKLogger.e("updateControlDevice create cloud device with null user");
            return;
        }
        mCloudDevice = cloudUser.createDevice(getDeviceId(), baseInfo.uplusId, getMainDevId());

        final uSDKDevice device = this;
        // Forwards board FOTA status to a DeviceListener app listener; with any other listener
        // type the status is dropped.
        mCloudDevice.setStatusListener((FOTAStatusListener) info -> {
            IuSDKDeviceListener listener = device.deviceListener;
            if (null == listener ) {
                return;
            }

            if (!(listener instanceof DeviceListener)) {
                return;
            }

            DeviceListener deviceListener = (DeviceListener) listener;
            // 无升级任务时清空当前缓存
            if (null != info &&
                    info.getUpgradeStatus() == 0) {
                device.cachedFOTAInfo = null;
            }
            deviceListener.onBoardFOTAStatusChange(device, info);
        });
        tryActivateControlDevice(mCloudDevice);
    }

    /**
     * Noumenon slot handling, same pattern as the cloud slot: null input destroys the slot, an
     * occupied slot only merges the uplus id, and an empty slot gets a new NoumenonDevice.
     */
    private void makeNoumenonDevice(BaseInfo baseInfo) {
        if (baseInfo == null) {
            uSDKLogger.d("makeNoumenonDevice<%s> to null", getDeviceId());
            if (mNoumenonDevice != null) {
                destroyControlDev(mNoumenonDevice);
            }
            return;
        }
        clearOfflineReason();

        if (doMergeCase(mNoumenonDevice, baseInfo)) {
            uSDKLogger.d("makeNoumenonDevice<%s> device done merge situation", getDeviceId());
            return;
        }

        mNoumenonDevice = new NoumenonDevice(getDeviceId(),
                baseInfo.uplusId, getMainDevId());
        tryActivateControlDevice(mNoumenonDevice);
    }

    /**
     * 更新设备对象
     *
     * @param baseInfo       可以为null
     * @param uSDKDeviceNetTypeConst 用baseInfo构造的control类型
     */
    protected void updateControlDevice(BaseInfo baseInfo, uSDKDeviceNetTypeConst uSDKDeviceNetTypeConst) {
        // Called by discovery for each net type; baseInfo null means that transport no longer
        // reports the device. After the slot is updated, the uplus id is adopted, the device is
        // marked shown, listeners are re-attached and election runs.
        uSDKLogger.d("updateControlDevice<%s> info<%s> net type<%s>",
                getDeviceId(), baseInfo, uSDKDeviceNetTypeConst.getValue());

        //事实变化
        switch (uSDKDeviceNetTypeConst) {
            case NET_LOCAL:
                makeLocalDevice(baseInfo);
                break;
            case NET_REMOTE:
                makeCloudDevice(baseInfo);
                break;
            case NET_NOUMENON:
                makeNoumenonDevice(baseInfo);
                break;
            case NET_BLE:
                makeBleDevice(baseInfo);
                break;
            default:
                break;
        }

        // The uplus id is adopted only when the report carries a non-empty one; doMergeCase
        // already did this for occupied slots.
        if (baseInfo != null
                && !TextUtils.isEmpty(baseInfo.uplusId)) {
            setUplusId(baseInfo.uplusId);
        }

        // Marks the device as shown so that checkNotifyDel later reports its removal; a non-cared
        // BLE-only device stays hidden.
        if (!isHideDevice()) {
            mIsShow.set(true);
        }

        //事实变化后
        setControlDeviceListener();
        // Listeners are re-attached before election so a new slot reports to the grab listener; if
        // election picks a different device, setControlDevice re-attaches them again.
        electControlDevice();
    }

    /**
     * A device is hidden from the app only when it is not cared for and the BLE slot is its sole
     * slot.
     */
    boolean isHideDevice() {

        if (mIsCare.get()) {
            return false;
        }

        return isOnlyNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE);
    }

    /**
     * 获取云端设备所有的告警信息.
     *
     * @param callback {@link com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback#onCallback(uSDKErrorConst ec)}返回确切的获取结果.
     */
    public void getAllCacheAlarm(final IuSDKCallback callback) {
        // Without a cloud user the request is rejected before reaching the service; the same
        // IuSDKCallback helper is used for both the OK and the error result, and both are posted
        // through MainThreadExecutor.
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        CloudManager cloudUser = deviceManager.getCloudUser();
        if (null == cloudUser) {
            this.callbackWithError(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }

        CloudControlService service = CloudControlService.getInstance();

        // The cloud service pushes the alarms through its own channel, so only the success or
        // error code comes back here; the error id is mapped through ErrorConst into a
        // uSDKErrorConst.
        service.getCloudCacheAlarm(getDeviceId(), Trace.createDITrace(), new ICallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void response) {
                callbackWithError(callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                callbackWithError(callback, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
            }
        });
    }

    /**
     * 云端拉取一次设备属性.
     *
     * @param callback {@link com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback#onCallback(uSDKErrorConst ec)}返回确切的获取结果.
     */
    public void getAllCacheProperty(final IuSDKCallback callback) {
        // Mirrors getAllCacheAlarm for properties: a missing cloud user is rejected up front, and
        // only the result code is returned here.
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        CloudManager cloudUser = deviceManager.getCloudUser();
        if (null == cloudUser) {
            this.callbackWithError(callback, uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST);
            return;
        }
        CloudControlService service = CloudControlService.getInstance();
        service.getCloudCacheProperty(getDeviceId(), Trace.createDITrace(), new ICallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void response) {
                callbackWithError(callback, uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                callbackWithError(callback, uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
            }
        });
    }

    /**
     * Cloud state changes only trigger a new election; the cloud slot itself is not changed here.
     */
    protected void onCloudStateChange() {
        electControlDevice();
    }

    /**
     * @param deviceId
     */
    public uSDKDevice(String deviceId) {
        // Public constructor that also stores the id for authToDeviceInvalid, which needs an id
        // when no control device exists.
        this(deviceId, null, false);
        mAuthInvalidDeviceId = deviceId;
    }

    /**
     * Returns null for an empty device id instead of building an object that could never match a
     * control device.
     */
    protected static uSDKDevice createDevice(String deviceId,
                                             String uplusId) {

        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        return new uSDKDevice(deviceId, uplusId, false);
    }

    private uSDKDevice(String deviceId,
                       String uplusId,
                       boolean deprecated) {
        // Starts UNCONNECT with the standard protocol and no care; the listener objects must exist
        // before init, and before any slot is attached by updateControlDevice.
        super(deviceId, uplusId, deprecated);

        mNeedProperty = new AtomicBoolean(false);
        mIsCare = new AtomicBoolean(false);
        mIsShow = new AtomicBoolean(false);
        mDeviceInfoMonitor = new DeviceInfoMonitor();
        mAttrMap = new ConcurrentHashMap<>();
        mDeviceStatus = DeviceStatus.STATUS_UNCONNECT;
        initControlDeviceListener();
        mProtocolType = DeviceType.DEV_PROT_STD;

        init();
    }

    /**
     * Lazily fetches the shared selector with double-checked locking on this object, so callers
     * never see null once the manager provides a factory.
     */
    private ControlDeviceSelector getBestConnect() {

        if (null != mBestConnect) {
            return mBestConnect;
        }

        synchronized (this) {

            if (null == mBestConnect) {
                mBestConnect = uSDKDeviceManager.getSingleInstance().getDeviceFactory();
            }

            return mBestConnect;
        }
    }

    /**
     * Records the parent id and, if the parent already exists in the manager, registers this
     * device as its child; a null id is ignored, so a device never loses its parent here.
     */
    protected void setMainDeviceId(String mainId) {
        if (null == mainId) {
            return;
        }

        mMainDeviceId = mainId;

        // add sub device to device
        uSDKDevice dev = uSDKDeviceManager.getSingleInstance().getDevice(mainId);
        if (null != dev) {
            dev.addSubDevice(getDeviceId(), this);
        }
    }

    /**
     * Map.put returns null only for a new key, so the sub-device change callback fires for new
     * children and not when a child is re-registered.
     */
    void addSubDevice(String devId, uSDKDevice dev) {

        if (null == mSubDeviceMap) {
            uSDKLogger.e("add sub device<%s> error", getDeviceId());
            return;
        }

        if (null == mSubDeviceMap.put(devId, dev)) {
            CallbackDispatcher.getInstance().onSubDevicesChange(this, getSubDeviceList());
        }
    }

    /**
     * Reports a change only when a child was actually removed, so repeated removals stay silent.
     */
    void removeSubDevice(String devId) {

        if (null == mSubDeviceMap) {
            uSDKLogger.e("remove sub device<%s> error", getDeviceId());
            return;
        }

        if (null != mSubDeviceMap.remove(devId)) {
            CallbackDispatcher.getInstance().onSubDevicesChange(this, getSubDeviceList());
        }
    }

    /**
     * Runs once from the private constructor: clears the offline reason, creates the sub-device
     * and base-info maps, and subscribes to app foreground, token and Bluetooth state changes,
     * each of which leads to refreshConnection.
     */
    private void init() {
        //set offline reason
        clearOfflineReason();

        //init sub device map
        mSubDeviceMap = new ConcurrentHashMap<>();

        // init baseInfoMap
        if (null == mBaseInfoMap) {
            mBaseInfoMap = new ConcurrentHashMap<>();
        }

        registerSystemListener();

        // token变化要做刷新
        mTokenObserver = new SdkConfig.ConfigListener<String>(SdkConfig.ConfigKey.TOKEN) {

            @Override
            public void onChanged(String oldValue, String newValue) {
                refreshConnection();
            }
        };
        SdkConfig.getInstance().addListener(mTokenObserver);

        // Bluetooth states 1 and 2 re-run the connect/release pass; other states are ignored. This
        // listener is not removed in destroy.
        BluetoothStateNotifier.getInstance().addListener(state -> {

            switch (state) {
                case 1:
                case 2:
                    refreshConnection();
                    break;

                default:
                    //nothing
                    break;
            }
        });
    }

    /**
     * Creates the foreground listener once and registers it with ApiFacade; each background or
     * foreground transition posts refreshConnection through MainThreadExecutor.
     */
    private void registerSystemListener() {

        if (null == mSystemListener) {
            mSystemListener = new ForegroundListener() {
                private void refreshFromBackground() {
                    refreshConnection();
                }

                @Override
                public void onBackground(boolean isTerminating) {
                    MainThreadExecutor.getInstance().runOnMainThread(this::refreshFromBackground);
                }

                private void refreshFromForeground() {
                    refreshConnection();
                }

                @Override
                public void onForeground(boolean isLaunching) {
                    MainThreadExecutor.getInstance().runOnMainThread(this::refreshFromForeground);
                }
            };
        }

        ApiFacade.getInstance().addListener(mSystemListener);
    }

    /**
     * Removes the foreground listener registered by registerSystemListener; destroy calls it last.
     */
    private void unRegisterSystemListener() {

        if (null == mSystemListener) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
            return;
        }

        ApiFacade.getInstance().removeListener(mSystemListener);
    }

    /**
     * Builds both status listeners once, in the constructor; setControlDeviceListener later
     * attaches the main one to the elected device and the grab one to every other slot.
     */
    private void initControlDeviceListener() {

        mGrabControlListener = new AlarmListener() {
            @Override
            public void onAlarmsChanged(List<DeviceAlarm> alarms) {
            }

            @Override
            public void onAttributesChanged(HashMap<String, DeviceAttribute2> map) {
            }

            @Override
            public void onStatusChanged(DeviceStatus deviceStatus, int errNo) {

                // CONNECTED falls through to READY, so it first re-queries cloud properties when
                // needed and then re-elects; a standby slot becoming usable can take over from the
                // current one.
                switch (deviceStatus) {
                    case STATUS_CONNECTED:
                        tryGetCloudDeviceState();
                    case STATUS_READY:
                        electControlDevice();
                        break;

                    case STATUS_OFFLINE:
                        // An existing offline reason is kept; errNo2OfflineReason turns every
                        // error except the BLE config-mode one into 0.
                        if (getOffLineReason() == 0) {
                            setOffLineReason(errNo2OfflineReason(errNo));
                        }

                        // 尝试删除本地设备
                        checkDelLocal();

                        // A standby slot dropping offline can change which slots the selector
                        // keeps, so the connect/release pass runs again.
                        refreshConnection();
                        break;

                    default:
                        break;
                }
                // Any status change while a cloud slot exists re-evaluates module OTA eligibility,
                // which depends on cloud connectivity.
                if (null != mCloudDevice) {
                    checkModuleOTAStatus();
                }
            }

            @Override
            public void onDeviceListChanged(List<AbsControlDevice> list) {

            }
        };

        // Main listener for the elected device; every status event ends by reporting the elected
        // device's status, refreshing connections and re-checking OTA when a cloud slot exists.
        mControlDeviceListener = new AlarmListener() {
            @Override
            public void onDeviceListChanged(List<AbsControlDevice> list) {

            }

            @Override
            public void onStatusChanged(DeviceStatus deviceStatus, int errNo) {

                switch (deviceStatus) {
                    case STATUS_CONNECTED:
                        tryGetCloudDeviceState();
                        break;

                    case STATUS_READY:
                        // READY means properties are available, so the elected device's full
                        // property map is merged and the changed entries are reported.
                        notifyAttributeChange(mControlDevice.getProperties());
                        break;

                    case STATUS_OFFLINE:
                        // 做clear当前属性动作
                        if (getBestActiveStatus() == DeviceStatus.STATUS_OFFLINE) {
                            mAttrMap.clear();
                        }
                        if (getOffLineReason() == 0) {
                            setOffLineReason(errNo2OfflineReason(errNo));
                        }
                    // OFFLINE falls through here: after losing the link, vanished local slots are
                    // dropped and election picks the best remaining slot.
                    case STATUS_CONNECTING:
                    case STATUS_UNCONNECT:
                        // 尝试删除本地设备
                        checkDelLocal();

                        // 断开连接以后都要重新择优连接
                        electControlDevice();
                        break;

                    default:
                        break;
                }

                // Reports the status of whichever device is elected now, which may differ from the
                // sender if election just switched devices.
                notifyStatusChange(mControlDevice.getStatus(), errNo);
                refreshConnection();
                if (null != mCloudDevice) {
                    checkModuleOTAStatus();
                }
            }

            @Override
            public void onAlarmsChanged(List<DeviceAlarm> alarms) {
                notifyAlarmChange(alarms);
            }

            @Override
            public void onAttributesChanged(HashMap<String, DeviceAttribute2> attributes) {
                final CloudDevice cloudDevice = mCloudDevice;
                // For a cloud-only device, attribute data while in the special offline case
                // (getPollInterval() returns 65538) clears the offline reason.
                if (isPureCloudDevice()) {
                    if (null != cloudDevice && cloudDevice.getPollInterval() == 65538) {
                        clearOfflineReason();
                    }
                }
                notifyAttributeChange(attributes);
            }
        };
    }

    /**
     * True when the cloud slot is the only slot, because getRealDeviceList adds only non-null
     * slots.
     */
    private boolean isPureCloudDevice() {
        List<AbsControlDevice> list = getRealDeviceList();
        return list.size() == 1 && list.get(0) instanceof CloudDevice;
    }


    /**
     * Only the BLE config-mode offline error becomes an offline reason; every other error maps to
     * 0, meaning no reason.
     */
    private int errNo2OfflineReason(int errNo) {

        if (errNo == ErrorConst.ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE.getErrorId()) {

            return errNo;
        }

        return 0;
    }

    /**
     * 实例是否绑定到服务器
     *
     * @return true - 该设备接口实例已经绑定到服务器；false - 该实例未绑定到服务器
     */
    @ExportedApi
    public boolean isBound() {

        // Bound means a cloud slot exists, whatever its connection status.
        return isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE);
    }


    /**
     * Status of the first slot the selector accepts, or UNCONNECT when it accepts none; the main
     * listener uses it to decide whether to clear cached attributes.
     */
    private DeviceStatus getBestActiveStatus() {

        List<AbsControlDevice> listctrlDevs = getRealDeviceList();
        List<AbsControlDevice> validCtrlDevs = getBestConnect().filterDevices(this, listctrlDevs);

        if (CollectionUtil.isNullOrEmpty(validCtrlDevs)) {
            return DeviceStatus.STATUS_UNCONNECT;
        }
        return validCtrlDevs.get(0).getStatus();
    }

    /**
     * 设置当前使用的control device
     *
     * @param controlDevice
     */
    private void setControlDevice(
            AbsControlDevice controlDevice) {

        if (null == controlDevice) {
            uSDKLogger.e("setControlDevice<%s> with a null object!! ", getDeviceId());
            return;
        }

        // Installing the same object again is a no-op, so repeated elections of the same device do
        // not re-run notifications.
        if (null != mControlDevice
                && mControlDevice.equals(controlDevice)) {
            uSDKLogger.d("setControlDevice<%s> device no change so return", getDeviceId());
            return;
        }

        // try to camp
        if (!lastChallenge(mControlDevice, controlDevice)) {
            uSDKLogger.d("last challenger fail challenger<%s>, Original<%s>",
                    controlDevice, mControlDevice + "");
            return;
        }

        // The previous device is kept so its alarms can be compared and, if its transport slot is
        // gone, it can be destroyed.
        AbsControlDevice pre = mControlDevice;
        mControlDevice = controlDevice;

        // 获取之前的alarm
        List<DeviceAlarm> preAlarms = null;

        if (null != pre) {
            // The previous device is destroyed only when it is of a different class and no slot of
            // its class remains; a same-class predecessor is left alone.
            if (!pre.getClass().equals(mControlDevice.getClass())) {
                if (isDeadControlDevice(pre)) {
                    destroyControlDev(pre);
                }
            }

            preAlarms = pre.getDeviceInfos();
        }

        uSDKLogger.d("setControlDevice<%s> success", getDeviceId());
        // A newly elected device starts with no offline reason, which also resets the cloud poll
        // interval through setSpecialCloudOfflineCase.
        clearOfflineReason();

        refreshConnection();

        setControlDeviceListener();

        refreshNetType();

        // Only a real switch, not the first election, asks the app to re-read base info, since the
        // source of IP, port and version has changed.
        if (null != pre) {
            // 请求新的bindInfo通知给上层
            notifyBaseInfoChange();
        }

        // 通知属性变化否
        if (notifyDeviceChange(mControlDevice, preAlarms)) {
            uSDKLogger.d("setControlDevice<%s> notifyDeviceChange ok", getDeviceId());
        }

        // 真实设备只有一个的时候,绑定设备信息改变监听
        List<AbsControlDevice> realControlDevList = getRealDeviceList();
        // Entity listeners are registered only while the device has exactly one slot; with several
        // slots they are not added here.
        if (!CollectionUtil.isNullOrEmpty(realControlDevList)
                && realControlDevList.size() == 1) {
            mDeviceInfoMonitor.registerListeners();
        }
    }

    /**
     * do some thing to notify device props changed
     */
    private boolean notifyDeviceChange(AbsControlDevice baseDevice, List<DeviceAlarm> srcAlarmList) {

        boolean ifNotify = false;

        if (baseDevice == null) {
            return false;
        }

        DeviceStatus status = baseDevice.getStatus();
        if (mDeviceStatus != status) {

            // The status callback is posted through MainThreadExecutor, so it may run after the
            // alarm and attribute callbacks below, which run inline.
            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                notifyStatusChange(status, 0);
                uSDKLogger.d("notifyDeviceChange<%s> status change", getDeviceId());
            });
            ifNotify = true;
        }

        // Alarms are pushed only when the previous device had none and the new one has some;
        // differing non-empty lists are not reported here.
        if (needAlarmNotify(srcAlarmList, baseDevice.getDeviceInfos())) {
            ifNotify = true;
            notifyAlarmChange(baseDevice.getDeviceInfos());
            uSDKLogger.d("notifyDeviceChange<%s> alarm change", getDeviceId());
        }

        // Merges the new device's full property map into the cache, so only values that differ
        // from the previous device's produce callbacks.
        if (notifyAttributeChange(baseDevice.getProperties())) {
            ifNotify = true;
            uSDKLogger.d("notifyDeviceChange<%s> attr change", getDeviceId());
        }

        return ifNotify;
    }

    /**
     * Example: src empty and des with two alarms gives true; src with one alarm gives false
     * whatever des holds.
     */
    private boolean needAlarmNotify(List<DeviceAlarm> src, List<DeviceAlarm> des) {
        if (CollectionUtil.isNullOrEmpty(src)) {
            if (!CollectionUtil.isNullOrEmpty(des)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a switch from source to destination may proceed: yes with no current device,
     * when the device is not cared for, when a replacement instance of the current class exists,
     * or when only the current one is dead; otherwise it fails only when both ordinals are at or
     * below OFFLINE.
     */
    private boolean lastChallenge(AbsControlDevice source, AbsControlDevice destination) {

        // 无原始对象就直接挑战成功
        if (null == source) {
            return true;
        }

        // 未被关注时直接挑战
        if (!mIsCare.get()) {
            return true;
        }

        // A same-class replacement instance means the old one is being superseded, so the switch
        // is allowed whatever the statuses are.
        if (comeBackWaveControlDev()) {
            return true;
        }

        // 如果原对象是死对象，而且新对象是活对象就直接成功
        if (isDeadControlDevice(source)
                && !isDeadControlDevice(destination)) {
            return true;
        }

        // 双方状态都不高于离线时挑战失败
        return source.getStatus().ordinal() <= DeviceStatus.STATUS_OFFLINE.ordinal()
                && destination.getStatus().ordinal() <= DeviceStatus.STATUS_OFFLINE.ordinal() ?
                false : true;
    }

    /**
     * True when there is no current device, or when a slot holds an object of the current device's
     * class that is not the current device, which happens after its transport slot was rebuilt.
     */
    private boolean comeBackWaveControlDev() {

        AbsControlDevice controlDevice = mControlDevice;

        if (null == controlDevice) {
            return true;
        }

        List<AbsControlDevice> controlDeviceList = getRealDeviceList();

        if (CollectionUtil.isNullOrEmpty(controlDeviceList)) {
            return false;
        }

        for (AbsControlDevice control : controlDeviceList) {

            // 找到相同类型control, 并且不是之前的那个control
            if (controlDevice.getClass().equals(control.getClass())
                    && controlDevice != control) {
                return true;
            }
        }

        return false;
    }

    /**
     * A control device is dead when no slot holds an object of its class, for example after its
     * transport slot was destroyed; a null argument is reported as not dead.
     */
    private boolean isDeadControlDevice(AbsControlDevice control) {

        if (null == control) {

            uSDKLogger.i("try to check is dead to a null abs device");
            return false;
        }

        boolean isDeadDevice = true;

        for (AbsControlDevice controlDevice : getRealDeviceList()) {

            if (null == controlDevice) {

                continue;
            }

            // 只要有相同类型device,说明不是dead 设备
            if (controlDevice.getClass().equals(control.getClass())) {

                isDeadDevice = false;
            }
        }

        if (isDeadDevice) {
            uSDKLogger.i("device<%s> is dead device type %s", getDeviceId(), control.getClass());
        }

        return isDeadDevice;
    }

    /**
     * 按择优结果连接或断开各个真实控制设备
     */
    private void refreshConnection() {

        // With no slots there is nothing to connect or release, so the selector is not consulted.
        List<AbsControlDevice> listctrlDevs = getRealDeviceList();

        if (CollectionUtil.isNullOrEmpty(listctrlDevs)) {
            return;
        }

        // The selector filters with the care flag; a null result is treated as keeping none, so
        // every locked slot is released.
        List<AbsControlDevice> validCtrlDevs =
                getBestConnect().filterDevicesFlagged(this, mIsCare.get(), listctrlDevs);
        if (null == validCtrlDevs) {
            validCtrlDevs = new ArrayList<>();
        }

        final uSDKDevice device = this;
        DelegateCallback connectCallback = new DelegateCallback(ec -> {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("refreshConnection<%s> self connect control device fail !! error id "
                        + ec.getErrorId(), device.getDeviceId());
            } else {
                uSDKLogger.d("refreshConnection<%s> self connect control device success", device.getDeviceId());
            }
        });

        DelegateCallback disconnectCallback = new DelegateCallback(ec -> {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("refreshConnection<%s> self disconnect control device fail !! error id "
                        + ec.getErrorId(), device.getDeviceId());
            } else {
                uSDKLogger.d("refreshConnection<%s> self disconnect control device success", device.getDeviceId());
            }
        });

        // Each slot is either kept or released: kept slots that are not locked get sendPowerState,
        // the same call connectControlDevice uses to connect, and dropped slots that are locked
        // get doConnect, the same call disConnectControlDevice uses to release.
        for (AbsControlDevice ctrlDev : listctrlDevs) {
            if (validCtrlDevs.contains(ctrlDev)) {
                if (!ctrlDev.isLocked()) {
                    // The flag is true for a main device connecting over the local slot, or when
                    // the app asked for properties through connectNeedProperties.
                    ctrlDev.sendPowerState((isMainDevice() && ctrlDev instanceof LocalDevice)
                            || mNeedProperty.get(), connectCallback);
                }
                continue;
            }
            if (ctrlDev.isLocked()) {
                ctrlDev.doConnect(disconnectCallback);
            }
        }
    }

    /**
     * Maps the elected device's class to a net type and stores it when it differs; with no elected
     * device the previous type is kept.
     */
    private void refreshNetType() {

        AbsControlDevice controlDevice = mControlDevice;
        uSDKDeviceNetTypeConst preNetType = getNetType();
        uSDKDeviceNetTypeConst goalNetType = uSDKDeviceNetTypeConst.NET_REMOTE;

        if (null == controlDevice) {
            // getNetType substitutes NET_REMOTE for null, so preNetType is never null here and
            // this branch keeps the current type.
            if (null == preNetType) {
                goalNetType = uSDKDeviceNetTypeConst.NET_REMOTE;
            } else {
                goalNetType = preNetType;
            }
            uSDKLogger.w("", "", "refresh device<%s> net type but control device list is null",
                    new Object[]{getDeviceId()});
        } else {
            if (controlDevice instanceof LocalDevice) {
                goalNetType = uSDKDeviceNetTypeConst.NET_LOCAL;
            } else if (controlDevice instanceof CloudDevice) {
                goalNetType = uSDKDeviceNetTypeConst.NET_REMOTE;
            } else if (controlDevice instanceof NoumenonDevice) {
                goalNetType = uSDKDeviceNetTypeConst.NET_NOUMENON;
            } else if (controlDevice instanceof LocalBleDevice) {
                goalNetType = uSDKDeviceNetTypeConst.NET_BLE;
            }
        }

        if (preNetType != goalNetType) {
            setNetTypeConst(goalNetType);
            uSDKLogger.d("", "", "device<%s> net type<%s> change to <%s>",
                    new Object[]{getDeviceId(), "" + preNetType, goalNetType.toString()});
        }
    }

    /**
     * Fixed order cloud, local, noumenon, BLE: keepConnectionAll relies on cloud coming first, and
     * isPureCloudDevice and isOnlyNetTypeContain rely on the list holding only non-null slots.
     */
    private List<AbsControlDevice> getRealDeviceList() {
        List<AbsControlDevice> list = new ArrayList<>();
        // 按照cloud,local,noumenon,ble的顺序添加
        if (mCloudDevice != null) {
            list.add(mCloudDevice);
        }
        if (mLocalDevice != null) {
            list.add(mLocalDevice);
        }
        if (mNoumenonDevice != null) {
            list.add(mNoumenonDevice);
        }
        if (mLocalBLEDevice != null) {
            list.add(mLocalBLEDevice);
        }
        return list;
    }

    /**
     * 获取所有设备属性信息
     *
     * @return 属性名到设备属性的映射
     * @see uSDKDeviceAttribute
     */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        // Copies the cache first so the conversion works on a snapshot while listeners keep
        // updating mAttrMap.
        HashMap<String, DeviceAttribute2> map = new HashMap<>(mAttrMap);
        return CollectionUtil.convertMap(map, usdkattr -> new uSDKDeviceAttribute(usdkattr));
    }

    /**
     * 获取当前设备实例的告警信息列表
     *
     * @return 设备告警信息列表, 无控制设备时返回null
     * @see uSDKDeviceAlarm
     */
    public ArrayList<uSDKDeviceAlarm> getAlarmList() {
        // Alarms come from the elected device, not a cache; the list is copied before conversion.
        if (null == mControlDevice) {
            return null;
        }

        ArrayList<DeviceAlarm> list = new ArrayList<>(mControlDevice.getDeviceInfos());
        return CollectionUtil.convert(list, (Converter<DeviceAlarm, uSDKDeviceAlarm>) uSDKDeviceAlarm::new);
    }

    /**
     * 获取设备的网络连接类型
     *
     * @return 设备的网络连接类型
     */
    public uSDKDeviceNetTypeConst getNetType() {
        // A device that was never elected reports NET_REMOTE rather than null.
        return null == mNetTypeConst ? uSDKDeviceNetTypeConst.NET_REMOTE : mNetTypeConst;
    }

    /**
     * Checks slot presence only; a present slot may be offline.
     */
    public boolean isNetTypeContain(uSDKDeviceNetTypeConst netTypeConst) {

        if (null == netTypeConst) {

            uSDKLogger.i("call isNetTypeContain with null param");
            return false;
        }

        AbsControlDevice controlDevice = null;

        switch (netTypeConst) {
            case NET_LOCAL:
                controlDevice = mLocalDevice;
                break;
            case NET_REMOTE:
                controlDevice = mCloudDevice;
                break;
            case NET_NOUMENON:
                controlDevice = mNoumenonDevice;
                break;

            case NET_BLE:
                controlDevice = mLocalBLEDevice;
                break;

            default:
                uSDKLogger.w("isNetTypeContain netType <%s> Illegal", netTypeConst);
                break;
        }
        return null != controlDevice;
    }

    /**
     * Example: only the BLE slot present gives true for NET_BLE; BLE plus cloud gives false.
     */
    private boolean isOnlyNetTypeContain(uSDKDeviceNetTypeConst netTypeConst) {

        return getRealDeviceList().size() == 1 && isNetTypeContain(netTypeConst);
    }

    protected void setNetTypeConst(uSDKDeviceNetTypeConst netTypeConst) {
        mNetTypeConst = netTypeConst;
    }

    /**
     * 获取设备的ip地址
     *
     * @return 返回设备的ip地址
     */
    public String getIp() {

        // IP and port come from the elected device, so they change when election switches
        // transports.
        if (null == mControlDevice) {
            uSDKLogger.w("getIp with null mControlDevice");
            return null;
        }
        return mControlDevice.getIp();
    }

    /**
     * 获取设备的端口号
     *
     * @return 返回设备的端口号
     */
    protected int getPort() {

        if (null == mControlDevice) {
            uSDKLogger.w("getPort with null mControlDevice");
            return 0;
        }
        return mControlDevice.getPort();
    }

    /**
     * 获取设备的软件类型
     *
     */
    @Override
    public String getSoftwareType() {
        // Returns an empty string, not null, with no elected device; the auth methods compare it
        // with mqttUGWAuth.
        AbsControlDevice controlDevice = mControlDevice;
        if (controlDevice != null) {
            return controlDevice.getSoftwareType();
        }
        return "";
    }


    /**
     * 获取当前SDKDeviceListener实例.
     *
     * @return 当前SDKDeviceListener实例
     */
    public IuSDKDeviceListener getDeviceListener() {
        return deviceListener;
    }

    /**
     * 设置设备监听
     *
     * @param deviceListener 实现了SDKDeviceListener接口的实例
     */
    @Deprecated
    public void setDeviceListener(IuSDKDeviceListener deviceListener) {

        uSDKLogger.d("<%s> setDeviceListener <%s>", getDeviceId(), deviceListener);
        this.deviceListener = deviceListener;
    }

    /**
     * 设置设备监听
     *
     * @param deviceListener 实现了DeviceListener接口的实例
     */
    @ExportedApi
    public void setDeviceListener(DeviceListener deviceListener) {

        uSDKLogger.d("<%s> setDeviceListener <%s>", getDeviceId(), deviceListener);
        // Same field as the deprecated overload, but only this listener type receives BLE data and
        // board FOTA status.
        this.deviceListener = deviceListener;
    }

    /**
     * Attaches the grab listener to every non-elected slot and the main listener to the elected
     * one, so each slot reports to the right handler after every change of slot or election.
     */
    private void setControlDeviceListener() {

        if (mControlDevice == null) {
            uSDKLogger.e("<%s>no mControlDevice to set listener", getDeviceId());
            return;
        }
        for (AbsControlDevice device : getRealDeviceList()) {
            if (device == null || device == mControlDevice) {
                continue;
            }
            device.setStatusListener(mGrabControlListener);
        }

        // 当前控制设备使用主监听
        mControlDevice.setStatusListener(mControlDeviceListener);
    }

    /**
     * Resets both the stored reason and, through setSpecialCloudOfflineCase, the cloud poll
     * interval to 0.
     */
    private void clearOfflineReason() {
        setOffLineReason(0);
        setSpecialCloudOfflineCase(0);
    }

    protected int getOffLineReason() {
        return mOffLineReason;
    }

    /**
     * The cloud poll interval is updated first, so isSpecialCloudOfflineCase already reflects the
     * new reason when mOffLineReason changes.
     */
    protected void setOffLineReason(int reason) {
        setSpecialCloudOfflineCase(reason);
        mOffLineReason = reason;
    }

    /**
     * Mirrors the reason into the cloud slot's poll interval: reason 2 becomes 65538 and any other
     * value is copied; with no cloud slot nothing happens. Example: setOffLineReason(2) makes
     * isSpecialCloudOfflineCase true.
     */
    private void setSpecialCloudOfflineCase(int reason) {

        final CloudDevice cloudDevice = mCloudDevice;
        if (null == cloudDevice) {
            return;
        }

        if (reason == 2) {
            cloudDevice.setPollInterval(65538);
        } else {
            cloudDevice.setPollInterval(reason);
        }

    }

    /**
     * 获取主设备
     *
     * @return 主设备 {@link uSDKDevice}, 不存在时返回null
     */
    public uSDKDevice getParentDevice() {

        // Looked up by id on each call, so it returns null for a main device (null id) and for a
        // parent not yet known to the manager.
        return uSDKDeviceManager.getSingleInstance().getDevice(mMainDeviceId);
    }

    /**
     * <p>获取复杂设备的从设备列表</p>
     *
     * @return 从设备列表 {@link uSDKDevice};
     * <p>如果该设备类型不支持从设备，或者调用该设备为从设备，则返回null.</p>
     */
    public ArrayList<uSDKDevice> getSubDeviceList() {

        // Only a complex main device returns a list; a sub device or a plain device gets null, not
        // an empty list.
        if (!isComplexDevice()) {
            return null;
        }

        if (null != mMainDeviceId) {// 调用该设备方为从设备
            return null;
        }

        if (null == mSubDeviceMap) {
            uSDKLogger.i("getSubDeviceList return null");

            return null;
        }

        return new ArrayList<>(mSubDeviceMap.values());
    }

    /**
     * <p>根据从设备号获取从设备</p>
     *
     * @param key 从设备号
     * @return 从设备 {@link uSDKDevice};
     * <p>如果该设备不是主设备，则返回null.</p>
     */
    @Deprecated
    public uSDKDevice getSubDeviceById(int key) {

        if (!DeviceIdUtils.isSpecialDevice(getUplusId())) {// 非主设备
            uSDKLogger.i("call getSubDeviceByKey with a device not main");
            return null;
        }

        if (null == mSubDeviceMap) {
            return null;
        }

        if (mSubDeviceMap.size() == 0) {
            return null;
        }

        // Sub devices are stored under their full device id, so the int key is matched against
        // each sub device's number.
        for (uSDKDevice subDevice : mSubDeviceMap.values()) {
            if (subDevice.getSubDeviceId() == key) {
                return subDevice;
            }
        }
        return null;
    }

    /**
     * if it is main, return 0
     *
     */
    @Deprecated
    public int getSubDeviceId() {
        // Main devices report 0; sub devices parse the number from their own device id.
        if (mMainDeviceId == null) {
            return 0;
        }
        return DeviceIdUtils.parseSubNo(getDeviceId());
    }

    /**
     * A main device has a special uplus id and no parent id; its local connection always requests
     * properties in refreshConnection.
     */
    boolean isMainDevice() {
        return DeviceIdUtils.isSpecialDevice(getUplusId())
                && mMainDeviceId == null;
    }

    /**
     * 判断是否为复杂设备
     */
    @Deprecated
    public boolean isComplexDevice() {

        return DeviceIdUtils.isSpecialDevice(getUplusId());
    }

    /**
     * 执行设备操作命令.
     *
     * @param cmdName 命令名
     * @param args    属性参数列表
     * @param callback      {@link com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback} 返回确切的获取结果.
     */
    public void execOperation(String cmdName, List<uSDKArgument> args, final IuSDKCallback callback) {
        // Default timeout of 15, passed on unchanged to the control device.
        int timeout = 15;

        execOperation(cmdName, args, timeout, callback);
    }

    /**
     * 执行设备操作命令.
     *
     * @param callback {@link IuSDKCallback}
     */
    public void execOperation(String cmdName,
                              List<uSDKArgument> args,
                              int timeout,
                              final IuSDKCallback callback) {

        execOperation(cmdName, args, timeout, Trace.createDITrace(), callback);
    }

    /**
     * 执行设备操作命令.
     *
     * @param cmdName  命令名
     * @param args     属性参数列表
     * @param timeout  超时时间
     * @param callback {@link com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback#onCallback(uSDKErrorConst ec)} 返回确切的获取结果.
     */
    public void execOperation(String cmdName,
                              List<uSDKArgument> args,
                              int timeout,
                              Trace trace,
                              final IuSDKCallback callback) {
        // Every rejection is posted through MainThreadExecutor, so the callback never runs inside
        // the caller's stack.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return;
        }

        // The elected device is captured once so the later result handling reports to the same
        // device even if election switches meanwhile.
        final AbsControlDevice controlDevice = mControlDevice;

        if (controlDevice == null
                || controlDevice.getUplusId() == null
                || controlDevice.getUplusId().equals("")) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return;
        }

        // Identity conversion: each uSDKArgument is assignable to DeviceArgument, so the list
        // elements pass through unchanged.
        Converter<uSDKArgument, DeviceArgument> arg2DeviceArgumentConverter = argument -> argument;

        controlDevice.sendProperties(
                cmdName,
                CollectionUtil.convert(args, arg2DeviceArgumentConverter),
                timeout,
                trace,
                null,
                new ICallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((Void) result);
                    }

                    public void handleSuccess(Void response) {
                        if (callback != null) {
                            callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                        }
                        // The outcome is fed back into election: cloud success or timeout and BLE
                        // failure can move control to another slot.
                        handleOpCallback(controlDevice, ErrorConst.RET_USDK_OK.toError());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        if (callback != null) {
                            callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                        }
                        handleOpCallback(controlDevice, error);
                    }
                });

    }

    /**
     * 读取智能设备属性.
     *
     * @param key      属性名称
     * @param callback {@link IuSDKReadAttributeCallback#onAttributeRead(uSDKErrorConst, String)}
     */
    public void readAttribute(String key, IuSDKReadAttributeCallback callback) {
        // Default timeout of 15, forwarded to the traced overload.
        int timeout = 15;

        readAttribute(key, timeout, callback);
    }

    /**
     * 读取智能设备属性.
     *
     * @param key      属性名称
     * @param timeout  超时时间
     * @param callback {@link IuSDKReadAttributeCallback#onAttributeRead(uSDKErrorConst, String)}
     */
    public void readAttribute(String key,
                              int timeout,
                              IuSDKReadAttributeCallback callback) {

        readAttribute(key, timeout, Trace.createDITrace(), callback);
    }

    /**
     * 读取智能设备属性.
     *
     * @param key      属性名称
     * @param timeout  超时时间
     * @param callback {@link IuSDKReadAttributeCallback#onAttributeRead(uSDKErrorConst, String)}
     */
    public void readAttribute(String key,
                              int timeout,
                              Trace trace,
                              IuSDKReadAttributeCallback callback) {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.ERR_USDK_UNSTARTED, null);
                }
            });
            return;
        }

        final AbsControlDevice controlDevice = mControlDevice;

        if (controlDevice == null
                || controlDevice.getUplusId() == null
                || controlDevice.getUplusId().equals("")) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onAttributeRead(uSDKErrorConst.ERR_USDK_NOT_SUPPORT, null);
                }
            });
            return;
        }

        // The single-key read goes through queryAuthDeviceState; the returned string is the
        // attribute value, and the error path always passes a null value.
        controlDevice.queryAuthDeviceState(key, timeout, trace, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((String) result);
            }

            public void handleSuccess(String response) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.RET_USDK_OK, response);
                }
                handleOpCallback(controlDevice, ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())), null);
                }
                handleOpCallback(controlDevice, error);
            }
        });
    }

    /**
     * 写智能设备属性.
     *
     * @param key      属性名称
     * @param value    属性值
     * @param callback {@link IuSDKCallback}
     */
    public void writeAttribute(String key, String value, IuSDKCallback callback) {
        // Default timeout of 15, forwarded to the traced overload.
        int timeout = 15;

        writeAttribute(key, value, timeout, callback);
    }

    /**
     * 写智能设备属性.
     *
     * @param key      属性名称
     * @param value    属性值
     * @param timeout  超时时间
     * @param callback {@link IuSDKCallback}
     */
    public void writeAttribute(String key, String value, int timeout, IuSDKCallback callback) {

        writeAttribute(key, value, timeout, Trace.createDITrace(), callback);
    }

    /**
     * 写智能设备属性.
     *
     * @param key      属性名称
     * @param value    属性值
     * @param timeout  超时时间
     * @param callback {@link IuSDKCallback}
     */
    public void writeAttribute(String key,
                               String value,
                               int timeout,
                               Trace trace,
                               IuSDKCallback callback) {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return;
        }

        final AbsControlDevice controlDevice = mControlDevice;

        if (controlDevice == null
                || controlDevice.getUplusId() == null
                || controlDevice.getUplusId().equals("")) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return;
        }

        // The write goes through authDeviceToken with key, value and timeout; both outcomes also
        // feed handleOpCallback.
        controlDevice.authDeviceToken(key, value, timeout, trace, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void response) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                }
                handleOpCallback(controlDevice, ErrorConst.RET_USDK_OK.toError());

            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                }
                handleOpCallback(controlDevice, error);
            }
        });
    }

    /**
     * Only flips the flag; callers run refreshConnection or election afterwards to apply it.
     */
    private void setCare(boolean flag) {
        mIsCare.set(flag);
    }

    /**
     * 该设备实例连接到智能设备.
     *
     * @param callback
     */
    public void connect(IuSDKCallback callback) {
        // Properties are not requested; care is set before connecting so the selector and status
        // mapping already treat the device as cared for.
        mNeedProperty.set(false);
        setCare(true);
        ErrorCallback entityCallback = ec -> {
            if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        };

        // refreshConnection runs only when a connect was issued or the busy case was reported,
        // bringing other kept slots in line.
        if (connectControlDevice(entityCallback)) {
            refreshConnection();
        }
    }

    /**
     * 建立设备连接,并要求获取属性
     *
     * @param callback
     */
    public void connectNeedProperties(IuSDKCallback callback) {

        // Same as connect but asks for properties, which also makes getHighestStatus return READY.
        mNeedProperty.set(true);
        setCare(true);
        ErrorCallback entityCallback = ec -> {
            if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        };
        if (connectControlDevice(entityCallback)) {
            refreshConnection();
        }
    }

    /**
     * 该设备实例断开与智能设备的连接
     *
     * @param callback {@link IuSDKCallback}
     */
    public void disconnect(IuSDKCallback callback) {
        // Care is cleared first, so the status mapping already reports UNCONNECT for any event
        // that arrives before the callback.
        uSDKLogger.i("disconnect device<%s>", getDeviceId());
        mNeedProperty.set(false);
        setCare(false);

        // Wraps the callback in DelegateCallback only when the trace checker asks for it; the
        // result handling is the same either way.
        boolean needDelegate = TraceCallbackChecker.needDelegate(callback);
        ErrorCallback entityCallback = ec -> {

            // After a successful release, re-election runs and UNCONNECT is reported, which
            // careIntoStatus keeps as UNCONNECT now that care is off.
            if (ec == ErrorConst.RET_USDK_OK) {
                electControlDevice();
                notifyStatusChange(DeviceStatus.STATUS_UNCONNECT, 0);
            }
            if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        };

        // Local and BLE slots that vanished from search are dropped right away, because an uncared
        // device is always eligible for removal in checkDelLocal.
        if (disConnectControlDevice(needDelegate ? new DelegateCallback(entityCallback) : entityCallback)) {
            checkDelLocal();
            refreshConnection();
        }
    }

    /**
     * 获取智能设备的类型
     *
     * @return 结果为智能设备的类型，详细信息可以查阅{@link uSDKDeviceTypeConst}
     * @see uSDKDeviceTypeConst
     */
    public uSDKDeviceTypeConst getType() {
        // Category of the elected device; null with none elected.
        if (null == mControlDevice) {
            return null;
        }
        return uSDKDeviceTypeConst.getInstance(mControlDevice.getDeviceCategory().name());
    }

    /**
     * 获取智能设备当前的连接状态
     *
     * @return 结果为智能设备连接状态的返回码，详细信息可以查阅{@link uSDKDeviceStatusConst}
     * @see uSDKDeviceStatusConst
     */
    public uSDKDeviceStatusConst getStatus() {
        // Returns the stored reported status, not the elected device's live status; null while
        // nothing has been elected.
        if (null == mControlDevice) {
            return null;
        }
        return uSDKDeviceStatusConst.getInstance(mDeviceStatus.name());
    }

    /**
     * Debug summary such as " CLOUD-x LOCAL-y master is:z", one entry per slot in
     * getRealDeviceList order.
     */
    private String deviceStateLog() {
        StringBuffer buffer = new StringBuffer();
        for (AbsControlDevice controlDevice : getRealDeviceList()) {
            if (controlDevice instanceof CloudDevice) {
                buffer.append(" CLOUD-" + controlDevice.getStatus().getValue());
                continue;
            }
            if (controlDevice instanceof LocalBleDevice) {
                buffer.append(" BLE-" + controlDevice.getStatus().getValue());
                continue;
            }
            if (controlDevice instanceof LocalDevice) {
                buffer.append(" LOCAL-" + controlDevice.getStatus().getValue());
                continue;
            }
            if (controlDevice instanceof NoumenonDevice) {
                buffer.append(" NOUME-" + controlDevice.getStatus().getValue());
            }
        }
        return buffer.append(" master is:" + getNetType().getValue()).toString();
    }

    /**
     * 连接设备
     *
     * @param callback
     */
    private boolean connectControlDevice(ErrorCallback callback) {

        // Returns true when a connect was issued or the busy case was reported, so the caller
        // knows to refresh other slots; false for every rejected case, which gets an error posted
        // to the callback.
        if (!uSDKManager.getSingleInstance().isStarted()) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return false;
        }

        AbsControlDevice controlDevice = mControlDevice;

        if (null == controlDevice) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                uSDKLogger.i("connect device<%s> error: ControlDevice is null", getDeviceId());

                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;

        } else if (controlDevice.getUplusId() == null
                || controlDevice.getUplusId().equals("")) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                uSDKLogger.i("connect device<%s> error: ControlDevice uplusId is null", getDeviceId());

                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        // A busy device is not connected: the callback gets OK, and the status is reported as
        // OFFLINE with the busy error.
        if (controlDevice.isBusy()) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onCallback(ErrorConst.RET_USDK_OK);
                }
                notifyStatusChange(
                        DeviceStatus.STATUS_OFFLINE,
                        uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId());
            });
            return true;
        }

        // Fails when no slot holds a control device; getRealDeviceList contains no nulls, so this
        // is true only when the list is empty.
        boolean deadDevice = true;
        for (AbsControlDevice controlDevice2 : getRealDeviceList()) {

            if (null != controlDevice2) {

                deadDevice = false;
                break;
            }
        }

        if (deadDevice) {

            uSDKLogger.i("try connect a dead device<%s> so return", getDeviceId());

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return false;
        }

        uSDKLogger.i("connect device<%s> with needProperty = <%s>", getDeviceId(), mNeedProperty.get());
        // Once the connect completes, the elected device's status is reported before the caller's
        // callback.
        controlDevice.sendPowerState(mNeedProperty.get(), ec -> {
            notifyStatusChange(controlDevice.getStatus(), 0);
            if (null != callback) {
                callback.onCallback(ec);
            }
        });

        return true;
    }

    /**
     * 断开设备连接
     *
     * @param callback
     */
    private boolean disConnectControlDevice(ErrorCallback callback) {

        // Returns true when a release was issued or reported as done, so disconnect then cleans up
        // slots; false for the errors posted to the callback.
        if (!uSDKManager.getSingleInstance().isStarted()) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return false;
        }

        AbsControlDevice disPatchDevice = mControlDevice;

        // A main complex device controlled over the local slot is released through its cloud slot
        // instead; with no cloud slot there is nothing to release, so it reports success at once.
        if (DeviceIdUtils.isSpecialDevice(getUplusId())
                && TextUtils.isEmpty(mMainDeviceId)) {

            if (disPatchDevice instanceof LocalDevice) {

                if (null == mCloudDevice) {
                    CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
                    return true;
                }
                disPatchDevice = mCloudDevice;
            }
        }

        if (null == disPatchDevice) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                uSDKLogger.i("disconnect device<%s> error:ControlDevice is null", getDeviceId());

                if (null != callback) {
                    callback.onCallback(ErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });

            return false;
        } else if (disPatchDevice.getUplusId() == null
                || disPatchDevice.getUplusId().equals("")) {

            uSDKLogger.w("disconnect device<%s> warning: ControlDevice uplusId is null", getDeviceId());
        }

        // A device whose slot no longer exists has nothing to release, so success is reported
        // without calling it.
        boolean deadDevice = isDeadControlDevice(disPatchDevice);
        if (deadDevice) {

            CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
            return true;
        }

        uSDKLogger.i("disconnect device<%s>", getDeviceId());
        // doConnect is the call this class uses to release a control device; the caller's callback
        // gets its result.
        disPatchDevice.doConnect(callback);
        return true;
    }


    /**
     * 获取设备的中间类型
     *
     * @return 设备的中间类型
     * @see #getSpecialId()
     */
    public int getMiddleType() {

        // Parses the middle type out of the elected device's uplus id; 0 with none elected.
        if (null == mControlDevice) {
            return 0;
        }

        return UplusIdParser.parse(mControlDevice.getUplusId()).getMiddleType();
    }

    /**
     * 获取设备的特征ID
     *
     * @return 设备的特征ID
     */
    public String getSpecialId() {

        if (null == mControlDevice) {
            return null;
        }

        return mControlDevice.getProductCode();
    }

    /**
     * 获取设备的SmartLink软件版本
     *
     * @return 设备的SmartLink软件版本
     */
    @Deprecated
    public String getSmartLinkSoftwareVersion() {
        // Read from the entity factory rather than a control device, so it works without an
        // elected device and returns an empty string when the entity is unknown.
        DeviceEntity deviceInfo = DeviceEntityFactory.getInstance().findEntity(this.getDeviceId());
        if (deviceInfo != null) {
            return deviceInfo.getSoftwareVersion();
        }
        return "";
    }

    /**
     * 获取设备的smartlink版本
     *
     * @return smartlink版本
     */
    @Deprecated
    public String getSmartLinkDevfileVersion() {

        return "";
    }


    /**
     * 获取设备的SmartLink硬件版本
     *
     * @return 设备的SmartLink硬件版本
     */
    @Deprecated
    public String getSmartLinkHardwareVersion() {
        DeviceEntity deviceInfo = DeviceEntityFactory
                .getInstance().findEntity(this.getDeviceId());
        if (deviceInfo != null) {
            return deviceInfo.getHardwareVersion();
        }
        return "";
    }

    /**
     * 获取设备的E协议版本
     *
     * @return 空字符串
     */
    @Deprecated
    public String getEProtocolVer() {

        return "";
    }


    /**
     * 设置设备的网关和端口，用于本地控制设备
     *
     * @param gateway  网关
     * @param port     端口号
     * @param callback {@link IuSDKCallback#onCallback(uSDKErrorConst)}
     */
    public void setDeviceGatewayAndPort(String gateway, int port, IuSDKCallback callback) {

        // Uses the current SDK token from SdkConfig.
        setDeviceGatewayAndPort(gateway, port, SdkConfig.getInstance().getToken(), callback);
    }

    private void setDeviceGatewayAndPort(String gateway, int port, String token, IuSDKCallback callback) {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
                }
            });
            return;
        }

        // Needs the local slot; this one rejection calls the callback directly, not through
        // MainThreadExecutor.
        if (mLocalDevice == null) {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            }
            return;
        } else if (mLocalDevice.getUplusId() == null
                || mLocalDevice.getUplusId().equals("")) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onCallback(uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
                }
            });
            return;
        }

        // The local device sends the gateway, port and token; only the result code comes back.
        mLocalDevice.getLocalBindInfo(gateway, port, token, ec -> {
            if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConst(ec));
            }
        });
    }

    /**
     * 获取设备入网或绑定的信息
     *
     * @param deviceId 需要获取入网设备信息
     * @param callback 结果回调 {@link IuSDKGetDeviceBindInfoCallback#onDeviceBindInfoGet(uSDKErrorConst, String)}.
     * @see IuSDKGetDeviceBindInfoCallback
     * @deprecated
     */
    @ExportedApi
    @Deprecated
    public void getDeviceBindInfo(String deviceId,
                                  final IuSDKGetDeviceBindInfoCallback callback) {

        getDeviceBindInfo(deviceId, null, callback);
    }

    /**
     * 获取设备入网或绑定的信息
     *
     * @param deviceId 需要获取入网设备信息
     * @param callback 结果回调 {@link IuSDKGetDeviceBindInfoCallback#onDeviceBindInfoGet(uSDKErrorConst, String)}.
     * @see IuSDKGetDeviceBindInfoCallback
     * @deprecated
     */
    @ExportedApi
    @Deprecated
    public void getDeviceBindInfo(String deviceId,
                                  TraceNode traceToken,
                                  final IuSDKGetDeviceBindInfoCallback callback) {

        getDeviceBindInfo(deviceId, true, traceToken, callback);
    }

    /**
     * 获取设备入网或绑定的信息
     *
     * @param deviceId 需要获取入网设备信息
     * @param callback 结果回调 {@link IuSDKGetDeviceBindInfoCallback#onDeviceBindInfoGet(uSDKErrorConst, String)}.
     * @see IuSDKGetDeviceBindInfoCallback
     * @deprecated
     */
    @Deprecated
    private void getDeviceBindInfo(final String deviceId,
                                   final boolean enableTrace,
                                   final TraceNode traceToken,
                                   final IuSDKGetDeviceBindInfoCallback callback) {

        // Five-second single attempt: a trace node is opened when tracing is enabled,
        // tryGetDeviceBindInfoOnce runs in doInBackground, and onPostExecute closes the trace and
        // maps the result for the callback.
        uSDKLogger.d("start getDeviceBindInfo.");
        final int getDeviceBindInfoMaxWaitTime = 5; // 5 秒
        final TraceNode traceNode = enableTrace ?
                TraceRecorder.getInstance().createBindInfoNode(getDeviceId(), getSecurityVersion(), deviceId,
                        getDeviceBindInfoMaxWaitTime, traceToken) :
                null;

        BackgroundTask<Void, Void, CallbackResult<String>> task = new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                return tryGetDeviceBindInfoOnce(deviceId,
                        enableTrace,
                        traceNode,
                        System.currentTimeMillis() + getDeviceBindInfoMaxWaitTime * 1000L);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {

                // A null result is replaced with ERR_INTERNAL so the trace and callback below
                // always have an error code to read.
                if (null == result) {
                    uSDKLogger.e("getDeviceBindInfo error!! info is null.");

                    result = new CallbackResult<>();
                    uSDKError err = ErrorConst.ERR_INTERNAL.toError();
                    err.setFailureReason("getDeviceBindInfo error!! info is null.");
                    result.setError(err);
                }

                if (enableTrace) {
                    TraceRecorder.getInstance().finishBindInfoNode(result.getError().getCode(),
                            getDeviceId(), getSecurityVersion(), result.getData(), traceNode);
                }

                if (null != callback) {
                    uSDKErrorConst errCode = uSDKErrorConst.getErrorConst(
                            ErrorConst.getErrorConstById(result.getError().getCode()));

                    callback.onDeviceBindInfoGet(errCode, result.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfo is null,so give up this callback.");
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * One bounded attempt: the result starts as ERR_USDK_TIMEOUT and keeps it unless a bind-info
     * callback fires in time; no request is made when endTime has already passed.
     */
    private CallbackResult<String> tryGetDeviceBindInfoOnce(final String deviceId,
                                                            final boolean enableTrace,
                                                            final TraceNode traceToken,
                                                            final long endTime) {

        uSDKLogger.i("tryGetDeviceBindInfo start");
        final CallbackResult<String> result = new CallbackResult<>();

        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setError(ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return result;
        }

        result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        long remianTime = endTime - System.currentTimeMillis();

        if (remianTime <= 0) {
            return result;
        }

        uSDKLogger.i("tryGetDeviceBindInfo remainTime <%d>", remianTime);

        final LinearActuator<CallbackResult<String>> actuator = new LinearActuator<>();
        // The wait is capped at 5200 ms once at least 5000 ms remain, otherwise the remaining time
        // is used. Example: 8000 ms left waits 5200 ms; 3000 ms left waits 3000 ms.
        return actuator.runWithTimeout(() -> {

            BindInfoCallback bindInfoCallback = (ec, s) -> {
                result.setError(ec.toError());
                result.setData(s);
                actuator.setResult(result);
            };

            // A noumenon device has no local slot, so a temporary LocalDevice is built from the
            // Wi-Fi search entry's IP, MAC and device key just for this request; without a search
            // entry the attempt fails with ERR_INTERNAL.
            if (getNetType() == uSDKDeviceNetTypeConst.NET_NOUMENON) {
                DeviceEntity searchInfo = DeviceSearcher.getInstance().findWifiDevice(uSDKDevice.this.getDeviceId());
                uSDKLogger.d("NOUMENON device <%s> getDeviceBindInfo search info %s", uSDKDevice.this.getDeviceId(), searchInfo);
                if (null != searchInfo) {

                    LocalDevice controlDevice = new LocalDevice(uSDKDevice.this.getDeviceId(), uSDKDevice.this.getUplusId(), uSDKDevice.this.getMainDevId());

                    controlDevice.setIp(searchInfo.getIp());
                    controlDevice.addSubDevice(searchInfo.getMac());
                    controlDevice.setDeviceKey(searchInfo.getDeviceKey());

                    controlDevice.getDeviceBindInfo(deviceId, enableTrace, traceToken, (ec, s) -> {
                        result.setError(ec.toError());
                        result.setData(s);
                        if (controlDevice != null) {
                            controlDevice.refreshProperties();
                        }
                        actuator.setResult(result);
                    });
                } else {
                    uSDKError err = ErrorConst.ERR_INTERNAL.toError();
                    err.setFailureReason("deviceInfo = null");
                    result.setError(err);
                    actuator.setResult(result);
                }
            } else if (null != mLocalDevice) {//priority use local device
                // Path order: the temporary noumenon device, then the local slot, then the raw
                // request using the stored IP and port when nothing is elected, and finally
                // whatever device is elected.
                mLocalDevice.getDeviceBindInfo(deviceId, enableTrace, traceToken, bindInfoCallback);
            } else if (null == mControlDevice) {
                LocalControlService.getInstance().sendDeviceRequest(mBindInfoDeviceId, mBindInfoIp, mBindInfoPort,
                        deviceId, "", null, enableTrace, traceToken, bindInfoCallback);
            } else {
                mControlDevice.getDeviceBindInfo(deviceId, enableTrace, traceToken, bindInfoCallback);
            }
        }, result, remianTime >= 5000L ? 5200L : remianTime);
    }

    /**
     * 获取设备入网或绑定的信息
     *
     * @param timeoutInSecond 超时时间(单位s),范围[20s~120s]
     * @param callback        结果回调 {@link IuSDKGetDeviceBindInfoCallback}
     * @see IuSDKGetDeviceBindInfoCallback
     * @deprecated
     */
    @Deprecated
    public void getDeviceBindInfo(String deviceId,
                                  int timeoutInSecond,
                                  final IuSDKGetDeviceBindInfoCallback callback) {

        getDeviceBindInfo(deviceId, timeoutInSecond, null, callback);
    }

    /**
     * 获取设备入网或绑定的信息
     *
     * @param timeoutInSecond 超时时间(单位s),范围[20s~120s]
     * @param callback        结果回调 {@link IuSDKGetDeviceBindInfoCallback}
     * @see IuSDKGetDeviceBindInfoCallback
     * @deprecated
     */
    @Deprecated
    public void getDeviceBindInfo(String deviceId,
                                  int timeoutInSecond,
                                  final TraceNode traceToken,
                                  final IuSDKGetDeviceBindInfoCallback callback) {
        // Opens a trace node up front; the 20 to 120 second range check runs in doInBackground, so
        // an out-of-range value still completes through onPostExecute with ERR_USDK_INVALID_PARAM.
        final TraceNode trace =
                TraceRecorder.getInstance().createBindInfoNode(getDeviceId(), getSecurityVersion(), deviceId, timeoutInSecond, traceToken);

        BackgroundTask<Void, Void, CallbackResult<String>> task = new BackgroundTask<Void, Void, CallbackResult<String>>() {
            @Override
            protected CallbackResult<String> doInBackground(Void... params) {
                if (timeoutInSecond < 20 || timeoutInSecond > 120) {
                    CallbackResult<String> result = new CallbackResult<>();
                    uSDKError err = uSDKErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    err.setFailureReason("timeout = " + timeoutInSecond);
                    result.setError(err);
                    return result;
                }

                return retryGetDeviceBindInfo(deviceId, timeoutInSecond, trace);
            }

            @Override
            protected void onPostExecute(CallbackResult<String> result) {
                TraceRecorder.getInstance().finishBindInfoNode(result.getError().getCode(),
                        getDeviceId(), getSecurityVersion(), result.getData(), trace);

                if (null != callback) {
                    uSDKErrorConst errCode = uSDKErrorConst.getErrorConst(
                            ErrorConst.getErrorConstById(result.getError().getCode()));

                    callback.onDeviceBindInfoGet(errCode, result.getData());
                } else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * 在超时时间内重复获取设备绑定信息
     *
     * @param timeoutInSecond 超时时间(单位s)
     * @return 结果包含设备绑定信息数据，同时在返回值 {@link CallbackResult#getError()} 中说明调用结果.
     */
    public CallbackResult<String> retryGetDeviceBindInfo(String deviceId,
                                                         int timeoutInSecond,
                                                         TraceNode traceToken) {

        // Blocking retry loop for background threads: it calls tryGetDeviceBindInfoOnce until
        // success, until the deadline passes, or until a bind for this device is in progress,
        // sleeping at most 1000 ms between tries.
        CallbackResult<String> result = new CallbackResult<>();
        uSDKError lastError = ErrorConst.RET_USDK_OK.toError();

        if (!uSDKManager.getSingleInstance().isStarted()) {
            result.setError(uSDKErrorConst.ERR_MODULE_UNSTARTED.toError());
            return result;
        }

        if (TextUtils.isEmpty(deviceId)) {
            result.setError(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return result;
        }

        result.setError(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
        // timeoutInSecond * 1000 is int arithmetic; the 120 second upper bound in the caller keeps
        // it at 120000.
        long endTime = System.currentTimeMillis() + timeoutInSecond * 1000;

        TraceNode traceNode = TraceRecorder.getInstance().createRetryNode(getDeviceId(), getSecurityVersion(), traceToken);

        while (true) {

            // At the deadline a plain timeout is replaced by the error of the attempt before the
            // last one if that was not a timeout, or else by ERR_USDK_GET_BINDINFO_TIMEOUT.
            // Example: previous attempt failed with an internal error and the last timed out, so
            // the internal error is returned.
            if (endTime - System.currentTimeMillis() < 0) {
                if (result.getError().matches(ErrorConst.ERR_USDK_TIMEOUT)) {
                    if (!lastError.matches(ErrorConst.ERR_USDK_TIMEOUT)) {
                        result.setError(lastError);
                    } else {
                        result.setError(ErrorConst.ERR_USDK_GET_BINDINFO_TIMEOUT.toError());
                    }
                }
                break;
            }

            // An active bind for this device cancels the lookup rather than competing with it.
            if (DeviceBinder.getInstance().isBinding(getDeviceId())) {
                result.setError(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError());
                break;
            }

            // Holds the previous attempt's error (initially TIMEOUT) before the next attempt
            // overwrites result.
            lastError = result.getError();
            result = tryGetDeviceBindInfoOnce(deviceId, false, null, endTime);

            if (result.getError().matches(ErrorConst.RET_USDK_OK)) {
                break;
            }

            // Sleeps up to one second between attempts, less when the deadline is closer. Example:
            // 400 ms left sleeps 400 ms, and the next pass then exits at the deadline check.
            long restTime = endTime - System.currentTimeMillis();

            if (restTime > 0) {
                restTime = restTime < 1000L ? restTime : 1000L;
                SystemClock.sleep(restTime);
            }
        }

        uSDKLogger.d("CFG&BD", "BD-INF",
                "getDeviceBindInfo result <%s>, bindinfo<%s>",
                new Object[]{result.getError().getCode(), result.getData()});

        TraceRecorder.getInstance().finishRetryNode(result.getError().getCode(),
                getDeviceId(), getSecurityVersion(), traceNode);

        // The retry trace node is attached so the caller can link it into its own trace.
        result.putExtra("node", traceNode);

        return result;
    }


    /**
     * 获取智能设备网络质量
     *
     * @see IuSDKGetDeviceNetQualityCallback
     */
    public void getDeviceNetQuality(final IuSDKGetDeviceNetQualityCallback callback) {

        // A missing elected device and an empty uplus id are posted through MainThreadExecutor;
        // the success path calls the callback from sendCommand's callback without a null check.
        if (null == mControlDevice) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST, null, 0);
                }
            });
        } else if (mControlDevice.getUplusId() == null
                || mControlDevice.getUplusId().equals("")) {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                if (null != callback) {
                    callback.onDeviceNetQualityGet(uSDKErrorConst.ERR_USDK_NOT_SUPPORT, null, 0);
                }
            });
        } else {

            String token = SdkConfig.getInstance().getToken();
            // A null quality stays null; otherwise it is mapped into uSDKDeviceNetQuality, while
            // the signal level passes through unchanged.
            mControlDevice.sendCommand(token, (ec, quality, signalLevel) -> {

                callback.onDeviceNetQualityGet(
                        uSDKErrorConst.getErrorConst(ec),
                        quality == null ? null : uSDKDeviceNetQuality.getNetQuality(quality),
                        signalLevel);
            });

        }
    }

    /**
     * Reads the net-quality capability from the cached entity; an unknown entity counts as
     * unsupported.
     */
    private boolean supportNetworkQuality() {

        DeviceEntity deviceInfo = DeviceEntityFactory.getInstance().findEntity(getDeviceId());
        if (null == deviceInfo) {

            return false;
        }

        return deviceInfo.supportsNetQuality();
    }

    /**
     * 获取设备当前网络信息
     *
     * @param callback 结果回调
     */
    @ExportedApi
    public void getNetworkQuality(final ICallback<uSDKNetworkQualityInfo> callback) {
        final AbsControlDevice ctrDevice = mControlDevice;
        if (null == ctrDevice) {

            this.callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // A device with a local slot must advertise net-quality support, otherwise the request
        // fails before reaching the device.
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL) && !supportNetworkQuality()) {

            this.callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY.toError());
            return;
        }

        // Fetches the state with a timeout of 5 and wraps it in uSDKNetworkQualityInfo, delivered
        // through MainThreadExecutor; failures go through callbackWithError.
        ctrDevice.getBindInfo(5, null, new ICallback<DeviceStateCallback>() {
            @Override
            public void onSuccess(DeviceStateCallback response) {
                handleSuccess(response);
            }

            public void handleSuccess(DeviceStateCallback response) {
                if (null == callback) {

                    uSDKLogger.i("getNetworkQuality with null callback");
                    return;
                }

                MainThreadExecutor.getInstance().runOnMainThread(() -> {
                    deliver(callback, response);
                });
            }

            private void deliver(ICallback<uSDKNetworkQualityInfo> callback, DeviceStateCallback response) {
                callback.onSuccess(new uSDKNetworkQualityInfo(response));
            }

            @Override
            public void onFailure(uSDKError error) {
                callbackWithError(callback, error);
            }
        });
    }

    /**
     * 对设备进行授权，仅支持mqttUGWAuth类型的设备
     *
     * @param callback {@link IuSDKCallback}
     */
    public void authToDevice(IuSDKCallback callback) {
        // Only elected devices whose software type equals mqttUGWAuth, ignoring case, can be
        // authorized; with no elected device the callback gets ERR_INTERNAL.
        AbsControlDevice control = mControlDevice;

        if (null != control) {
            String swTypeStr = getSoftwareType();
            uSDKLogger.i("softwareType:" + swTypeStr);

            // 只支持mqttUGWAuth类型
            if (!"mqttUGWAuth".equalsIgnoreCase(swTypeStr)) {

                MainThreadExecutor.getInstance().runOnMainThread(() -> {

                    if (null != callback) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }
            String token = SdkConfig.getInstance().getToken();

            // Sends the current SDK token; the result is posted through MainThreadExecutor.
            control.authorizeDevice(token, ec -> MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                }
            }));
        } else {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onCallback(uSDKErrorConst.ERR_INTERNAL);
                }
            });
        }
    }

    /**
     * 取消对设备的授权
     *
     * @param callback {@link IuSDKCallback}
     */
    public void authToDeviceInvalid(IuSDKCallback callback) {
        // With an elected device this checks the software type and calls checkDeviceToken; without
        // one it falls back to a cloud request using the id kept by the public constructor.
        AbsControlDevice control = mControlDevice;

        if (null != control) {
            String swTypeStr = getSoftwareType();
            uSDKLogger.i("softwareType:" + swTypeStr);

            // 只支持mqttUGWAuth类型
            if (!"mqttUGWAuth".equalsIgnoreCase(swTypeStr)) {

                MainThreadExecutor.getInstance().runOnMainThread(() -> {

                    if (null != callback) {
                        callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }
            String token = SdkConfig.getInstance().getToken();

            control.checkDeviceToken(token, ec -> MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                }
            }));
        } else {

            // The fallback needs mAuthInvalidDeviceId, which only the public single-argument
            // constructor sets; the other constructors leave it null.
            uSDKLogger.i("mAuthInvalidDeviceId=" + mAuthInvalidDeviceId);

            DeviceCloudClient client = DeviceCloudClient.getInstance();

            client.requestInvalidDeviceToken(SdkConfig.getInstance().getContext(), SdkConfig.getInstance().getToken(),
                    mAuthInvalidDeviceId, ec -> {
                if (ec.equals(ErrorConst.RET_USDK_OK)) {
                    MainThreadExecutor.getInstance().runOnMainThread(() -> {

                        if (null != callback) {
                            callback.onCallback(uSDKErrorConst.RET_USDK_OK);
                        }
                    });
                } else {
                    MainThreadExecutor.getInstance().runOnMainThread(() -> {

                        if (null != callback) {
                            callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                        }
                    });
                }
            });

        }
    }

    /**
     * 查询设备的授权状态
     *
     * @param callback {@link IuSDKResultCallback}
     */
    public void getDeviceAuthState(IuSDKResultCallback<Boolean> callback) {
        // Same software-type gate as authToDevice; a non-OK code becomes onFail, and a missing
        // elected device gives ERR_INTERNAL.
        AbsControlDevice control = mControlDevice;

        if (null != control) {
            String swTypeStr = getSoftwareType();
            uSDKLogger.i("softwareType:" + swTypeStr);

            // 只支持mqttUGWAuth类型
            if (!"mqttUGWAuth".equalsIgnoreCase(swTypeStr)) {

                MainThreadExecutor.getInstance().runOnMainThread(() -> {

                    if (null != callback) {
                        callback.onFail(uSDKErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE);
                    }
                });
                return;
            }
            String token = SdkConfig.getInstance().getToken();

            control.queryAuthState(token, (ec, state) -> MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {

                    if (ec == ErrorConst.RET_USDK_OK) {

                        callback.onSuccess(state);
                    } else {

                        callback.onFail(uSDKErrorConst.getErrorConst(ec));
                    }
                }

            }));
        } else {

            MainThreadExecutor.getInstance().runOnMainThread(() -> {

                if (null != callback) {
                    callback.onFail(uSDKErrorConst.ERR_INTERNAL);
                }
            });
        }
    }

    /**
     * Only the local slot carries a busy flag; without a local slot the call is ignored.
     */
    protected void setBusy(boolean busy) {
        if (null != mLocalDevice) {
            mLocalDevice.setBusy(busy);
        }
    }

    /**
     * 通知需要获取bindInfo的device
     */
    private void notifyBaseInfoChange() {
        // Asks the app through CallbackDispatcher to re-read base info for this one device.
        ArrayList<uSDKDevice> devList = new ArrayList<>(1);
        devList.add(this);
        CallbackDispatcher.getInstance().onBaseInfoChange(devList);
    }

    /**
     * Re-queries properties only in the special cloud offline case, meaning the cloud poll
     * interval reads 65538; the query goes to the elected device, which may not be the cloud slot.
     */
    private void tryGetCloudDeviceState() {
        if (mCloudDevice == null) {
            return;
        }
        // Properties are re-queried only in the special cloud offline case (getPollInterval() returns 65538).
        if (!isSpecialCloudOfflineCase()) {
            return;
        }
        AbsControlDevice control = mControlDevice;
        uSDKLogger.d("tryGetCloudDeviceState start");
        control.queryAllProperties((ErrorCallback) null);
    }

    /**
     * A pending offline reason turns any status except UNCONNECT into OFFLINE. Example: READY with
     * reason 2 becomes OFFLINE.
     */
    private DeviceStatus offlineReasonIntoStatus(DeviceStatus raw) {

        if (getOffLineReason() != 0
                && raw != DeviceStatus.STATUS_UNCONNECT) {
            return DeviceStatus.STATUS_OFFLINE;
        }
        return raw;
    }

    /**
     * Reads the special case from the cloud slot's poll interval, which setSpecialCloudOfflineCase
     * maintains; false without a cloud slot.
     */
    private boolean isSpecialCloudOfflineCase() {

        final CloudDevice cloudDevice = mCloudDevice;
        if (null == cloudDevice) {
            return false;
        }

        return cloudDevice.getPollInterval() == 65538;
    }

    private void notifyStatusChange(DeviceStatus status, int errNo) {

        if (status == null) {
            return;
        }

        // Offline reason first, then care. Example: cared, READY, reason set gives OFFLINE; not
        // cared, anything gives UNCONNECT, and an unchanged result is not reported.
        DeviceStatus finalStatus = careIntoStatus(offlineReasonIntoStatus(status));

        if (mDeviceStatus == finalStatus) {
            return;
        }

        mDeviceStatus = finalStatus;

        // The stored status is updated before the error number is chosen, so
        // getStatusChangeErrorNo sees the new status.
        int realErrno = getStatusChangeErrorNo(errNo);

        CallbackDispatcher.getInstance().onOnlineStatusChange(
                this,
                uSDKDeviceStatusConst.getInstance(finalStatus.name()),
                realErrno);
    }

    /**
     * 挑选control device,这个方法包含挑选策略
     */
    private void electControlDevice() {

        // 1.存在离线原因时保持连接,不参与择优
        if (isSpecialLocalOfflineCase()) {

            // While a cared device has an offline reason, the slots are only kept and election
            // stops, so a switch cannot hide the reason.
            uSDKLogger.d("electControlDevice<%s> local offline reason = %d",
                    getDeviceId(), getOffLineReason());

            keepConnectionAll();
            return;
        }

        // 2.刷新连接
        refreshConnection();

        //3. 择优匹配
        List<AbsControlDevice> list = getRealDeviceList();
        // The first slot the selector keeps wins; its order comes from the selector.
        list = getBestConnect().filterDevices(this, list);
        if (CollectionUtil.isNullOrEmpty(list)) {
            // If the selector keeps no slot, a cared device keeps its current device; an uncared
            // one is left alone.
            if (mIsCare.get()) {
                keepConnection(mControlDevice);
            }
        } else {
            setControlDevice(list.get(0));
        }

        // Every election that gets past the offline-reason check ends by checking whether an
        // uncared device should be reported as removed.
        checkNotifyDel();
    }

    /**
     * Keeps every non-BLE slot plus the elected device, but stops at once when the cloud slot is
     * in its special offline case, which getRealDeviceList puts first.
     */
    private void keepConnectionAll() {

        for (AbsControlDevice controlDevice : getRealDeviceList()) {

            if (controlDevice instanceof LocalBleDevice) {

                continue;
            }

            // Cloud is always first in getRealDeviceList. When the cloud slot is in the special
            // offline case (getPollInterval() returns 65538), it is forced to OFFLINE with 65538 and the
            // method returns at once. In that case no other device, and not the current control
            // device, gets keepConnection.
            if (controlDevice instanceof CloudDevice
                    && isSpecialCloudOfflineCase()) {

                controlDevice.setStatus(DeviceStatus.STATUS_OFFLINE, 65538);
                return;
            }

            keepConnection(controlDevice);
        }

        // A BLE elected device is skipped, as in the loop above; otherwise the elected device is
        // kept once more, which is harmless because keepConnection acts only on locked devices.
        if (mControlDevice instanceof LocalBleDevice) {

            return;
        }

        keepConnection(mControlDevice);
    }

    /**
     * True only for a cared device with an elected device and a non-zero offline reason;
     * electControlDevice then keeps connections instead of electing.
     */
    private boolean isSpecialLocalOfflineCase() {

        return null != mControlDevice
                && getOffLineReason() != 0
                && mIsCare.get();
    }


    /**
     * Acts only on locked devices; doConnect is the release call, and the callback only logs the
     * outcome.
     */
    private void keepConnection(AbsControlDevice control) {
        if (null == control) {
            return;
        }

        if (!control.isLocked()) {

            return;
        }

        final uSDKDevice device = this;
        DelegateCallback keepConnectCallack = new DelegateCallback(ec -> {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("self disConnect keepConnection device<%s> return %d",
                        device.getDeviceId(), ec.getErrorId());
            } else {
                uSDKLogger.d("self disConnect keepConnection device<%s> return %d",
                        device.getDeviceId(), ec.getErrorId());
            }
        });

        control.doConnect(keepConnectCallack);
    }

    /**
     * Only uncared devices the app has seen are reported as removed: with no slots the device is
     * destroyed and removed; with only BLE it is removed from view but not destroyed.
     */
    private void checkNotifyDel() {

        if (mIsCare.get()) {
            return;
        }

        if (!mIsShow.get()) {
            return;
        }

        if (CollectionUtil.isNullOrEmpty(getRealDeviceList())) {
            destroy();
            mIsShow.set(false);
            notifyDel();

            return;

        } else if (isHideDevice()) {
            mIsShow.set(false);
            notifyDel();
        }
    }

    /**
     * Returns false only for an empty slot, telling the caller to build a new device; an occupied
     * slot is reused and only a changed, non-empty uplus id is adopted.
     */
    private boolean doMergeCase(AbsControlDevice controlDevice, BaseInfo baseInfo) {

        if (null == controlDevice) {
            return false;
        }

        // uplusId变化时需要更新
        if (!TextUtils.isEmpty(baseInfo.uplusId)) {


            String uplusId = controlDevice.getUplusId();
            if (null == uplusId || !uplusId.equals(baseInfo.uplusId)) {
                setUplusId(baseInfo.uplusId);
            }
        }

        return true;
    }

    /**
     * Releases the device through doConnect; when that completes, refreshConnection calls
     * sendPowerState on the slots the selector keeps, which rebuilds the connection with current
     * settings.
     */
    private void reconnectControlDevice(AbsControlDevice controlDevice) {

        if (null != controlDevice) {

            final uSDKDevice device = this;
            DelegateCallback callback = new DelegateCallback(ec -> device.refreshConnection());
            controlDevice.doConnect(callback);
        }
    }

    /**
     * An error passes through unchanged; an OK code becomes the busy error when the elected local
     * device is busy and the new status is OFFLINE.
     */
    private int getStatusChangeErrorNo(int error) {

        if (error != ErrorConst.RET_USDK_OK.getErrorId()) {
            return error;
        }

        if (null != mLocalDevice
                && mLocalDevice.isBusy()
                && mLocalDevice == mControlDevice) {

            if (mDeviceStatus == DeviceStatus.STATUS_OFFLINE) {
                return uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId();
            }

        }
        return error;
    }

    /**
     * Applied after offlineReasonIntoStatus, so care gets the final word on the reported status.
     */
    private DeviceStatus careIntoStatus(DeviceStatus status) {
        // 被关注的设备未连接时视为离线
        if (mIsCare.get()) {
            if (status == DeviceStatus.STATUS_UNCONNECT) {
                status = DeviceStatus.STATUS_OFFLINE;
            }
        } else {
            // 非关注设备一律为未连接
            if (status != DeviceStatus.STATUS_UNCONNECT) {
                status = DeviceStatus.STATUS_UNCONNECT;
            }
        }

        return status;
    }

    /**
     * 调用操作后设备返回结果
     *
     * @param controlDevice
     * @param info
     */
    private void handleOpCallback(AbsControlDevice controlDevice, uSDKError info) {
        if (null == controlDevice) {
            return;
        }

        boolean checkElect = false;

        // Only cloud and BLE outcomes steer the selector: cloud success clears the connect
        // request, a cloud timeout sets it, and a BLE failure clears it; each then re-elects.
        // Local and noumenon outcomes change nothing.
        if (controlDevice instanceof CloudDevice) {

            if (info.matches(ErrorConst.RET_USDK_OK)) {
                getBestConnect().setConnectRequested(false);
                checkElect = true;
            } else if (info.matches(ErrorConst.ERR_USDK_TIMEOUT)
                    || info.getCode() == RET_SDK_CTRL_TIMEOUT) {
                getBestConnect().setConnectRequested(true);
                checkElect = true;
            }
        } else if (controlDevice instanceof LocalBleDevice) {

            if (!info.matches(ErrorConst.RET_USDK_OK)) {
                getBestConnect().setConnectRequested(false);
                checkElect = true;
            }
        }

        if (checkElect) {
            electControlDevice();
        }
    }

    // 通过一次getAllProperty请求探测云端设备的连接状况
    void checkCloudConnect() {
        // Probes the cloud slot with a getAllProperty command and a timeout of 5; the outcome goes
        // through handleOpCallback, so a timeout can move control away from cloud.
        final AbsControlDevice cloud = mCloudDevice;
        if (null == cloud) {
            uSDKLogger.d("checkCloudConnect no cloudDevice object!!");
            return;
        }

        cloud.sendProperties(
                "getAllProperty",
                new ArrayList<>(), 5,
                Trace.createDITrace(), "getAllProperty", new ICallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((Void) result);
                    }

                    public void handleSuccess(Void response) {
                        uSDKLogger.d("checkCloudConnect getAllProperty: onSuccess ");
                        handleOpCallback(cloud, ErrorConst.RET_USDK_OK.toError());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("checkCloudConnect getAllProperty: onFailure %s ", error);
                        handleOpCallback(cloud, error);
                    }
                });
    }

    /**
     * 设备获得焦点
     */
    @ExportedApi
    public boolean inFocus() {

        // When the selector accepts the focus, connections are refreshed and the cloud path is
        // probed right away.
        boolean success = getBestConnect().tryBeginConnect();
        uSDKLogger.d("device<%s> in focus ret %b", getDeviceId(), success);

        if (success) {
            refreshConnection();
            checkCloudConnect();
        }

        return success;
    }

    /**
     * 设备失去焦点
     */
    @ExportedApi
    public boolean outFocus() {

        // Only a successful focus release refreshes connections, letting the selector release
        // slots it no longer keeps.
        boolean success = getBestConnect().endConnect();
        uSDKLogger.d("device<%s> out focus ret %b", getDeviceId(), success);

        if (success) {
            refreshConnection();
        }

        return success;
    }


    /**
     * Reports this device as removed and detaches it from its parent, which triggers the parent's
     * sub-device change callback.
     */
    private void notifyDel() {

        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);

        CallbackDispatcher.getInstance().onDevicesRemoved(list, new uSDKDeviceTypeConst[0]);

        uSDKDevice parentDevice = getParentDevice();
        if (null != parentDevice) {
            parentDevice.removeSubDevice(getDeviceId());
        }
    }

    /**
     * Only local and BLE devices report a real security version; cloud, noumenon or no elected
     * device give -1.
     */
    public int getSecurityVersion() {

        if (mControlDevice == null) {
            return -1;
        }

        if (mControlDevice != mLocalDevice
                && mControlDevice != mLocalBLEDevice) {
            return -1;
        }

        return mControlDevice.getSecurityVersion();
    }

    /**
     * Example: 0 gives UNSAFE, 2 gives SAFE, and -1 (non-local control) gives UNKNOWN.
     */
    public uSDKDeviceSecurityConst getSecurity() {

        final int securityVersion = getSecurityVersion();

        if (securityVersion == 0) {

            return uSDKDeviceSecurityConst.UNSAFE;

        } else if (securityVersion > 0) {

            return uSDKDeviceSecurityConst.SAFE;

        } else {

            return uSDKDeviceSecurityConst.UNKNOWN;
        }
    }

    /**
     * The best status the connection can reach: READY when properties were requested, otherwise
     * CONNECTED.
     */
    protected DeviceStatus getHighestStatus() {

        if (mNeedProperty.get()) {

            return DeviceStatus.STATUS_READY;
        }
        return DeviceStatus.STATUS_CONNECTED;
    }

    /**
     * A changed protocol re-runs election, since the selector's choice can depend on it; null or
     * an unchanged value does nothing.
     */
    protected void setProtocolType(DeviceType protocolType) {

        if (protocolType == null) {
            uSDKLogger.e("setProtocolType<%s> with a null protocol type", getDeviceId());
            return;
        }

        if (mProtocolType == protocolType) {
            return;
        }
        mProtocolType = protocolType;

        // 协议变化后重新择优
        electControlDevice();
    }

    public DeviceType getProtocolType() {
        return mProtocolType;
    }

    /**
     * 获取对应的App协议类型
     *
     * @return 应用协议类型
     */
    public AppProtocol getAppProtocolType() {
        // Maps the elected device's protocol enum name into AppProtocol; null with no elected
        // device.
        AbsControlDevice controlDevice = mControlDevice;
        if (null == controlDevice) {
            return null;
        }
        String protocol = controlDevice.getProtocolType().name();
        return AppProtocol.fromName(protocol);
    }

    /**
     * Immutable report from discovery for one transport; the outer class reads uplusId and
     * bleDevId directly.
     */
    public static class BaseInfo {

        private String devId;
        private String uplusId;
        private String bleDevId;

        public BaseInfo(String devId, String uplusId, String bleDevId) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.bleDevId = bleDevId;
        }

        public String getDevId() {
            return devId;
        }

        /**
         * Returns the uplus id exactly as reported, possibly null or empty.
         */
        public String getUplusId2() {
            return uplusId;
        }

        public String getBleDevId() {
            return bleDevId;
        }

        @Override
        public String toString() {
            return "BaseInfo{" +
                    "devId=" + devId +
                    ", uplusId=" + uplusId +
                    ", bleDevId=" + bleDevId +
                    '}';
        }
    }

    /**
     * Used only for bind-info lookups without a control device; it stores the target address and
     * does not run the private constructor's initialisation.
     */
    public uSDKDevice(String devId, String ip, int port) {
        mBindInfoDeviceId = devId;
        mBindInfoIp = ip;
        mBindInfoPort = port;
    }

    @Override
    public String toString() {
        // A prefix marks a device with no elected device; getStatus is therefore printed as null
        // in that case.
        StringBuilder ret = new StringBuilder();
        if (mControlDevice == null) {
            ret.append("mControlDevice is null!--");
        }
        ret.append("uSDKDevice{")
                .append("DevId = ").append(getDeviceId())
                .append(",NetType = ").append(getNetType())
                .append(",UplusId = ").append(getUplusId())
                .append(",DeviceStatus = ").append(getStatus())
                .append('}');
        return ret.toString();
    }

    /**
     * Empties the slot that holds this exact object, under a lock on the object, then calls
     * refreshProperties on it; an object found in no slot is only logged. mControlDevice is not
     * changed here, so callers re-elect.
     */
    private void destroyControlDev(AbsControlDevice ctrlDev) {
        if (null == ctrlDev) {
            uSDKLogger.w("destroy a null ControlDevice<%s>", getDeviceId());
            return;
        }

        String devType = "";
        boolean deadDevice = false;

        synchronized (ctrlDev) {
            if (mCloudDevice == ctrlDev) {
                mCloudDevice = null;
                devType = "cloud";
            } else if (mLocalDevice == ctrlDev) {
                mLocalDevice = null;
                devType = "local";
            } else if (mNoumenonDevice == ctrlDev) {
                mNoumenonDevice = null;
                devType = "noumenon";
            } else if (mLocalBLEDevice == ctrlDev) {
                mLocalBLEDevice = null;
                devType = "ble";
            } else {
                deadDevice = true;
            }

            if (deadDevice) {
                uSDKLogger.w("destroy device a dead control device <%s>", ctrlDev.getDevId());
                return;
            }

            uSDKLogger.i("destroy device<%s>, type<%s>", ctrlDev.getDevId(), devType, new Object[0]);

            ctrlDev.refreshProperties();
        }
    }

    /**
     * Tears down every slot, clears care, notifies the deletion listener, and removes the token
     * and foreground listeners; checkNotifyDel calls it when an uncared device has no slots left.
     */
    void destroy() {
        uSDKLogger.d("destroy uSDKDevice<%s>", getDeviceId());
        List<AbsControlDevice> controlDeviceList = getRealDeviceList();
        if (!CollectionUtil.isNullOrEmpty(controlDeviceList)) {
            for (AbsControlDevice ctrlDev : controlDeviceList) {
                destroyControlDev(ctrlDev);
            }
        }
        setCare(false);

        if (null != mDeviceDelListener) {
            mDeviceDelListener.onDeviceDel(getDeviceId());
        }

        if (null != mTokenObserver) {
            SdkConfig.getInstance().removeListener(mTokenObserver);
            mTokenObserver = null;
        }

        unRegisterSystemListener();
    }

    /**
     * 设置设备删除监听
     *
     * @param delListener 注册监听 用于设备释放时通知到上层控制器
     */
    protected void setDeviceDelListener(
            DeviceDelListener delListener) {

        mDeviceDelListener = delListener;
    }

    /**
     * Nulls are removed before conversion; a null list sends no callback at all.
     */
    private void notifyAlarmChange(List<DeviceAlarm> alarms) {

        if (null == alarms) {
            return;
        }

        ArrayList<uSDKDeviceAlarm> newList = CollectionUtil.convert(CollectionUtil.removeNulls(alarms),
                (Converter<DeviceAlarm, uSDKDeviceAlarm>) uSDKDeviceAlarm::new);
        CallbackDispatcher.getInstance().onAlarm(this, newList);
    }

    /**
     * 设备属性发生变化，用于设备属性维护
     *
     * @param devAttrs 设备属性
     */
    private boolean notifyAttributeChange(Map<String, DeviceAttribute2> devAttrs) {

        // Merges into the cache and sends only the changed attributes; returns whether anything
        // changed so notifyDeviceChange can log it.
        boolean ret = false;
        HashMap<String, DeviceAttribute2> changedAttrs = new HashMap<>();
        if (mergeInAttrMap(new ArrayList<>(devAttrs.values()), changedAttrs)) {
            HashMap<String, uSDKDeviceAttribute> map = CollectionUtil.convertMap(changedAttrs, uSDKDeviceAttribute::new);
            CallbackDispatcher.getInstance().onAttributeChange(this, new ArrayList<>(map.values()));
            ret = true;
        }
        return ret;
    }

    /**
     * Example: cache {temp=20}, input temp=21 and mode=cool: temp is updated in place, mode is
     * added, and diff holds both. Null entries and nameless attributes are skipped.
     */
    private boolean mergeInAttrMap(List<DeviceAttribute2> attrs, HashMap<String, DeviceAttribute2> diff) {

        if (attrs == null || diff == null) {

            return false;
        }

        for (DeviceAttribute2 destAttr : attrs) {

            if (destAttr == null) {

                continue;
            }

            String destAttrName = destAttr.getName();
            if (destAttrName == null) {

                continue;
            }

            DeviceAttribute2 preAttr = mAttrMap.get(destAttrName);

            // New and changed entries go into diff as fresh copies, so the callback never shares
            // objects with the cache.
            if (null == preAttr) {

                // add
                mAttrMap.put(destAttrName, new DeviceAttribute2(destAttr.getName(), destAttr.getValue()));
                diff.put(destAttrName, new DeviceAttribute2(destAttr.getName(), destAttr.getValue()));
            } else {

                // put value
                if (!preAttr.getValue().equals(destAttr.getValue())) {

                    preAttr.setValue(destAttr.getValue());
                    diff.put(destAttrName, new DeviceAttribute2(destAttr.getName(), destAttr.getValue()));
                }
            }
        }

        return !diff.isEmpty();
    }

    public void subscribeResource(final String resource,
                                  final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {

            callbackWithError(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (TextUtils.isEmpty(resource)) {

            callbackWithError(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        // A missing or wrong listener type only logs; the subscription still proceeds, but
        // received resources will be dropped.
        IuSDKDeviceListener deviceListener = this.deviceListener;
        if (null == deviceListener) {
            uSDKLogger.w("subscribeResource but app not setDeviceListener");
        }
        if (!(deviceListener instanceof IuSDKDeviceListenerWithResource)) {
            uSDKLogger.w("subscribeResource need with IuSDKDeviceListenerWithResource");
        }

        // Requires a cloud slot that is READY; the handler is installed before the fetch so no
        // resource that arrives is missed.
        if (null != mCloudDevice
                && mCloudDevice.getStatus() == DeviceStatus.STATUS_READY) {

            final uSDKDevice device = this;
            // Resources reach the app only through IuSDKDeviceListenerWithResource; the listener
            // is read at delivery time, so a later setDeviceListener takes effect.
            mCloudDevice.setFotaHandler((res, ctx) -> {
                IuSDKDeviceListener deviceListener1 = device.deviceListener;
                if (null == deviceListener1) {
                    uSDKLogger.w("onReceiver resource:%s but app not setDeviceListener", res);
                } else {
                    if (!(deviceListener1 instanceof IuSDKDeviceListenerWithResource)) {
                        uSDKLogger.w("onReceiver resource:%s need with IuSDKDeviceListenerWithResource", res);
                    } else {
                        IuSDKDeviceListenerWithResource listener = (IuSDKDeviceListenerWithResource) deviceListener1;
                        listener.onReceive(device, res, ctx);
                    }
                }
            });
            // The callback is sent before the handle is stored, so an unsubscribe issued from
            // inside the callback finds no handle.
            mCloudDevice.fetchDeviceInfo(resource, new ValueCallback<CloudDeviceInfo>() {
                @Override
                public void onSuccess(CloudDeviceInfo callbackInfo) {
                    callbackWithError(callback, uSDKErrorConst.RET_USDK_OK);
                    mP2PHandle = callbackInfo;
                }

                @Override
                public void onError(ErrorConst errNo) {

                    callbackWithError(callback, uSDKErrorConst.getErrorConst(errNo));
                }
            });


        } else {

            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY);
        }
    }

    public void unsubscribeResource(final String resource,
                                    final IuSDKCallback callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {

            callbackWithError(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (TextUtils.isEmpty(resource)) {

            callbackWithError(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        // Works only after a successful subscribeResource stored the handle; the handle is dropped
        // once its tag list is empty after a successful unbind.
        final CloudDeviceInfo p2pHandle = this.mP2PHandle;
        if (null == p2pHandle) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }
        final uSDKDevice device = this;
        p2pHandle.unbindDevice(resource, errorCode -> {
            if (null != callback) {
                callback.onCallback(uSDKErrorConst.getErrorConst(errorCode));
            }
            if (errorCode == ErrorConst.RET_USDK_OK) {
                if (p2pHandle.getTags().isEmpty()) {
                    device.mP2PHandle = null;
                }
            }
        });

    }

    /**
     * 查询板子升级信息, 结果会缓存以供后续升级使用
     */
    @ExportedApi
    public void checkBoardFOTAInfo(final ICallback<FOTAInfo> callback) {

        // Needs a cloud slot; the fetched FOTAInfo is cached for startBoardFOTA, and the cache is
        // cleared when the FOTA status listener reports upgrade status 0.
        uSDKErrorConst usdkec = checkFOTADeviceState();

        if (usdkec != uSDKErrorConst.RET_USDK_OK) {

            CallbackUtils.failureCallback(callback, usdkec.toError());
            return;
        }

        mCloudDevice.callbackBindError(new ICallback<FOTAInfo>() {
            @Override
            public void onSuccess(FOTAInfo info) {
                handleSuccess(info);
            }

            public void handleSuccess(FOTAInfo info) {
                cachedFOTAInfo = info;
                if (null != callback) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(uSDKError error) {

                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * A local-only device is reported as not bound; a device with no cloud slot and no local slot
     * gets ERR_INTERNAL.
     */
    private uSDKErrorConst checkFOTADeviceState() {

        final CloudDevice cloudDevice = this.mCloudDevice;

        if (null != mLocalDevice && null == cloudDevice) {

            return uSDKErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND;
        }

        if (null == cloudDevice) {

            return uSDKErrorConst.ERR_INTERNAL;
        }

        return uSDKErrorConst.RET_USDK_OK;
    }

    @ExportedApi
    public void startBoardFOTA(final ICallback<Void> callback) {

        uSDKErrorConst usdkec = checkFOTADeviceState();

        if (usdkec != uSDKErrorConst.RET_USDK_OK) {

            CallbackUtils.failureCallback(callback, usdkec.toError());
            return;
        }

        CloudDevice cloudDevice = mCloudDevice;
        // Uses the FOTAInfo cached by checkBoardFOTAInfo, which is null if it was never queried or
        // was cleared.
        cloudDevice.startFota(cachedFOTAInfo, callback);
    }

    @ExportedApi
    public void fetchBoardFOTAStatus(final ICallback<FOTAStatusInfo> callback) {

        uSDKErrorConst usdkec = checkFOTADeviceState();

        if (usdkec != uSDKErrorConst.RET_USDK_OK) {

            CallbackUtils.failureCallback(callback, usdkec.toError());
            return;
        }

        // Board FOTA status is read through the cloud slot after the same state check.
        mCloudDevice.subscribeFotaStatus(callback);
    }

    /**
     * 主动获取离线的蓝牙历史数据
     */
    public void fetchBLEHistoryData(final ICallback<Void> callback) {

        // Only a BLE slot whose type code is 0 supports history data; the data itself arrives
        // through onBLEHistoryData.
        if (!this.isPureBleDevice()) {

            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        LocalBleDevice controlDevice = this.mLocalBLEDevice;
        if (null == controlDevice) {

            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        controlDevice.callbackBindError(callback);
    }

    private boolean isPureBleDevice() {

        LocalBleDevice controlDevice = this.mLocalBLEDevice;
        if (null == controlDevice) {

            return false;
        }

        return controlDevice.getTypeCode() == 0;
    }

    /**
     * 取消获取离线的蓝牙历史数据
     *
     * @param callback
     */
    public void cancelFetchBLEHistoryData(final ICallback<Void> callback) {

        // Same checks as fetchBLEHistoryData; cancelling goes through the BLE device's connect
        // call.
        if (!this.isPureBleDevice()) {

            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        LocalBleDevice controlDevice = this.mLocalBLEDevice;
        if (null == controlDevice) {

            CallbackUtils.failureCallback(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        controlDevice.connect(callback);
    }

    /**
     * Delivers a failure through MainThreadExecutor; a null callback or null error sends nothing.
     */
    private void callbackWithError(
            final ICallback callback,
            final uSDKError code
    ) {
        if (null == callback) {
            return;
        }

        if (null == code) {

            uSDKLogger.w("callbackWithError with null error object!!,so return with no callback");
            return;
        }

        MainThreadExecutor.getInstance().runOnMainThread(() -> callback.onFailure(code));
    }

    /**
     * Result callbacks have no OK form here, so an OK code is logged and dropped.
     */
    private void callbackWithError(
            final IuSDKResultCallback callback,
            final uSDKErrorConst code) {
        if (null == callback) {
            return;
        }

        if (code == uSDKErrorConst.RET_USDK_OK) {
            uSDKLogger.w("callbackWithError for OK situation!!,so return with no callback");
            return;
        }

        MainThreadExecutor.getInstance().runOnMainThread(() -> callback.onFail(code));
    }

    /**
     * Posts any code, including RET_USDK_OK, so this overload also serves as the success path for
     * IuSDKCallback.
     */
    private void callbackWithError(
            final IuSDKCallback callback,
            final uSDKErrorConst code) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            if (null != callback) {
                callback.onCallback(code);
            }
        });

    }

    void checkModuleOTAStatus() {
        boolean update = false;
        boolean remoteconnected = mCloudDevice != null
                && (mCloudDevice.getStatus() == DeviceStatus.STATUS_CONNECTED
                || mCloudDevice.getStatus() == DeviceStatus.STATUS_READY);

        // module ota check:
        // 1) must in time window.
        // 2) three modes : lan only; remote+lan; remote only;
        // 2-1) lan only.                           can OTA
        // 2-2) remote+lan but remote not ready.    can OTA
        // 2-3) remote+lan but remote ready.        can not OTA
        // 2-4) remote only.                        can not OTA
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE) && remoteconnected) {
            uSDKLogger.d("ota check: %s remote connected not support ota!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOTA(false);
                update = true;
            }
        } else if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL)) {
            // Inside the window the entity's hardware and software versions decide the OTA flag,
            // target file and target version; a missing entity or category returns with the flag
            // unchanged.
            if (isInTimeWindow()) {
                DeviceEntity deviceEntity = DeviceEntityFactory.getInstance().findEntity(getDeviceId());
                if (deviceEntity == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                DeviceCategory category = deviceEntity.getDeviceCategory();
                if (category == null) {
                    uSDKLogger.d("ota check: %s deviceInfo is null", getDeviceId());
                    return;
                }
                OtaInfoWrapper otaInfoWrapper = OtaUpgradeChecker.checkUpgradeState(getUplusId(),
                        category,
                        deviceEntity.getHardwareVersion(),
                        deviceEntity.getSoftwareVersion(),
                        deviceEntity.getSoftwareType());
                // Re-evaluated on every check, so an upgrade published later is picked up while
                // the window is still open.
                setModuleNeedOTA(otaInfoWrapper.isModuleNeedOta());
                uSDKLogger.d("ota check: %s ota version check result = %s", getDeviceId(), otaInfoWrapper.toString(), new Object[0]);
                if (isModuleNeedOTA()) {
                    setModuleOTATargetFile(otaInfoWrapper.getFilePath());
                    setModuleOTATargetVersion(otaInfoWrapper.getTargetVersion());
                    update = true;
                }
            } else {
                uSDKLogger.d("ota check: not in time window!");
                setModuleNeedOTA(false);
                update = true;
            }
        } else {
            uSDKLogger.d("ota check: %s not contains local net type!", getDeviceId());
            if (isModuleNeedOTA()) {
                setModuleNeedOTA(false);
                update = true;
            }
        }
        // One base-info notice per check covers every flag change.
        if (update) {
            notifyBaseInfoChange();
        }
    }

    /**
     * Schedules recoveryUpgradeStatus for when the window ends. Example: bound 3 minutes ago gives
     * 600000 - 180000 = 420000 ms.
     */
    private void openTimeWindow(long currTime) {
        if (mTimeWindowTimer != null
                && mTimeWindowTimer.isRunning()) {
            uSDKLogger.e("ota tw: %s open time window again! cancel previous timer!", getDeviceId());
            mTimeWindowTimer.cancel();
        }
        DeviceEntity deviceEntity = DeviceEntityFactory.getInstance().findEntity(getDeviceId());
        long bindTime = deviceEntity.getBindTimestamp();
        long interval = currTime - bindTime;
        long remainTime = MAX_TIME_WINDOW - interval;
        uSDKLogger.d("ota tw: bts = %d, remainTime = %d", bindTime, remainTime);
        mTimeWindowTimer = TimeUtils.schedule(remainTime,
                TimeUnit.MILLISECONDS,
                this::recoveryUpgradeStatus);
    }

    /**
     * Closes the window: clears the flag and notifies only if it was set, so an expired window
     * that was never used stays silent.
     */
    private void recoveryUpgradeStatus() {
        uSDKLogger.d("ota tw: %s close time window OTA status restore!", getDeviceId());
        if (isModuleNeedOTA()) {
            setModuleNeedOTA(false);
            notifyBaseInfoChange();
        }
    }

    /**
     * UNSAFE devices and devices without a cloud slot are always in the window; bound devices are
     * in it only within MAX_TIME_WINDOW of a non-zero bind timestamp, and each such check restarts
     * the closing timer.
     */
    private boolean isInTimeWindow() {
        if (getSecurity() == uSDKDeviceSecurityConst.UNSAFE) {
        } else if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            long currTime = System.currentTimeMillis();
            DeviceEntity deviceInfo = DeviceSearcher.getInstance().findWifiDevice(getDeviceId());
            if (deviceInfo == null) {
                uSDKLogger.d("ota tw: deviceInfo is null");
                return false;
            } else {
                if (deviceInfo.getBindTimestamp() == 0) {
                    uSDKLogger.d("ota tw: bts = 0!");
                    return false;
                }
                long bindTime = deviceInfo.getBindTimestamp();
                uSDKLogger.d("ota tw: bts = %d", bindTime);
                // Example: bound 4 minutes ago, 240000 ms is not above 600000, so the window is
                // open and the timer is set for the remaining 360000 ms.
                if (currTime - bindTime > MAX_TIME_WINDOW) {
                    return false;
                }
                openTimeWindow(currTime);
            }
        }
        return true;
    }

    /**
     * Reuses one session per device; a new callback replaces the old one before the upgrade
     * starts.
     */
    public void moduleOTA(IuSDKOTACallback callback) {
        if (null == mOTAHandler) {
            mOTAHandler = new OtaUpgradeSession(this, mLocalDevice);
        }
        mOTAHandler.setCallback(callback);
        mOTAHandler.startUpgrade();
    }

    /**
     * token失效时断开被关注的本地控制设备
     */
    public void invalidToken() {

        // Only cared devices with a local slot and a non-zero security version are released;
        // unsecured local connections are kept.
        if (null == mLocalDevice) {
            return;
        }

        if (!mIsCare.get()) {
            return;
        }

        if (mLocalDevice.getSecurityVersion() == 0) {
            return;
        }

        final uSDKDevice device = this;
        DelegateCallback disConnectCallback = new DelegateCallback(ec -> {
            if (device.mLocalDevice == null) {
                return;
            }
            uSDKLogger.d("Device<%s>invalidToken so self disconnect control device ret = " + ec, device.getDeviceId());
        });

        mLocalDevice.doConnect(disConnectCallback);
    }

    /**
     * 监听设备信息变化, 缓冲后统一处理
     */
    private class DeviceInfoMonitor {

        /**
         * Single listener shared by all registered change types; built in the constructor so
         * registerListeners can be called repeatedly.
         */
        private DeviceEntity.ChangeListener listener;

        /**
         * Change types waiting for the delayed flush; it is touched only from tasks posted through
         * MainThreadPoster.
         */
        private ArrayList<DeviceEntity.ChangeType> deviceInfoChangeMessageList = new ArrayList<>();

        private DeviceInfoMonitor() {

            createListener();
        }

        /**
         * Subscribes the shared listener to six change types on this device's entity; a missing
         * entity only logs, so no changes are tracked until a later call succeeds.
         */
        private void registerListeners() {
            DeviceEntity deviceInfo = DeviceEntityFactory.getInstance().findEntity(getDeviceId());
            if (deviceInfo == null) {
                uSDKLogger.e("find DeviceInfo with device id=%s fail!!", getDeviceId());
                return;
            }

            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.IP, listener);
            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.PORT, listener);
            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.SECURITY_VERSION, listener);
            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.BUSY, listener);
            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.UPLUS_ID, listener);
            deviceInfo.getListeners().addChangeListener(DeviceEntity.ChangeType.DEV_PROTOCOL_TYPE, listener);
        }

        /**
         * Queues the change in a posted task; a new IP or port change is dropped when an address
         * change is already queued, because one reconnect covers both.
         */
        private void handleListener(final DeviceEntity.ChangeType type) {

            MainThreadPoster.getInstance().post(() -> {

                boolean meetDestroy = false;

                if (isAddressChange(type)) {

                    for (DeviceEntity.ChangeType t : deviceInfoChangeMessageList) {

                        if (isAddressChange(t)) {

                            meetDestroy = true;
                            break;
                        }
                    }
                }

                if (meetDestroy) {
                    uSDKLogger.d("uSDKDevice monitor destroy %s change", type);
                    return;

                }
                uSDKLogger.d("uSDKDevice monitor add %s change to deviceInfoChangeMessageList", type);
                deviceInfoChangeMessageList.add(type);
            });
        }

        /**
         * Handles every queued change in arrival order, then clears the queue; each event
         * schedules its own flush, so later flushes find whatever arrived in the meantime.
         */
        private void delayHandleBufferedInfoChange(final long delay_time) {

            MainThreadPoster.getInstance().postDelayed(() -> {

                for (DeviceEntity.ChangeType msgType : deviceInfoChangeMessageList) {
                    // 执行变化后的动作
                    handleChange(msgType);
                }

                deviceInfoChangeMessageList.clear();
            }, delay_time);
        }

        /**
         * Each change is queued first and a flush is scheduled 100 ms later, batching bursts of
         * changes.
         */
        private void createListener() {

            listener = type -> {
                handleListener(type);
                delayHandleBufferedInfoChange(100L);
            };
        }

        private boolean isAddressChange(DeviceEntity.ChangeType type) {
            return type == DeviceEntity.ChangeType.IP
                    || type == DeviceEntity.ChangeType.PORT;
        }

        /**
         * Address and security changes reconnect the local slot; an uplus id change reconnects
         * both local and cloud; busy only refreshes connections; a protocol change reconnects
         * local. Base info is re-requested when the elected device is affected.
         */
        private void handleChange(
                DeviceEntity.ChangeType changeType) {

            uSDKLogger.d("uSDKDevice monitor handle %s change", changeType);

            switch (changeType) {
                case IP:
                case PORT:
                case SECURITY_VERSION:
                    reconnectControlDevice(mLocalDevice);
                    if (mControlDevice == mLocalDevice) {//当前使用本地设备时,请求重新获取bindInfo
                        notifyBaseInfoChange();
                    }
                    break;
                case UPLUS_ID:
                    // The new uplus id is read back from the entity that fired the change and
                    // adopted before reconnecting, so both slots reconnect with it.
                    String uplusId = DeviceEntityFactory.getInstance().findEntity(getDeviceId()).getUplusId();
                    setUplusId(uplusId);
                    reconnectControlDevice(mLocalDevice);
                    reconnectControlDevice(mCloudDevice);
                    notifyBaseInfoChange();
                    break;
                case BUSY:
                    refreshConnection();
                    if (mControlDevice == mLocalDevice) {
                        notifyBaseInfoChange();
                    }
                    break;
                case DEV_PROTOCOL_TYPE:
                    reconnectControlDevice(mLocalDevice);
                    break;
                default:
                    break;
            }

        }
    }

}
