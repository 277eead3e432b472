/*
 * Acts as the single report listener the broker hands to the toolkit for every attached device.
 * Each callback takes the device id from the event's base info, looks up the app listeners stored
 * under that id through the inherited get, and forwards the event through the broker's shared
 * DefaultNotification. Devices with no stored listeners produce no dispatch, because the
 * notification drops null or empty lists. combineKey builds the device label used in the broker's
 * attach and detach result messages.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;

import java.util.List;

public class DefaultReportListener extends DefaultBrokerHolder<UpDeviceReportListener>
        implements UpDeviceReportListener {

    /**
     * The broker is kept by the base class and reached through getBroker when an event arrives.
     */
    DefaultReportListener(DefaultDeviceBroker broker) {
        super(broker);
    }

    @Override
    public void onDeviceInfoChange(UpDeviceBaseInfo deviceBaseInfo) {
        // The base info must be non-null, since its deviceId is read before anything else; the
        // list returned for that id decides who is notified.
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyDeviceInfoChange(deviceBaseInfo, listeners);
    }

    @Override
    public void onConnectionChange(UpDeviceBaseInfo deviceBaseInfo,
                                   UpDeviceConnection connection) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyConnectionChange(deviceBaseInfo, connection, listeners);
    }

    @Override
    public void onSubDevListChange(UpDeviceBaseInfo deviceBaseInfo,
                                   List<UpDeviceBaseInfo> children) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifySubDevListChange(deviceBaseInfo, children, listeners);
    }

    @Override
    public void onAttributesChange(UpDeviceBaseInfo deviceBaseInfo,
                                   List<UpDeviceAttribute> attributes) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyAttributesChange(deviceBaseInfo, attributes, listeners);
    }

    @Override
    public void onDeviceCaution(UpDeviceBaseInfo deviceBaseInfo, List<UpDeviceCaution> cautions) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyDeviceCaution(deviceBaseInfo, cautions, listeners);
    }

    @Override
    public void onDeviceReceive(UpDeviceBaseInfo deviceBaseInfo,
                                String text, byte[] data) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        // Text and raw bytes are forwarded unchanged, so any decoding is left to the app
        // listeners.
        getBroker().getNotification().notifyDeviceReceive(deviceBaseInfo, text, data, listeners);
    }

    @Override
    public void onDeviceUpdateBoardFotaStatus(UpDeviceBaseInfo deviceBaseInfo,
                                              UpDeviceFotaStatusInfo upDeviceFotaStatusInfo) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyUpdateBoardFotaStatus(deviceBaseInfo, upDeviceFotaStatusInfo, listeners);
    }

    @Override
    public void onBLERealTimeData(UpDeviceBaseInfo deviceBaseInfo, byte[] data) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyBLERealTimeData(deviceBaseInfo, data, listeners);
    }

    @Override
    public void onBLEHistoryData(UpDeviceBaseInfo deviceBaseInfo, DeviceBleHistoryInfo info) {
        List<UpDeviceReportListener> listeners = get(deviceBaseInfo.deviceId());
        getBroker().getNotification().notifyBLEHistoryData(deviceBaseInfo, info, listeners);
    }

    /**
     * Examples: ("p", "d1") gives "p->d1"; ("p", blank) gives "p"; a protocol that
     * UpDeviceHelper.isBlank reports as blank gives null, which string concatenation in the
     * broker's messages prints as "null".
     */
    String combineKey(String protocol, String deviceId) {
        if (UpDeviceHelper.isBlank(protocol)) {
            return null;
        }
        return UpDeviceHelper.isNotBlank(deviceId) ?
                protocol + "->" + deviceId : protocol;
    }
}
