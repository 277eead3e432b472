/*
 * Wraps one device entry as a card that relays the device's reports to its own listeners. The
 * constructor attaches an internal listener to the device. On each report, that listener may first
 * rebuild the provider's attribute list, then forwards the report. The rebuild happens only once
 * per card. It runs after the device's extended API is prepared, or on the first report if
 * attribute filtering is turned off. attach() replays the current device state right away, so a
 * new listener never waits for the next report. destoryCard() detaches from the device and drops
 * all references.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base.BaseProvider;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDevice;

import java.util.ArrayList;
import java.util.List;

public class DevCard {

    private DeviceInfo deviceInfo;
    private DevProvider provider;
    /**
     * Passed to the provider refresh, and decides whether that refresh waits for the extended API
     * to be prepared.
     */
    private volatile boolean isFilterAttris = true;
    /**
     * Becomes true after the single provider refresh and is never reset, so the refresh runs at
     * most once per card; isPrepared() also requires it.
     */
    private volatile boolean notNeedRefreshProviderData;

    /**
     * The one listener registered on the device; every report reaches attached listeners only
     * through it.
     */
    private UpDeviceListener listener = new UpDeviceListener() {
        @Override
        public void onDeviceReport(int i, UpDevice upDevice) {
            boolean upEngineDevicePrepared = isUpEngineDevicePrepared();
            if (upDevice instanceof LogicEngineDevice) {

                Log.logger().trace("deviceInfo deviceId={}, configState={}, type={}", upDevice.deviceId(), ((LogicEngineDevice) upDevice).getConfigState(), deviceInfo.typeName());
            } else {
                Log.logger().trace("deviceInfo deviceId={}, type={}", upDevice.deviceId(), deviceInfo.typeName());
            }
            // Only the first report that meets the condition triggers a refresh; later reports
            // skip straight to forwarding.
            if (!notNeedRefreshProviderData) {
                if (upEngineDevicePrepared || !isFilterAttris) {
                    refreshProviderData();
                    notNeedRefreshProviderData = true;
                }
            }
            // Forwarding comes after the refresh, so listeners see provider data already rebuilt
            // for this report.
            for (UpDeviceListener updateListener : listeners) {
                updateListener.onDeviceReport(i, upDevice);
            }
        }
    };

    private List<UpDeviceListener> listeners;

    public DevCard(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        listeners = new ArrayList<>();
        notNeedRefreshProviderData = false;
        // Listening starts at construction, before any provider is set.
        attachListener();
    }

    public boolean isFilterAttris() {
        return isFilterAttris;
    }

    public void setFilterAttris(boolean filterAttris) {
        isFilterAttris = filterAttris;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DevProvider getProvider() {
        return provider;
    }

    public void setProvider(DevProvider provider) {
        this.provider = provider;
    }

    /**
     * An engine device counts as prepared only when its extended API is ready and the one-time
     * refresh has run; any other device is prepared once it exists, and a missing device or info
     * gives false.
     */
    public boolean isPrepared() {
        if (deviceInfo != null) {
            UpDevice device = deviceInfo.getDevice();
            if (device != null) {
                if (device instanceof UpEngineDevice) {
                    return ((UpEngineDevice) device).isExtApiPrepared() && notNeedRefreshProviderData;
                }
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Same check as isPrepared() but without the refresh flag; the report handler uses it to
     * decide whether to refresh.
     */
    private boolean isUpEngineDevicePrepared() {
        if (deviceInfo != null) {
            UpDevice device = deviceInfo.getDevice();
            if (device != null) {
                if (device instanceof UpEngineDevice) {
                    return ((UpEngineDevice) device).isExtApiPrepared();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Merges new data into the held info; does nothing once the card is destroyed.
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (this.deviceInfo != null) {
            this.deviceInfo.updateInfo(deviceInfo);
        }
    }

    /**
     * Adds a listener and immediately reports the current device state to all listeners.
     */
    public void attach(UpDeviceListener listener) {
        // The list is null after destoryCard(), so attaching afterwards creates a new one.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        notifyDeviceChanged();
    }

    public void detach(UpDeviceListener listener) {
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private void notifyDeviceChanged() {
        // The replay sends a state-change event through the internal listener, so it can also
        // trigger the one-time refresh.
        if (listener != null && deviceInfo.getDevice() != null) {
            listener.onDeviceReport(UpDeviceListener.EVENT_DEVICE_STATE_CHANGE, deviceInfo.getDevice());
        }
    }

    public void destoryCard() {
        if (deviceInfo != null) {
            // The listener is detached before deviceInfo is cleared, because the device is
            // reachable only through it.
            if (deviceInfo.getDevice() != null) {
                deviceInfo.getDevice().detach(listener);
            }
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        deviceInfo = null;
        provider = null;
    }

    private void attachListener() {
        if (deviceInfo != null) {
            if (deviceInfo.getDevice() != null) {
                deviceInfo.getDevice().attach(listener);
                return;
            }
        }
        Log.logger().warn("deviceInfo is null or device is null,attach failed");
    }

    /**
     * Only BaseProvider instances get their attribute list rebuilt; any other provider is left as
     * is.
     */
    private void refreshProviderData() {
        DevProvider provider = getProvider();
        if (provider != null) {
            if (provider instanceof BaseProvider) {
                ((BaseProvider) provider).refreshAttrListByActual(isFilterAttris);
            }
        }
    }
}
