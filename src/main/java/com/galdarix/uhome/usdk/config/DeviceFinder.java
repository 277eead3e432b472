/*
 * Waits for a device with a given id to show up in the device manager and reports it through an
 * ICallback. A request is parked in one of two expiring maps: remote waits are released by cloud
 * bind or add notifications, and local waits by search add or update events. A released request
 * goes to findDeviceAsync, which polls the device manager on a background task until the device
 * has the wanted net type or the request's TimeoutChecker expires. If the checker expires while
 * the request is still parked, the map evicts it and fails the callback with ERR_USDK_TIMEOUT. One
 * shared instance registers both listeners when it is built.
 */
package com.galdarix.uhome.usdk.config;

import androidx.annotation.NonNull;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.control.cloud.notify.NoopCloudListener;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.util.RetryTask;
import com.galdarix.uhome.usdk.timing.TimeoutChecker;

import java.util.Set;

public class DeviceFinder {

    /**
     * Passed to RetryTask.Completion together with the total timeout. doRetry also uses it as the
     * least remaining time that still justifies a cloud query.
     */
    private static final long CLOUD_QUERY_THRESHOLD_MS = 5000;

    /**
     * One parked wait. deviceId starts as the caller's id and is replaced by the full reported id
     * when the match is made by suffix.
     */
    private class PendingRequest {
        private String deviceId;
        private uSDKDeviceNetTypeConst netType;
        private TimeoutChecker timeoutChecker;
        private ICallback<uSDKDevice> callback;

        private PendingRequest(String deviceId, uSDKDeviceNetTypeConst netType, TimeoutChecker timeoutChecker, ICallback<uSDKDevice> callback) {
            this.deviceId = deviceId;
            this.netType = netType;
            this.timeoutChecker = timeoutChecker;
            this.callback = callback;
        }
    }

    /**
     * Holds requests from findDeviceRemote. Each entry expires when its own TimeoutChecker says
     * so, and the eviction fails the callback with a timeout. Taking an entry out first stops that
     * report, because the expiry task finds the key gone.
     */
    private ExpiringMap<String, PendingRequest> remoteWaitMap = new ExpiringMap<String, PendingRequest>() {

        @Override
        public void onEvicted(String deviceId, PendingRequest pendingRequest) {
            pendingRequest.callback.onFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            uSDKLogger.d("NewDeviceFind remote device<%s> timeout", deviceId);
        }
    };

    /**
     * Holds requests from findDeviceLocalEase and expires them the same way as the remote map.
     */
    private ExpiringMap<String, PendingRequest> localWaitMap = new ExpiringMap<String, PendingRequest>() {

        @Override
        public void onEvicted(String deviceId, PendingRequest pendingRequest) {
            pendingRequest.callback.onFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            uSDKLogger.d("NewDeviceFind local device<%s> timeout", deviceId);
        }
    };

    /**
     * Scans the keys in order and removes the first key that the reported id ends with. For
     * example, a parked "ABC123" matches a reported "0007ABC123". If several keys match, the
     * winner depends on the map's iteration order. Returns null when no key matches.
     */
    private PendingRequest takePendingByPostfix(String deviceId, ExpiringMap<String, PendingRequest> src) {
        Set<String> keys = src.keySet();
        for (String key : keys) {
            if (deviceId.endsWith(key)) {
                PendingRequest pend = src.remove(key);
                uSDKLogger.d("NewDeviceFind local device<%s> with postfix<%s>", deviceId, key, new Object[0]);

                return pend;
            }
        }

        return null;
    }

    /**
     * Tries an exact key first, then a suffix. On a suffix match the request takes the full id, so
     * the later device-manager lookup uses the id the cloud reported. Ids that no request waits
     * for are ignored.
     */
    private void onRemoteDeviceFound(String deviceId) {
        PendingRequest pend = this.remoteWaitMap.remove(deviceId);

        if (pend == null) {
            pend = takePendingByPostfix(deviceId, remoteWaitMap);

            if (pend != null) {
                pend.deviceId = deviceId;
            }
        }

        if (pend == null) {
            return;
        }

        notifyPending(pend);
    }

    /**
     * Local counterpart of onRemoteDeviceFound, driven by search events and working on
     * localWaitMap.
     */
    private void onLocalDeviceFound(String deviceId) {
        PendingRequest pend = this.localWaitMap.remove(deviceId);

        if (pend == null) {
            pend = takePendingByPostfix(deviceId, localWaitMap);

            if (pend != null) {
                pend.deviceId = deviceId;
            }
        }

        if (pend == null) {
            return;
        }

        notifyPending(pend);
    }

    /**
     * The instance is created on the first getInstance call, during class initialisation of the
     * holder.
     */
    private static class InstanceHolder {
        private static DeviceFinder instance = new DeviceFinder();
    }

    /**
     * Every construction adds one more listener to each dispatcher.
     */
    protected DeviceFinder() {
        registerCloudListener();

        registerSearchListener();
    }

    /**
     * Parks the request even when a device with this id already has the remote net type. Success
     * then comes only from a later cloud notification, and otherwise the request times out.
     */
    private void waitForRemoteDevice(String deviceId, TimeoutChecker timeoutChecker, ICallback<uSDKDevice> callback) {
        PendingRequest pending = new PendingRequest(deviceId, uSDKDeviceNetTypeConst.NET_REMOTE, timeoutChecker, callback);

        this.remoteWaitMap.putWithChecker(deviceId, pending, timeoutChecker);

        uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s>", deviceId);

        uSDKDevice unExist = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (unExist != null && unExist.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            // there is already an old device exist, but we also try to wait for remote one
            uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s> but it already with a old exist", deviceId);
        }
    }

    public static DeviceFinder getInstance() {
        return InstanceHolder.instance;
    }

    private void startRemoteWait(@NonNull String deviceId, TimeoutChecker timeoutChecker, ICallback<uSDKDevice> callback) {
        waitForRemoteDevice(deviceId, timeoutChecker, callback);
    }

    /***
     * 同步模式根据 deviceId 获取设备信息
     * @param deviceId 设备Id
     * @param timeoutChecker 超时检查
     * @param netType 网络类型
     * @return 设备
     */
    public uSDKDevice findDeviceSync(@NonNull String deviceId, TimeoutChecker timeoutChecker, uSDKDeviceNetTypeConst netType) {
        uSDKDevice gotDevice;
        // The lookup runs before the timeout check, so a device that is already present is
        // returned even when the checker has expired. It polls every 200 ms, so a 10 s budget
        // means about 50 lookups, and it returns null once the time is used up.
        while ((gotDevice = findDevice(deviceId, netType)) == null && !timeoutChecker.isTimeout()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                uSDKLogger.d("findDeviceWithNetTypeSync get excp %s", e);
                Thread.currentThread().interrupt();
            }
        }

        return gotDevice;
    }

    /**
     * Reuses the request's original checker, so the find gets only what is left of the caller's
     * deadline.
     */
    private void notifyPending(PendingRequest pend) {
        findDeviceAsync(pend.deviceId, pend.timeoutChecker, pend.netType, pend.callback);
    }

    /**
     * A null callback means nothing is done. An expired checker posts the timeout failure to the
     * main thread without starting the background search. Otherwise the result of findDeviceSync
     * becomes onSuccess, or ERR_USDK_DEVICE_NOT_FOUND when it is null.
     */
    private void findDeviceAsync(@NonNull String deviceId, TimeoutChecker timeoutChecker, uSDKDeviceNetTypeConst netType, ICallback<uSDKDevice> callback) {
        if (callback == null) {
            return;
        }

        if (timeoutChecker.isTimeout()) {
            this.postFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError(), callback);
            return;
        }

        new BackgroundTask<Void, uSDKDevice, uSDKDevice>() {
            @Override
            protected uSDKDevice doInBackground(Void... voids) {
                return findDeviceSync(deviceId, timeoutChecker, netType);
            }

            @Override
            protected void onPostExecute(uSDKDevice device) {
                if (device == null) {
                    uSDKLogger.i("NewDeviceFind find device<%s> fail netType:%s", deviceId, netType);
                    callback.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
                } else {
                    uSDKLogger.d("NewDeviceFind find device<%s> success netType:%s", deviceId, netType);
                    callback.onSuccess(device);
                }
            }
        }.execute();
    }

    /**
     * A null netType accepts any device. A device that exists but lacks the requested net type
     * counts as not found.
     */
    private uSDKDevice findDevice(String deviceId, uSDKDeviceNetTypeConst netType) {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (netType != null && device != null && !device.isNetTypeContain(netType)) {
            device = null;
        }

        return device;
    }

    private static void invokeFailure(ICallback<uSDKDevice> callback, uSDKError error) {
        callback.onFailure(error);
    }

    /**
     * Sends the failure to the main thread so the callback runs there, not on the caller's thread.
     */
    private void postFailure(uSDKError error, ICallback<uSDKDevice> callback) {
        if (callback == null) {
            return;
        }

        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(() -> invokeFailure(callback, error));
    }

    /**
     * Both add and update events count as local sightings. Removals do nothing.
     */
    private void registerSearchListener() {
        DeviceSearcher.getInstance().addListener(new ControlDeviceListener() {
            @Override
            public void onDeviceAdd(DeviceEntity deviceEntity) {
                onLocalDeviceFound(deviceEntity.getDevId());
            }

            @Override
            public void onDeviceRemove(DeviceEntity deviceEntity, int code) {
                uSDKLogger.d("nothing to do ~");
            }

            @Override
            public void onDeviceUpdate(DeviceEntity deviceEntity) {
                onLocalDeviceFound(deviceEntity.getDevId());
            }
        });
    }

    /**
     * Bind and added notifications both release remote waits by device id. Deletions are only
     * logged.
     */
    private void registerCloudListener() {
        CloudNotifyDispatcher.getInstance().addListener(new NoopCloudListener() {
            @Override
            public void onDeviceBind(String uid, String deviceTsn, String productId) {
                uSDKLogger.d("NewDeviceFind notifyDeviceBind devId = %s", deviceTsn);
                onRemoteDeviceFound(deviceTsn);
            }

            @Override
            public void onDeviceAdded(String deviceTsn, int status, String deviceType) {
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceAdd devId = %s", deviceTsn);
                onRemoteDeviceFound(deviceTsn);
            }

            @Override
            public void onDeviceDeleted(String deviceTsn, int uid, int code) {
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceDel devId = %s", deviceTsn);
            }
        });
    }

    /**
     * Each doRetry stops the task with succeed() in three cases: less than the threshold remains,
     * there is no cloud user, or the remote wait is gone. Otherwise it asks the cloud for the
     * device. With a 20000 ms budget, queries are made only while at least 5000 ms remain.
     */
    public void scheduleCloudQuery(String deviceId, long timeoutMs) {
        new RetryTask.Completion<uSDKDevice>(timeoutMs, CLOUD_QUERY_THRESHOLD_MS) {
            @Override
            public void doRetry(long remainingMs) {
                if (remainingMs < CLOUD_QUERY_THRESHOLD_MS) {
                    // no need query cloud because left time so little
                    succeed();

                    return;
                }

                CloudManager cloudUser = uSDKDeviceManager.getSingleInstance().getCloudUser();
                if (cloudUser == null) {
                    succeed();
                    return;
                }

                // The key is missing once the request was matched, evicted or cancelled, so no
                // further query is needed.
                if (!remoteWaitMap.containsKey(deviceId)) {
                    succeed();
                } else {
                    // Reached only while the remote request is still waiting: asks the cloud for
                    // the device.
                    CloudControlService.getInstance().requestDeviceInfo(deviceId);
                    // Calls onTimeout instead of succeed(), so this attempt does not finish the
                    // completion.
                    onTimeout();
                }
            }

            @Override
            public void doDeliver(CallbackResult<uSDKDevice> callback) {
                // Results reach callers through the wait maps, so the completion delivers nothing.
                uSDKLogger.d("nothing to do ~ ");
            }
        }.start();
    }

    /**
     * Removes the request without calling its callback. The expiry task then sees the key gone and
     * stops silently, so that callback is never invoked.
     */
    public void cancelRemoteWait(String deviceId) {
        remoteWaitMap.remove(deviceId);
    }

    public void cancelLocalWait(String deviceId) {
        localWaitMap.remove(deviceId);
    }

    /**
     * The deadline is fixed when the request is made. With timeoutMs 30000, isTimeout becomes true
     * only once more than 30000 ms have passed, because the comparison is strict.
     */
    public void findDeviceRemote(@NonNull String deviceId, long timeoutMs, boolean needQuery, ICallback<uSDKDevice> callback) {
        TimeoutChecker timeoutChecker = new TimeoutChecker() {
            long deadline = System.currentTimeMillis() + timeoutMs;

            @Override
            public boolean isTimeout() {
                return System.currentTimeMillis() > deadline;
            }
        };

        startRemoteWait(deviceId, timeoutChecker, callback);

        if (needQuery) {
            // query cloud device after some time within timeout
            scheduleCloudQuery(deviceId, timeoutMs);
        }
    }

    /**
     * Starts polling at once with the NET_LOCAL filter and does not wait for a search event.
     */
    public void findDeviceLocal(@NonNull String deviceId, TimeoutChecker timeoutChecker, ICallback<uSDKDevice> callback) {
        findDeviceAsync(deviceId, timeoutChecker, uSDKDeviceNetTypeConst.NET_LOCAL, callback);
    }

    /**
     * Parks the request before looking for an existing device, so an event that arrives between
     * the two steps is not missed. Whichever path removes the entry first, this one or
     * onLocalDeviceFound, handles the request, and only that path does.
     */
    public void findDeviceLocalEase(@NonNull String deviceId, TimeoutChecker timeoutChecker, ICallback<uSDKDevice> callback) {
        PendingRequest pending = new PendingRequest(deviceId, uSDKDeviceNetTypeConst.NET_LOCAL, timeoutChecker, callback);

        localWaitMap.putWithChecker(deviceId, pending, timeoutChecker);

        uSDKLogger.d("NewDeviceFind findDeviceLocalEase put device<%s> to wait map", deviceId);

        uSDKDevice gotDevice = findDevice(deviceId, uSDKDeviceNetTypeConst.NET_LOCAL);
        if (gotDevice == null) {
            return;
        }

        PendingRequest justPend = this.localWaitMap.remove(deviceId);

        if (justPend == null) {
            return;
        }

        uSDKLogger.d("NewDeviceFind findDeviceLocalEase direct gotDevice<%s> ", deviceId);

        // This direct hit calls the callback on the caller's thread, not through a posted task.
        justPend.callback.onSuccess(gotDevice);
    }

}
