/*
 * Tracks devices reported by the native local search and keeps that search running in step with
 * network changes. start, stop and network events run the synchronized tryStartNative and
 * tryStopNative inside BackgroundTasks; these call startSearch2 or stopSearch2 with type 1 and set
 * the running flag from the native result. Add, update and delete events for network type "local"
 * arrive through the overridden hooks, change devicesById and DeviceEntityFactory, and are
 * forwarded to every registered ControlDeviceListener. A successful stop posts a delete through
 * SearchEventDispatcher for each held device. Network changes drive starts and restarts only after
 * registerNetworkListener is called.
 */
package com.galdarix.uhome.search.service;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.ConnectStatus;
import com.galdarix.library.common.network.NetworkChangeCallback;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.notify.SearchEventDispatcher;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkSearchService extends SearchBaseService {

    /**
     * Copy-on-write list: the notify loops iterate a snapshot, so a listener added or removed
     * during a notification takes effect from the next one.
     */
    private final List<ControlDeviceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Keyed by getDevId() as stored by onControlDeviceUpdate.
     */
    private ConcurrentHashMap<String, DeviceEntity> devicesById = new ConcurrentHashMap<>();

    /**
     * Set only by tryStartNative and tryStopNative, from the native return codes.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Network id of the previous change event, initially the network name read at construction;
     * the Wi-Fi case compares against it to detect a switch.
     */
    private String lastNetworkId;

    private NetworkSearchService() {
        lastNetworkId = NetworkUtils.getNetworkName(SdkConfig.getInstance().getContext());
    }

    /**
     * Kept in a field so that registerNetworkListener and unregisterNetworkListener pass the same
     * object; a fresh method reference each time would be a different object, and removal could
     * not match it.
     */
    private NetworkChangeCallback networkListener = this::onNetworkChanged;

    private void onNetworkChanged(ConnectStatus state) {

        // An enabled hotspot always restarts the search, ahead of the availability checks.
        if (state.isApEnabled()) {
            restart();
        } else if (state.isAvailable()) {

            switch (state.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    restart();
                    break;
                // Wi-Fi starts the search if it is stopped, and restarts it only when the network
                // id differs from the previous event, as when moving from one Wi-Fi network to
                // another.
                case ConnectivityManager.TYPE_WIFI:
                    uSDKLogger.d("mLastNetworkId <%s>", NetworkUtils.getNetworkName(SdkConfig.getInstance().getContext()));
                    if (!isRunning()) {
                        startAsync(null);
                    } else if (!lastNetworkId.equals(state.getNetworkId())) {
                        restart();
                    }
                    break;
                // Mobile data stops the search; other connection types leave it as it is.
                case ConnectivityManager.TYPE_MOBILE:
                    stopAsync(null);
                    break;
            }
        } else {
            stopAsync(null);
        }
        // Updated after the comparison, so the next event compares against this one.
        lastNetworkId = state.getNetworkId();
    }

    /**
     * The constructor reads SdkConfig's context to seed lastNetworkId at the moment getInstance
     * first loads this holder.
     */
    private static class Holder {
        private static NetworkSearchService INSTANCE = new NetworkSearchService();
    }

    public static NetworkSearchService getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected void onControlDeviceDelete(String networkType, String devId, int errorCode) {

        // Only "local" events are handled; a null id is logged and ignored.
        if (!"local".equalsIgnoreCase(networkType)) {
            return;
        }

        if (devId == null) {
            uSDKLogger.e("handleControlDeviceDel with null deviceId");
            return;
        }

        // Removing first means a repeated delete for the same id finds nothing and notifies no
        // one; the factory entry is removed only after listeners have been told.
        DeviceEntity deviceEntity = devicesById.remove(devId);
        if (deviceEntity == null) {
            uSDKLogger.d("SEARCH", "SCK", "device %s not found ,so ignore notifyDeviceDelete", devId);
            return;
        }

        notifyDeviceRemoved(deviceEntity, errorCode);
        DeviceEntityFactory.getInstance().removeDevice(devId);
    }

    @Override
    protected void onControlDeviceUpdate(String networkType, DeviceEntity deviceEntity) {

        if (!"local".equalsIgnoreCase(networkType)) {
            return;
        }
        // deviceEntity must not be null, since getDevId is called on it directly.
        DeviceEntity tmp = devicesById.get(deviceEntity.getDevId());

        // The first event for an id registers it with DeviceEntityFactory, stores the entity and
        // reports it added; later events report an update, and the entity already in the map stays
        // as it is.
        if (tmp == null) {

            DeviceEntityFactory.getInstance().addDevice(deviceEntity.getDevId());
            devicesById.put(deviceEntity.getDevId(), deviceEntity);
            notifyDeviceAdded(deviceEntity);
        } else {
            notifyDeviceUpdated(deviceEntity);
        }
    }

    private void notifyDeviceRemoved(DeviceEntity deviceEntity, int errorCode) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceDel deviceInfo =  " + deviceEntity);
        for (ControlDeviceListener l : listeners) {
            l.onDeviceRemove(deviceEntity, errorCode);
        }
    }

    private void notifyDeviceAdded(DeviceEntity deviceEntity) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceAdd deviceInfo =  " + deviceEntity);
        for (ControlDeviceListener l : listeners) {
            l.onDeviceAdd(deviceEntity);
        }
    }

    private void notifyDeviceUpdated(DeviceEntity deviceEntity) {
        uSDKLogger.d("SEARCH", "SCK", "sendDeviceUpdate deviceInfo =  " + deviceEntity);
        for (ControlDeviceListener l : listeners) {
            l.onDeviceUpdate(deviceEntity);
        }
    }

    public void addListener(ControlDeviceListener l) {
        listeners.add(l);
    }

    public void removeListener(ControlDeviceListener l) {
        listeners.remove(l);
    }

    /**
     * Needs SdkConfig's context; without it the callback fails with ERR_USDK_NOT_CALL_INIT and
     * nothing starts.
     */
    public void start(ICallback<Void> callback) {

        if (SdkConfig.getInstance().getContext() != null) {
            startAsync(callback);
        } else {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService please call init before startService ");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_NOT_CALL_INIT.toError());
        }
    }

    private void startAsync(ICallback<Void> callback) {

        // The result is reported in onPostExecute; a null callback, as passed by network events
        // and restart, is only logged.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStartNative();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {

                if (null == callback) {
                    uSDKLogger.i("SEARCH", "SCK", "startService callback is null,so give up this callback.");
                } else if (ErrorConst.RET_USDK_OK == errorConst) {
                    CallbackUtils.successCallback(callback, null);
                } else {
                    CallbackUtils.failureCallback(callback, errorConst.toError());
                }
            }
        }.execute();
    }

    /**
     * Synchronized with tryStopNative, so a start and a stop never run at the same time. A service
     * that is already running returns OK at once, before the main-thread check.
     */
    private synchronized ErrorConst tryStartNative() {

        if (isRunning()) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch already running");
            return ErrorConst.RET_USDK_OK;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCK", "tryStartNativeSearch error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch");

        int ret = nativeSearch.startSearch2(1);

        // running becomes true only when the native call returns 0; any other code is mapped
        // through getErrorConstById and returned.
        setRunning(ret == 0);

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch  ret %d.", ret);
        return ErrorConst.getErrorConstById(ret);
    }

    public void stop(ICallback<Void> callback) {

        // When the SDK is uninitialised or the search is not running, the callback gets success at
        // once and the native search is not touched.
        if (SdkConfig.getInstance().getContext() != null && isRunning()) {
            stopAsync(callback);
        } else {
            CallbackUtils.successCallback(callback, null);
            uSDKLogger.d("SEARCH", "SCK", "stopService service not running");
        }
    }

    private void stopAsync(ICallback<Void> callback) {

        new BackgroundTask<Void, Void, ErrorConst>() {

            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopNative();
            }

            @Override
            protected void onPostExecute(ErrorConst errorConst) {

                if (ErrorConst.RET_USDK_OK == errorConst) {
                    // Takes a copy of the ids first, so each id present now gets one delete post
                    // even if the map changes meanwhile; the cast makes keySet resolve to
                    // AbstractMap's Set-returning method instead of ConcurrentHashMap's
                    // KeySetView. These posts happen only after a successful stop.
                    for (String devId : new ArrayList<>(((AbstractMap<String, DeviceEntity>) devicesById).keySet())) {
                        uSDKLogger.d("SEARCH", "SCK", "stopNativeService mDeviceMap remove devId: " + devId);
                        SearchEventDispatcher.getInstance().postDeviceDelete("local", devId, 65537);
                    }
                    CallbackUtils.successCallback(callback, null);
                } else {
                    CallbackUtils.failureCallback(callback, errorConst.toError());
                }
            }
        }.execute();
    }

    private synchronized ErrorConst tryStopNative() {

        final boolean run = isRunning();
        if (!run) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch already not running");
            return ErrorConst.RET_USDK_OK;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCK", "tryStopNativeSearch error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch");

        int ret = nativeSearch.stopSearch2(1);

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch ret %d.", ret);
        // A zero return sets running to false; a nonzero return leaves it true, so a failed stop
        // can be tried again.
        setRunning(ret != 0);

        return ErrorConst.getErrorConstById(ret);
    }

    /**
     * The search starts again whether the stop succeeded or failed, and only after the stop task
     * has reported its result. Example: an Ethernet event while running runs tryStopNative, then
     * tryStartNative.
     */
    private void restart() {

        stopAsync(new ICallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                startAsync(null);
            }

            @Override
            public void onFailure(uSDKError error) {
                startAsync(null);
            }
        });
    }

    private boolean isRunning() {
        return running.get();
    }

    private void setRunning(boolean b) {
        running.set(b);
    }

    /**
     * A null or empty id gives null; otherwise the map key is tried first, then a linear scan of
     * the values comparing getDevId.
     */
    public DeviceEntity getDevice(String deviceId) {

        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        DeviceEntity device = devicesById.get(deviceId);
        if (device != null) {
            return device;
        }
        for (DeviceEntity target : devicesById.values()) {
            if (deviceId.equals(target.getDevId())) {
                return target;
            }
        }
        return null;
    }

    /**
     * A null list, or one containing ALL_TYPE, returns every device; otherwise only devices whose
     * non-null category is in the list are returned, so entries without a category are left out.
     */
    public ArrayList<DeviceEntity> getDevices(ArrayList<DeviceCategory> categories) {

        ArrayList<DeviceEntity> result = new ArrayList<>();
        if (categories == null || categories.contains(DeviceCategory.ALL_TYPE)) {
            result.addAll(devicesById.values());
            return result;
        }

        for (DeviceEntity device : devicesById.values()) {
            if (device != null && device.getDeviceCategory() != null) {
                if (categories.contains(device.getDeviceCategory())) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Uses SdkConfig's context, so call it after init; unregisterNetworkListener removes the same
     * networkListener object.
     */
    public void registerNetworkListener() {
        NetworkMonitorManager.getInstance().addObserver(SdkConfig.getInstance().getContext(), networkListener);
    }

    public void unregisterNetworkListener() {
        NetworkMonitorManager.getInstance().removeObserver(SdkConfig.getInstance().getContext(), networkListener);
    }
}
