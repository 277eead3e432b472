package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.CloudEventListener;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.api.ConnectState;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.search.service.BleSearchService;
import com.galdarix.uhome.search.service.NetworkSearchService;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.interfaces.DeviceStateListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.SdkException;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the user's devices, one uSDKDevice each, and keeps them up to date from the cloud session
 * and from the LAN and BLE searches; connects the user to the cloud and tells the app what
 * changes.
 */
public class uSDKDeviceManager {

    /** Keyed by the device id as uSDKDevice stores it (upper case). */
    private final ConcurrentHashMap<String, uSDKDevice> devices = new ConcurrentHashMap<>();

    private volatile CloudManager cloudUser;

    private IuSDKDeviceManagerListener deviceManagerListener;

    private DeviceStateListener smartListener;

    private final SearchListener lanListener = new SearchListener(uSDKDeviceNetTypeConst.NET_LOCAL);

    private final SearchListener bleListener = new SearchListener(uSDKDeviceNetTypeConst.NET_BLE);

    private uSDKDeviceManager() {
        NetworkSearchService.getInstance().addListener(lanListener);
        BleSearchService.getInstance().addControlListener(bleListener);
    }

    /**
     * The SDK starts the searches before it first asks for the manager: the devices they found by
     * then are taken in as if just reported.
     */
    private void takeFoundDevices() {
        for (DeviceEntity entity : DeviceSearcher.getInstance().getAllWifiDevices()) {
            lanListener.onDeviceAdd(entity);
        }
        for (DeviceEntity entity : DeviceSearcher.getInstance().getAllGatewayDevices()) {
            bleListener.onDeviceAdd(entity);
        }
    }

    private static class InstanceHolder {
        private static final uSDKDeviceManager INSTANCE = new uSDKDeviceManager();

        static {
            // Here, not in the constructor: a device made now asks for the manager already.
            INSTANCE.takeFoundDevices();
        }
    }

    public static uSDKDeviceManager getSingleInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The device of that id, or null when the manager has none.
     */
    public uSDKDevice getDevice(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? null : devices.get(deviceId.toUpperCase());
    }

    /**
     * The devices the app sees: all but those reached by BLE alone that nobody connected to.
     */
    public ArrayList<uSDKDevice> getDeviceList() {
        ArrayList<uSDKDevice> list = new ArrayList<>();
        for (uSDKDevice device : devices.values()) {
            if (!device.isHideDevice()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Adds the path of that net type to the device (made when the manager has none yet).
     */
    public uSDKDevice addDeviceById(String deviceId, String uplusId, uSDKDeviceNetTypeConst netType) {
        return enhanceDevice(new uSDKDevice.BaseInfo(deviceId, uplusId, null), netType);
    }

    /**
     * Adds the path of that net type, built from the base info, to its device (made when the
     * manager has none yet); a device that becomes visible is announced to the app.
     */
    public uSDKDevice enhanceDevice(uSDKDevice.BaseInfo baseInfo, uSDKDeviceNetTypeConst netType) {
        uSDKDevice device;
        boolean shown;
        synchronized (devices) {
            device = getDevice(baseInfo.getDevId());
            shown = device != null && !device.isHideDevice();
            if (device == null) {
                device = uSDKDevice.createDevice(baseInfo.getDevId(), baseInfo.getUplusId2());
                if (device == null) {
                    return null;
                }
                device.setDeviceDelListener(devices::remove);
                devices.put(device.getDeviceId(), device);
            }
        }
        device.updateControlDevice(baseInfo, netType);
        // The update may also have dropped the device again, when no path of it is left.
        if (!shown && !device.isHideDevice() && devices.get(device.getDeviceId()) == device) {
            ArrayList<uSDKDevice> added = new ArrayList<>(1);
            added.add(device);
            CallbackDispatcher.getInstance().onDevicesAdded(added);
        }
        return device;
    }

    /**
     * Drops the path of that net type from the device; the device goes when it has none left.
     */
    private void reduceDevice(String deviceId, uSDKDeviceNetTypeConst netType) {
        uSDKDevice device = getDevice(deviceId);
        if (device != null) {
            device.updateControlDevice(null, netType);
        }
    }

    /**
     * The user's cloud session, or null while the user is not connected to the cloud.
     */
    public CloudManager getCloudUser() {
        return cloudUser;
    }

    public uSDKCloudConnectionState getCloudConnectionState() {
        CloudManager user = cloudUser;
        return user == null ? uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_UNCONNECTED
                : uSDKCloudConnectionState.getInstance(user.getConnectState().name());
    }

    /**
     * Starts the user's cloud session with the user's id and token; the token is the one every
     * token-based call of the SDK uses from now on. The device list follows once the cloud is
     * connected. A session already running is closed first.
     */
    public void connectToCloud(final uSDKUserInfo userInfo, final ICallback<Void> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserID()) || TextUtils.isEmpty(userInfo.getUserToken())) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        if (cloudUser != null) {
            disconnectToCloud(new ICallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    connectToCloud(userInfo, callback);
                }

                @Override
                public void onFailure(uSDKError error) {
                    CallbackUtils.failureCallback(callback, error);
                }
            });
            return;
        }
        SdkConfig.getInstance().updateToken(userInfo.getUserToken());
        final CloudManager user;
        try {
            user = CloudManager.create(SdkConfig.getInstance().getArea(), userInfo.getUserID(),
                    userInfo.getUserToken(), 0);
        } catch (SdkException e) {
            uSDKLogger.e("connectToCloud create cloud user fail %s", e.getError());
            CallbackUtils.failureCallback(callback, e.getError());
            return;
        }
        user.addListener(cloudListener);
        cloudUser = user;
        user.startService(ec -> {
            if (ec == ErrorConst.RET_USDK_OK) {
                CallbackUtils.successCallback(callback, (Void) null);
            } else {
                cloudUser = null;
                CallbackUtils.failureCallback(callback, ec.toError());
            }
        });
    }

    /**
     * Ends the user's cloud session: the devices lose their cloud paths and the session is closed.
     */
    public void disconnectToCloud(final ICallback<Void> callback) {
        final CloudManager user = cloudUser;
        if (user == null) {
            CallbackUtils.successCallback(callback, (Void) null);
            return;
        }
        cloudUser = null;
        for (uSDKDevice device : new ArrayList<>(devices.values())) {
            device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
        }
        // Stop, then delete: both run in order on the SDK's message thread.
        user.stopService(stopped -> CloudControlService.getInstance().deleteService(deleted -> {
            CallbackDispatcher.getInstance().onCloudStateChange(getCloudConnectionState());
            CallbackUtils.successCallback(callback, (Void) null);
        }));
    }

    /**
     * Asks the cloud for the user's device list again; the devices arrive as the cloud reports
     * them.
     */
    public void refreshDeviceList(ICallback<Void> callback) {
        if (cloudUser == null) {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }
        CloudControlService.getInstance().requestDeviceList();
        CallbackUtils.successCallback(callback, (Void) null);
    }

    public void setDeviceManagerListener(IuSDKDeviceManagerListener listener) {
        this.deviceManagerListener = listener;
    }

    public IuSDKDeviceManagerListener getDeviceManagerListener() {
        return deviceManagerListener;
    }

    /**
     * The kinds of device the app hears of: all.
     */
    public ArrayList<uSDKDeviceTypeConst> getInterestedDeviceTypes() {
        ArrayList<uSDKDeviceTypeConst> types = new ArrayList<>(1);
        types.add(uSDKDeviceTypeConst.ALL_TYPE);
        return types;
    }

    /**
     * LAN devices are not kept online while the app is in the background.
     */
    public boolean isKeepLocalOnline() {
        return false;
    }

    /**
     * The selector that elects a device's control path; one per device.
     */
    public ControlDeviceSelector getDeviceFactory() {
        return new LoggingControlDeviceSelector();
    }

    /**
     * Listens to the smart-device service (the TV as a device): a device it hosts that comes or
     * goes changes the user's device list, which is then asked for again. Registered once.
     */
    public synchronized void registerSmartListener() {
        if (smartListener != null) {
            return;
        }
        smartListener = new DeviceStateListener() {
            @Override
            public void onCloudState(int state) {
                uSDKLogger.d("smart cloud state %d", state);
            }

            @Override
            public void onDeviceAdd(String deviceId) {
                refreshDeviceList(null);
            }

            @Override
            public void onDeviceRemove(String deviceId) {
                refreshDeviceList(null);
            }

            @Override
            public void onAuthToken(int state, String token) {
                uSDKLogger.d("smart auth token state %d", state);
            }
        };
        SmartDeviceManager.getInstance().addDeviceListener(smartListener);
    }

    /**
     * Destroys every device and forgets them, as the SDK stops.
     */
    public void releaseResources() {
        for (uSDKDevice device : new ArrayList<>(devices.values())) {
            device.destroy();
        }
        devices.clear();
    }

    private final CloudEventListener cloudListener = new CloudEventListener() {
        @Override
        public void onCloudState(ConnectState state, int errNo) {
            CallbackDispatcher.getInstance().onCloudStateChange(uSDKCloudConnectionState.getInstance(state.name()));
            for (uSDKDevice device : devices.values()) {
                device.onCloudStateChange();
            }
            if (state == ConnectState.CONNECTED) {
                CloudControlService.getInstance().requestDeviceList();
            }
        }

        @Override
        public void onCloudBusiness(String msg) {
            CallbackDispatcher.getInstance().onBusinessMessage(msg);
        }

        @Override
        public void onInvalidToken(String token) {
            CallbackDispatcher.getInstance().onSessionException(token);
            for (uSDKDevice device : devices.values()) {
                device.invalidToken();
            }
        }

        @Override
        public void onDeviceBind(String token, String deviceId, String typeId) {
            CallbackDispatcher.getInstance().onDeviceBound(token, deviceId);
        }

        @Override
        public void onDeviceUnbind(String token, String deviceId) {
            reduceDevice(deviceId, uSDKDeviceNetTypeConst.NET_REMOTE);
            CallbackDispatcher.getInstance().onDeviceUnbound(token, deviceId);
        }

        @Override
        public void onDeviceAdded(String deviceId, int online, String uplusId) {
            addDeviceById(deviceId, uplusId, uSDKDeviceNetTypeConst.NET_REMOTE);
        }

        @Override
        public void onDeviceDeleted(String deviceId, int errNo, int reason) {
            reduceDevice(deviceId, uSDKDeviceNetTypeConst.NET_REMOTE);
        }
    };

    /**
     * Hears one search (LAN or BLE) and hands its devices the path of that net type.
     */
    private class SearchListener implements ControlDeviceListener {
        private final uSDKDeviceNetTypeConst netType;

        SearchListener(uSDKDeviceNetTypeConst netType) {
            this.netType = netType;
        }

        @Override
        public void onDeviceAdd(DeviceEntity entity) {
            uSDKDevice device = enhanceDevice(new uSDKDevice.BaseInfo(entity.getDevId(), entity.getUplusId(),
                    entity.getBleDevId()), netType);
            if (device != null && entity.getDeviceType() != null) {
                device.setProtocolType(entity.getDeviceType());
            }
        }

        @Override
        public void onDeviceRemove(DeviceEntity entity, int reason) {
            reduceDevice(entity.getDevId(), netType);
        }

        @Override
        public void onDeviceUpdate(DeviceEntity entity) {
            onDeviceAdd(entity);
        }
    }
}
