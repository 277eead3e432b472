/*
 * Adapts the device SDK's manager and device manager to the toolkit interface by routing each
 * operation through a table of named actions and by turning SDK callbacks into events for
 * registered listeners. Public methods build a parameter map with string keys, and execute looks
 * up the action by name and delegates to it. The result is a cold Observable that does nothing
 * until it is subscribed. Three SDK listener objects fan incoming events out: manager messages go
 * to message listeners, bind and discovery events go to gateway and detect listeners, and
 * per-device events go to the report listeners stored under each device id. The area and feature
 * options must be set before attachToolkit is called, because that call copies them into the
 * attach parameters. Device reports reach a report listener only after attachDevice has delivered
 * its result.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.content.Context;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.updevice.common.UpDeviceCarrier;
import com.galdarix.uhome.updevice.common.UpDeviceExecutable;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.data.source.RuleDealScoreDataSource;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachResource;
import com.galdarix.uhome.updevice.toolkit.usdk.action.AttachToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.action.CancelBLEHistoryData;
import com.galdarix.uhome.updevice.toolkit.usdk.action.CheckBoardFotaInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.action.ConnectRemoteDevices;
import com.galdarix.uhome.updevice.toolkit.usdk.action.DetachDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.action.DetachResource;
import com.galdarix.uhome.updevice.toolkit.usdk.action.DetachToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.action.DisconnectRemoteDevices;
import com.galdarix.uhome.updevice.toolkit.usdk.action.ExecuteCommand;
import com.galdarix.uhome.updevice.toolkit.usdk.action.FetchBLEHistoryData;
import com.galdarix.uhome.updevice.toolkit.usdk.action.FetchBoardFotaStatus;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetBindInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceAttribute;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceAttributes;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceCautions;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceConnection;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetDeviceList;
import com.galdarix.uhome.updevice.toolkit.usdk.action.GetSubDevList;
import com.galdarix.uhome.updevice.toolkit.usdk.action.IsBound;
import com.galdarix.uhome.updevice.toolkit.usdk.action.IsModuleNeedOta;
import com.galdarix.uhome.updevice.toolkit.usdk.action.ModuleOTA;
import com.galdarix.uhome.updevice.toolkit.usdk.action.RefreshUsdkDeviceList;
import com.galdarix.uhome.updevice.toolkit.usdk.action.StartBoardFota;
import com.galdarix.uhome.updevice.toolkit.usdk.action.WifiToolkitAction;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WifiDeviceToolkitImpl implements WifiDeviceToolkit {

    /**
     * Maps an action name to its executor. The constructor fills it once and later code only reads
     * it, so lookups need no locking. If two actions share a name, the one added later replaces
     * the earlier one.
     */
    private final Map<String, UpDeviceExecutable> executableMap = new HashMap<>();

    /**
     * Becomes true only when attachToolkit gets a successful result, and false again only when
     * detachToolkit gets one. While it is set, repeated attach calls return a success result
     * without calling the SDK. While it is clear, detach calls do the same.
     */
    private final AtomicBoolean toolkitAttached = new AtomicBoolean();

    /**
     * Set by attachToolkit when a non-null listener is passed, and reset to null by detachToolkit.
     */
    private final AtomicReference<UpDeviceToolkitListener> toolkitListenerRef = new AtomicReference<>();

    /**
     * Optional source whose rule call runs as a side task each time executeDeviceCommand is
     * called. It stays empty until setUpDeviceDataSource is given a value.
     */
    private final AtomicReference<RuleDealScoreDataSource> upDeviceDataSource = new AtomicReference<>();

    /**
     * Receives list changes, finds and losses from deviceManagerListener. Each callback reads it
     * and skips it when it is null, which is its state before the first attach and after a detach.
     */
    private final AtomicReference<UpDeviceDetectListener> detectListenerRef = new AtomicReference<>();

    /**
     * Report listeners grouped by device id. attachDevice adds to it and detachDevice clears it
     * per id. Every callback in deviceListener looks up listeners by the id of the device that
     * reported.
     */
    private final UpDeviceCarrier<UpDeviceReportListener> reportListenerCarrier = new UpDeviceCarrier<>();

    /**
     * Listeners that receive the session exceptions and business messages forwarded by
     * managerListener.
     */
    private final UpDeviceCarrier<MessageListener> messageListenerCarrier = new UpDeviceCarrier<>();

    /**
     * Listeners that receive bind, unbind and cloud connection changes forwarded by
     * deviceManagerListener.
     */
    private final UpDeviceCarrier<GatewayMessageListener> gatewayListenerCarrier = new UpDeviceCarrier<>();

    /**
     * The same manager instance is handed to every action in initActionMap, so all actions and
     * this class work on one SDK session.
     */
    private final uSDKManager manager;

    private final uSDKDeviceManager deviceManager;

    private final Context context;

    /**
     * Environment option that is passed to the attach action under usdk-area-key. It is null
     * unless setWifiDeviceToolkitAppId ran first.
     */
    private UPDeviceuSDKAreaOptions area;

    /**
     * Feature switches passed to the attach action under usdk-features-key, with the same null
     * rule as area.
     */
    private UPDeviceuSDKFeatureOptions feature;

    /**
     * The manager and deviceManager fields are assigned before initActionMap runs, so each action
     * receives these arguments rather than unset fields. The listener fields are set by their
     * initializers before this body runs, so they already exist when attachToolkit needs them.
     */
    public WifiDeviceToolkitImpl(Context context, uSDKManager manager, uSDKDeviceManager deviceManager) {
        this.context = context;
        this.manager = manager;
        this.deviceManager = deviceManager;
        initActionMap();
        init(context, manager);
    }

    /**
     * Runs once per instance from the constructor. The logger is set up first, and then the SDK
     * manager is initialized with the same context.
     */
    private void init(Context context, uSDKManager manager) {
        WifiDeviceToolkitLog.initialize(context);
        manager.init(context);
    }

    /**
     * 注册通用执行器。
     */
    private void initActionMap() {
        // Each action registers under the name its getName returns, and callers of execute must
        // pass that exact string. The order of registration matters only when two names collide,
        // because the later put wins.
        addAction(new AttachToolkit(manager, deviceManager));
        addAction(new DetachToolkit(manager, deviceManager));
        addAction(new GetDeviceList(manager, deviceManager));
        addAction(new AttachDevice(manager, deviceManager));
        addAction(new DetachDevice(manager, deviceManager));
        addAction(new GetDeviceInfo(manager, deviceManager));
        addAction(new GetDeviceConnection(manager, deviceManager));
        addAction(new GetSubDevList(manager, deviceManager));
        addAction(new GetDeviceAttributes(manager, deviceManager));
        addAction(new GetDeviceAttribute(manager, deviceManager));
        addAction(new GetDeviceCautions(manager, deviceManager));
        addAction(new ExecuteCommand(manager, deviceManager));
        addAction(new GetBindInfo(manager, deviceManager));
        addAction(new ConnectRemoteDevices(manager, deviceManager));
        addAction(new DisconnectRemoteDevices(manager, deviceManager));
        addAction(new AttachResource(manager, deviceManager));
        addAction(new DetachResource(manager, deviceManager));
        addAction(new StartBoardFota(manager, deviceManager));
        addAction(new CheckBoardFotaInfo(manager, deviceManager));
        addAction(new FetchBoardFotaStatus(manager, deviceManager));
        addAction(new IsModuleNeedOta(manager, deviceManager));
        addAction(new ModuleOTA(manager, deviceManager));
        addAction(new FetchBLEHistoryData(manager, deviceManager));
        addAction(new CancelBLEHistoryData(manager, deviceManager));
        addAction(new RefreshUsdkDeviceList(manager, deviceManager));
        addAction(new IsBound(manager, deviceManager));
    }

    /**
     * Keys the action by getName(). A duplicate name silently overwrites the earlier entry through
     * HashMap.put.
     */
    private void addAction(WifiToolkitAction action) {
        executableMap.put(action.getName(), action);
    }

    /**
     * The lookup runs at subscription time, not at call time. An unknown name throws inside
     * create, and RxJava routes that throw to the subscriber's onError as UnknownActionException
     * instead of throwing to the caller. For example, execute("noSuchAction", null) returns
     * normally and errors only once something subscribes.
     */
    private Observable<UpDeviceExecutable> findByAction(String action) {
        return Observable.create(emitter -> {
            UpDeviceExecutable executable = executableMap.get(action);
            if (executable == null) {
                throw new UpDeviceException.UnknownActionException(action);
            }
            // Emits one executor and completes, so the flatMap in execute emits only what that
            // executor's own Observable produces.
            emitter.onNext(executable);
            emitter.onComplete();
        });
    }

    /**
     * 获取 toolkit 的客户端 ID。
     *
     * @return toolkit 的客户端 ID。
     */
    @Override
    public String getClientId() {
        // Calls the SDK's singleton instance rather than the injected manager, and passes the
        // stored context.
        return uSDKManager.getSingleInstance().getClientId(context);
    }

    /**
     * 设置 uSDK 的环境和功能选项，需在 {@link #attachToolkit} 前完成此设置。
     *
     * @param area    uSDK 环境。
     * @param feature uSDK 功能的开关。
     */
    @Override
    public void setWifiDeviceToolkitAppId(UPDeviceuSDKAreaOptions area, UPDeviceuSDKFeatureOptions feature) {
        // Only stores the options. They are read when attachToolkit builds its parameter map.
        // Values set after a successful attach are not sent again, because attachToolkit returns
        // early while the attached flag is set.
        this.area = area;
        this.feature = feature;
    }

    /**
     * 获取 toolkit 的 SDK 版本。
     *
     * @return toolkit 的 SDK 版本。
     */
    @Override
    public String getToolkitVersion() {
        // Reads the version from the SDK singleton on each call, not from the injected manager.
        return uSDKManager.getSingleInstance().getuSDKVersion();
    }

    /**
     * 获取 toolkit 的当前状态。
     *
     * @return toolkit 的当前状态。
     */
    @Override
    public UpDeviceToolkitState getToolkitState() {
        // Reads the state from the injected manager on every call and maps it with
        // WifiDeviceHelper.parseState. Nothing is cached here.
        return WifiDeviceHelper.parseState(manager.getSDKState());
    }

    /**
     * uSDK 管理器的消息监听器，将消息转发给已注册的消息监听器。
     */
    private final IuSDKManagerListener managerListener = new IuSDKManagerListener() {

        @Override
        public void onSessionException(String code) {
            WifiDeviceToolkitLog.logger().info("IuSDKManagerListener.onSessionException: {}", code);
            // The code is logged and then passed unchanged to every message listener in the
            // carrier.
            for (MessageListener listener : messageListenerCarrier.get()) {
                listener.onSessionException(code);
            }
        }

        @Override
        public void onBusinessMessage(String type) {
            WifiDeviceToolkitLog.logger().info("IuSDKManagerListener.onBusinessMessage: {}", type);
            // Same path as onSessionException: the type string is forwarded unchanged to each
            // message listener.
            for (MessageListener listener : messageListenerCarrier.get()) {
                listener.onBusinessMessage(type);
            }
        }
    };

    /**
     * Handed to the SDK by attachToolkit under the usdk-device-manager-listener key. Bind and
     * unbind events notify gateway listeners first and then the detect listener. Add and remove
     * events convert the device lists and notify only the detect listener.
     */
    private final IuSDKDeviceManagerListener deviceManagerListener = new IuSDKDeviceManagerListener() {
        @Override
        public void onDeviceBind(String deviceId) {
            WifiDeviceToolkitLog.logger().debug("IuSDKDeviceManagerListener.onDeviceBind: {}", deviceId);
            for (GatewayMessageListener listener : gatewayListenerCarrier.get()) {
                listener.onDeviceBound(deviceId);
            }
            // The detect listener is read once into a local, so a detachToolkit that clears the
            // reference cannot null it between the check and the call. It learns only that the
            // list changed, not which device was bound.
            UpDeviceDetectListener listener = detectListenerRef.get();
            if (listener != null) {
                WifiDeviceToolkitLog.logger().debug("UpDeviceDetectListener.onDeviceListChanged: {}", deviceId);
                listener.onDeviceListChanged();
            }
        }

        @Override
        public void onDeviceUnBind(String deviceId) {
            WifiDeviceToolkitLog.logger().debug("IuSDKDeviceManagerListener.onDeviceUnBind: {}", deviceId);
            // Mirrors onDeviceBind, but gateway listeners receive onDeviceUnbound.
            for (GatewayMessageListener listener : gatewayListenerCarrier.get()) {
                listener.onDeviceUnbound(deviceId);
            }
            UpDeviceDetectListener listener = detectListenerRef.get();
            if (listener != null) {
                WifiDeviceToolkitLog.logger().debug("UpDeviceDetectListener.onDeviceListChanged: {}", deviceId);
                listener.onDeviceListChanged();
            }
        }

        @Override
        public void onDevicesAdd(List<uSDKDevice> devices) {
            WifiDeviceToolkitLog.logger().debug("IuSDKDeviceManagerListener.onDevicesAdd");

            // The conversion runs even when no detect listener is set. The converted list is
            // passed to onFind.
            List<UpDeviceBaseInfo> deviceInfos = WifiDeviceHelper.createDeviceBaseInfoList(devices);

            UpDeviceDetectListener listener = detectListenerRef.get();
            if (listener != null) {
                listener.onFind(deviceInfos);
            }
        }

        @Override
        public void onDevicesRemove(List<uSDKDevice> devices) {
            WifiDeviceToolkitLog.logger().debug("IuSDKDeviceManagerListener.onDevicesRemove");

            // Same conversion as onDevicesAdd, but the result is reported through onLose as lost
            // devices.
            List<UpDeviceBaseInfo> deviceInfos = WifiDeviceHelper.createDeviceBaseInfoList(devices);

            UpDeviceDetectListener listener = detectListenerRef.get();
            if (listener != null) {
                listener.onLose(deviceInfos);
            }
        }

        @Override
        public void onCloudConnectionStateChange(uSDKCloudConnectionState uSDKCloudConnectionState) {
            WifiDeviceToolkitLog.logger().debug("IuSDKDeviceManagerListener.onCloudConnectionStateChange: {}", uSDKCloudConnectionState);
            // The SDK state is converted once, and the same GatewayConnection object goes to every
            // gateway listener.
            GatewayConnection connection = WifiDeviceHelper.parseGatewayConnection(uSDKCloudConnectionState);
            for (GatewayMessageListener listener : gatewayListenerCarrier.get()) {
                listener.onGatewayConnectionChange(connection);
            }
        }
    };

    /**
     * 注册设备的消息监听器，在执行 {@link #attachDevice} 时注册。
     */
    private final DeviceListener deviceListener = new DeviceListener() {

        // One listener object serves every attached device. Each callback routes by
        // device.getDeviceId(), so an event from a device with no stored report listeners reaches
        // no one.
        @Override
        public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onDeviceAlarm: {}, {}, 小循环升级状态 isModuleNeedOTA = {}", device.getDeviceId(), alarms, device.isModuleNeedOTA());
            // The device info and caution list are built once per event, and the same objects are
            // passed to every report listener of that device.
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            List<UpDeviceCaution> cautionList = WifiDeviceHelper.parseDeviceCautionList(alarms);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            // The looked-up list is null-checked before the loop, so an id with no list produces
            // no callbacks.
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceCaution(deviceInfo, cautionList);
                }
            }
        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attrs) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onDeviceAttributeChange: {}, {}, 小循环升级状态 isModuleNeedOTA = {}", device.getDeviceId(), attrs, device.isModuleNeedOTA());
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            // The attribute list is parsed once and shared by all report listeners of the device.
            List<UpDeviceAttribute> attributeList = WifiDeviceHelper.parseDeviceAttributeList(attrs);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onAttributesChange(deviceInfo, attributeList);
                }
            }
        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst uSDKDeviceStatusConst, int magcode) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onDeviceOnlineStatusChange: {},{},{}, 小循环升级状态 isModuleNeedOTA = {}",
                    device.getDeviceId(), uSDKDeviceStatusConst, magcode, device.isModuleNeedOTA());
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            // Only the status constant is mapped into UpDeviceConnection. The magcode value is
            // logged but not passed on.
            UpDeviceConnection connection = WifiDeviceHelper.parseDeviceConnection(uSDKDeviceStatusConst);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onConnectionChange(deviceInfo, connection);
                }
            }
        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice device) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onDeviceBaseInfoChange: {}, 小循环升级状态 isModuleNeedOTA = {}", device.getDeviceId(), device.isModuleNeedOTA());
            // Only the refreshed base info is delivered. This callback carries no other payload.
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceInfoChange(deviceInfo);
                }
            }
        }

        @Override
        public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onSubDeviceListChange: {}, {}", device.getDeviceId(), subDevices);
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            // Sub-devices are converted with the same helper that deviceManagerListener uses for
            // discovered devices.
            List<UpDeviceBaseInfo> subDevInfoList = WifiDeviceHelper.createDeviceBaseInfoList(subDevices);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onSubDevListChange(deviceInfo, subDevInfoList);
                }
            }
        }

        @Override
        public void onReceive(uSDKDevice device, String appId, byte[] bytes) {
            // The byte array is forwarded unchanged with the appId. The log records only its
            // length, or -1 when it is null.
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onReceive: {}, {}, {}, 小循环升级状态 isModuleNeedOTA = {}", device.getDeviceId(), appId, bytes == null ? -1 : bytes.length, device.isModuleNeedOTA());
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceReceive(deviceInfo, appId, bytes);
                }
            }
        }

        @Override
        public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo fotaStatusInfo) {
            WifiDeviceToolkitLog.logger().debug("DeviceListener.onBoardFOTAStatusChange: {}, FOTAStatusInfo = {} ", device.getDeviceId(), fotaStatusInfo.toString());
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            // Builds the status from the upgrade status and the string form of the error info.
            // Both fotaStatusInfo and its error info are dereferenced here and in the log line, so
            // the SDK must supply them non-null.
            DeviceFotaStatusInfo boardStatusInfo = new DeviceFotaStatusInfo(fotaStatusInfo.getUpgradeStatus(), fotaStatusInfo.getUpgradeErrorInfo().toString());
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceUpdateBoardFotaStatus(deviceInfo, boardStatusInfo);
                }
            }

        }

        @Override
        public void onBLERealTimeData(uSDKDevice device, byte[] realTimeData) {
            WifiDeviceToolkitLog.logger().debug("蓝牙实时数据上报 DeviceListener.onBLERealTimeData: {}, data = {} ", device.getDeviceId(), realTimeData);
            // Real-time data is passed through unchanged, together with the device's base info.
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onBLERealTimeData(deviceInfo, realTimeData);
                }
            }

        }

        @Override
        public void onBLEHistoryData(uSDKDevice device, int curCount, int totalCount, byte[] histornyData) {
            WifiDeviceToolkitLog.logger().debug("蓝牙历史数据上报 DeviceListener.onBLEHistoryData: {}, curCount = {}, totalCount = {}, data = {}", device.getDeviceId(), curCount, totalCount, histornyData);
            DeviceBaseInfo deviceInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
            // The current count, total count and bytes are wrapped unchanged into one object, so
            // each listener gets all three together.
            DeviceBleHistoryInfo deviceBleHistoryInfo = new DeviceBleHistoryInfo(curCount, totalCount, histornyData);
            List<UpDeviceReportListener> listeners = reportListenerCarrier.get(device.getDeviceId());
            if (listeners != null) {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onBLEHistoryData(deviceInfo, deviceBleHistoryInfo);
                }
            }
        }
    };

    /**
     * 注册 toolkit 监听器和设备发现监听器，并执行 toolkit 的初始化。
     * 已注册过时直接返回成功结果。
     *
     * @param listener       toolkit 监听器。
     * @param detectListener 设备上下线监听器。
     * @return 指示注册是否成功。
     */
    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener listener, UpDeviceDetectListener detectListener) {
        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.attachToolkit start. ");
        // 1. 注册监听器。
        if (listener != null) {
            // A non-null listener replaces the stored one even when the toolkit is already
            // attached. A null argument keeps the previously stored listener.
            toolkitListenerRef.set(listener);
        }
        if (detectListener != null) {
            detectListenerRef.set(detectListener);
        }

        // 2. 重复执行的判断。
        if (toolkitAttached.get()) {
            // When already attached, a success result is returned at once without touching the
            // SDK. The new listeners take effect, but area and feature are not re-sent.
            final UpStringResult.UpSuccessResult result = new UpStringResult.UpSuccessResult("WifiDeviceToolkit has been already attached.");
            WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.attachToolkit end, result = WifiDeviceToolkit has been already attached");
            return Observable.just(result);
        }

        // 3. 准备 uSDK 的监听器和选项。
        Map<String, Object> params = new HashMap<>(2);
        // The attach action finds the SDK listeners and options through these keys. area and
        // feature go in as they are, so they are null if setWifiDeviceToolkitAppId was never
        // called.
        params.put("usdk-manager-listener", managerListener);
        params.put("usdk-device-manager-listener", deviceManagerListener);
        params.put("usdk-area-key", area);
        params.put("usdk-features-key", feature);

        // 4. 执行 attachToolkit，成功后标记为已注册。
        return this.<String>execute("attachToolkit", params)
                .doAfterNext(result -> {
                    // doAfterNext runs after the subscriber has received the result. An error
                    // signal, such as an unknown action, never reaches this code and leaves the
                    // flag unchanged.
                    WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.attachToolkit end, attachToolkit status = {}", result.isSuccessful());
                    // Only a successful result marks the toolkit as attached. After a failed
                    // result the flag stays false, so the next attachToolkit call goes to the SDK
                    // again.
                    if (result.isSuccessful()) {
                        toolkitAttached.set(true);
                    }
                });
    }

    /**
     * 注销 toolkit 监听器，并执行 toolkit 的注销。
     *
     * @return 指示注销是否成功。
     */
    @Override
    public Observable<UpDeviceResult<String>> detachToolkit() {
        // Both listeners are cleared at call time, before any SDK result and regardless of it.
        // Discovery callbacks stop reaching the old detect listener at once, through the null
        // checks in deviceManagerListener.
        toolkitListenerRef.set(null);
        detectListenerRef.set(null);

        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.detachToolkit start. ");
        // When the toolkit is not attached, nothing is sent to the SDK and a success result is
        // returned instead.
        if (toolkitAttached.get()) {
            return this.<String>execute("detachToolkit", null)
                    .doAfterNext(result -> {
                        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.detachToolkit end, detachToolkit status = {}", result.isSuccessful());
                        // The flag is cleared only on success. A failed detach leaves the toolkit
                        // marked as attached, so a later detachToolkit call tries the SDK again.
                        if (result.isSuccessful()) {
                            toolkitAttached.set(false);
                        }
                    });
        }
        final UpStringResult.UpSuccessResult result = new UpStringResult.UpSuccessResult("WifiDeviceToolkit has been already detached.");
        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.detachToolkit end, result = WifiDeviceToolkit has been already detached.");
        return Observable.just(result);
    }

    /**
     * 连接远程设备。
     *
     * @param controlInfo 设备列表。
     * @param params      连接的参数。
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> connectRemoteDevices(List<UpDeviceBaseInfo> controlInfo, Map<String, ? super Object> params) {
        // A null params map is replaced by an empty HashMap, so the action always receives a map
        // here.
        return execute("connectRemoteDevices", params == null ? new HashMap<>() : params);
    }

    /**
     * 断开远程设备的连接。
     *
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> disconnectRemoteDevices() {
        // Unlike connectRemoteDevices, null is passed as params, so the action receives no map.
        return execute("disconnectRemoteDevices", null);
    }

    /**
     * 获取 toolkit 托管的设备列表。
     *
     * @return 设备基础信息列表。
     */
    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList() {
        // Also passes null params. The action alone decides which devices are listed.
        return execute("getDeviceList", null);
    }

    /**
     * 注册设备监听器，并保存该设备的上报监听器。
     *
     * @param deviceId       设备 id。
     * @param reportListener 设备监听器。
     * @return 指示注册是否成功。
     */
    @Override
    public Observable<UpDeviceResult<String>> attachDevice(String deviceId, UpDeviceReportListener reportListener) {
        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.attachDevice start, deviceId = {} ", deviceId);

        // The shared deviceListener is passed to the attach action so the SDK can deliver this
        // device's events to it.
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        params.put("usdk-device-listener", deviceListener);
        return this.<String>execute("attachDevice", params)
                .doAfterNext(result -> {
                    WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.attachDevice end, deviceId = {}, result = {} ", deviceId, result.toString());
                    // The report listener is stored whenever a result arrives, whether or not it
                    // reports success. It is stored only for a non-blank id and a non-null
                    // listener. Events the SDK delivers before this point are not routed to it.
                    if (UpDeviceHelper.isNotBlank(deviceId) && reportListener != null) {
                        reportListenerCarrier.put(deviceId, reportListener);
                    }
                });
    }

    /**
     * 注销设备监听器，并清除该设备的上报监听器。
     *
     * @param deviceId 设备 id。
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> detachDevice(String deviceId) {
        WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.detachDevice start, deviceId = {}", deviceId);
        return this.<String>execute("detachDevice", paramsOfDeviceId(deviceId))
                .doAfterNext(result -> {
                    WifiDeviceToolkitLog.logger().debug("WifiDeviceToolkitImpl.detachDevice end, deviceId = {}, result = {}", deviceId, result.toString());
                    // Clears every report listener of the id once a result arrives, whether or not
                    // it reports success. Blank ids are skipped.
                    if (UpDeviceHelper.isNotBlank(deviceId)) {
                        reportListenerCarrier.clear(deviceId);
                    }
                });
    }

    /**
     * 获取设备的基础信息。
     *
     * @param deviceId 设备 id。
     * @return 设备的基础信息。
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId) {
        // The string must equal the getName of a registered action. Otherwise the returned
        // Observable errors with UnknownActionException on subscription.
        return execute("getDeviceInfo", paramsOfDeviceId(deviceId));
    }

    /**
     * 获取设备网络连接状态。
     *
     * @param deviceId 设备 id。
     * @return 设备网络连接状态。
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId) {
        return execute("getDeviceConnection", paramsOfDeviceId(deviceId));
    }

    /**
     * 获取设备的子设备列表。
     *
     * @param deviceId 设备 id。
     * @return 设备基础信息列表。
     */
    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId) {
        return execute("getSubDevList", paramsOfDeviceId(deviceId));
    }

    /**
     * 获取设备属性列表。
     *
     * @param deviceId 设备 id。
     * @return 设备属性列表。
     */
    @Override
    public Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId) {
        // The action name passed here is getDeviceAttributeList, which is not the same string as
        // the method name.
        return execute("getDeviceAttributeList", paramsOfDeviceId(deviceId));
    }

    /**
     * 获取设备提示列表。
     *
     * @param deviceId 设备 id。
     * @return 设备提示列表。
     */
    @Override
    public Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId) {
        return execute("getDeviceCautionList", paramsOfDeviceId(deviceId));
    }

    /**
     * 按名称获取设备的属性信息。
     *
     * @param deviceId 设备 id。
     * @param attrName 属性名称。
     * @param timeout  超时时间
     * @return 设备的属性信息。
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String attrName, int timeout) {
        // Starts from the device-id map and adds the attribute name and timeout. The timeout is
        // boxed as an Integer, and the action decides its unit.
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        params.put("usdk-device-attr-name", attrName);
        params.put("usdk-timeout", timeout);
        return execute("getDeviceAttribute", params);
    }

    /**
     * 执行设备命令。
     *
     * @param deviceId 设备 id。
     * @param cmd      设备命令。
     * @param timeout  超时时间
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand cmd, int timeout) {
        // If a data source is set, its rule call starts as a separate subscription on the io
        // scheduler, and its value or error is only logged. It is not chained to the command, so
        // the command neither waits for it nor fails with it.
        if (upDeviceDataSource != null && upDeviceDataSource.get() != null) {
            upDeviceDataSource.get().accordRuleDealScore()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(s -> WifiDeviceToolkitLog.logger().debug("Result: {}", s.toString()), e -> WifiDeviceToolkitLog.logger().debug("Result: {}", e.getMessage()));
        }
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        // The command and timeout sit beside the device id, and usdk-timeout is the same key used
        // by getDeviceAttributeByName.
        params.put("usdk-device-command", cmd);
        params.put("usdk-timeout", timeout);
        return execute("executeDeviceCommand", params);
    }

    /**
     * 附加设备资源。
     *
     * @param deviceId 设备 id。
     * @param add      需要附加的资源名称。
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> attachResource(String deviceId, String add) {
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        // Both resource methods use the usdk-resource-name key, so only the action name decides
        // whether the resource is added or removed.
        params.put("usdk-resource-name", add);
        return execute("attachResource", params);
    }

    /**
     * 去除设备资源。
     *
     * @param deviceId 设备 id。
     * @param remove   需要去除的资源名称。
     * @return 执行结果。
     */
    @Override
    public Observable<UpDeviceResult<String>> detachResource(String deviceId, String remove) {
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        params.put("usdk-resource-name", remove);
        return execute("detachResource", params);
    }

    /**
     * 执行一个 toolkit 命令。
     *
     * @param action      命令定义。
     * @param params      命令参数。
     * @param <ExtraData> 命令执行结果的泛型。
     * @return 执行结果。
     */
    @Override
    public <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> params) {
        // Nothing runs until subscription. First comes the name lookup, then the found executor
        // runs with the same action name and params, and flatMap passes through each result it
        // emits.
        return findByAction(action)
                .flatMap(executable -> executable.execute(action, params));
    }

    private Map<String, Object> paramsOfDeviceId(String deviceId) {
        // Returns a new mutable map on each call, so callers can add keys without affecting other
        // calls. The id is stored even when it is null or blank.
        Map<String, Object> params = new HashMap<>(2);
        params.put("usdk-device-id", deviceId);
        return params;
    }

    public void setUpDeviceDataSource(RuleDealScoreDataSource dataSource) {
        if (upDeviceDataSource != null) {
            // Replacing the source affects only later executeDeviceCommand calls. Passing null
            // turns the side call off.
            upDeviceDataSource.set(dataSource);
        }
    }

    @Override
    public Observable<UpDeviceResult<String>> startBoardFota(String deviceId) {
        // Uses only the device id. Progress is reported later through onBoardFOTAStatusChange to
        // the device's report listeners.
        return execute("startBoardFota", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId) {
        // These action names start with a capital letter, and HashMap lookup is case-sensitive, so
        // each must match its action's getName exactly.
        return execute("CheckBoardFotaInfo", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId) {
        return execute("FetchBoardFotaStatus", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId) {
        // The Boolean result type is whatever the IsModuleNeedOta action emits, passed through
        // execute unchanged.
        return execute("IsModuleNeedOta", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId) {
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        // Adds the app's version name, read from the context on each call, under app-version next
        // to the device id.
        params.put("app-version", WifiDeviceHelper.getVersionName(context));
        return execute("moduleOTA", params);
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId) {
        // History chunks arrive later through onBLEHistoryData for the device's report listeners.
        return execute("FetchBLEHistoryData", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId) {
        // Sends only the device id to the cancel action.
        return execute("CancelBLEHistoryData", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound(String deviceId) {
        // Uses the same device-id map as the other single-device queries.
        return execute("IsBound", paramsOfDeviceId(deviceId));
    }

    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId, Map<String, ? super Object> map) {
        Map<String, Object> params = paramsOfDeviceId(deviceId);
        if (map != null) {
            // Caller entries are copied after the id. A map that holds usdk-device-id therefore
            // overrides the deviceId argument: deviceId "A" with a map entry usdk-device-id "B"
            // sends "B".
            params.putAll(map);
        }
        return execute("getBindInfo", params);
    }

    @Override
    public Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        // Passes null params, like disconnectRemoteDevices, so the action receives no map.
        return execute("refreshUsdkDeviceList", null);
    }

    /**
     * 获取支持的协议
     */
    @Override
    public String getSupportProtocol() {
        // Returns a fixed identifier without asking the SDK or checking the toolkit state.
        return "haier-usdk";
    }
}
