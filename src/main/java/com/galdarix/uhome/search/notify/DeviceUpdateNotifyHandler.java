/*
 * Filters device-update notifications for the search layer and applies them to cached entities.
 * For cloud-module messages, onNotify copies the bind timestamp onto an already cached entity,
 * then drops every message that is not from the ble or local module. For ble messages,
 * handleBleUpdate decides whether the notification belongs to device configuration; when it
 * returns true, processing stops there. Otherwise the DeviceEntity already held by
 * DeviceEntityFactory is looked up, overwritten field by field from the notification and published
 * through SearchEventDispatcher.postDeviceUpdate.
 */
package com.galdarix.uhome.search.notify;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceUpdateNotifyHandler extends NotifyHandler {

    /**
     * Returns true when the notification has been consumed, either routed to configuration or
     * discarded. Returns false when onNotify should continue with the control path. Non-ble
     * modules, and messages with none of the three flags at 1, return false. A controllable
     * message also returns false after posting its config-device delete.
     */
    private boolean handleBleUpdate(DeviceUpdateNotify notify) {
        String module = notify.getModule();
        if (!"ble".equalsIgnoreCase(module)) {
            return false;
        }

        // Configurable path: the device is reported as found for configuration, then a control
        // delete with reason 6 is posted for the same id. BleSearchService uses that reason to
        // drop the device from its control list, or to report a removal for an id it never cached.
        if (notify.getConfigurable() == 1 || notify.getTriggerConfigurable() == 1) {
            String devId = null;
            // The configuration id depends on the connection kind. accessoryWifi == 1 uses the
            // Wi-Fi MAC and also requires selfBind == 1; any other value uses the Bluetooth
            // address.
            if (notify.getAccessoryWifi() == 1) {
                if (notify.getSelfBind() != 1) {
                    uSDKLogger.w("SelfBound != 1, so give up %s", notify);
                    return true;
                }
                devId = notify.getWifiMac();
            } else {
                devId = notify.getBdAddress();
            }
            if (TextUtils.isEmpty(devId)) {
                uSDKLogger.w("devId is empty, so give up %s", notify);
                return true;
            }

            SearchEventDispatcher.getInstance().postConfigDeviceFound(devId,
                    notify.getBleDevId(),
                    notify.getName(),
                    notify.getTypeMain(),
                    notify.getTypeMinor(),
                    notify.getProductCode(),
                    notify.getAccessoryWifi(),
                    notify.getRssi(),
                    notify.getTriggerConfigurable());
            SearchEventDispatcher.getInstance().postDeviceDelete(module, devId, 6);
            return true;
        } else if (notify.getControllable() == 1) {
            if (notify.getAccessoryWifi() == 1) {
                if (notify.getLocalkeyValid() != 1) {
                    uSDKLogger.w("isLocalkeyValid != 1, so give up %s", notify);
                    return true;
                }
            } else {
                uSDKLogger.d("isLocalkeyValid == 1,but AccessoryWifi ==1 " +
                        ",can not give up %s", notify);
            }
            SearchEventDispatcher.getInstance().postConfigDeviceDelete(notify.getDevId(), 9);
        }

        return false;
    }

    @Override
    public void onNotify(BasicNotify msg) {
        DeviceUpdateNotify notify = (DeviceUpdateNotify) msg;

        // Cloud messages can only refresh an entity that already exists; the module check below
        // then drops them.
        if ("cloud".equals(notify.getModule())) {
            DeviceEntityFactory df = DeviceEntityFactory.getInstance();
            DeviceEntity device = df.getDeviceEntity(notify.getDevId());
            if (device != null) {
                device.setBindTimestamp(notify.getBindTimestamp());
            }
        }

        // 只处理 ble 和 local 模块的通知
        if (!"ble".equalsIgnoreCase(notify.getModule()) && !"local".equalsIgnoreCase(notify.getModule())) {
            return;
        }

        uSDKLogger.d("SEARCH", "LO", "notify search device<%s> update msg %s",
                new Object[]{"" + notify.getDevId(), notify});

        String module = notify.getModule();
        //设备配置业务过滤
        boolean isBle = module.equalsIgnoreCase("ble");

        // A ble message with all three flags at 0 is neither configurable nor controllable, so it
        // is dropped before handleBleUpdate runs.
        if (isBle && notify.getConfigurable() == 0 && notify.getControllable() == 0 && notify.getTriggerConfigurable() == 0) {
            uSDKLogger.d("SEARCH", "LO", "notify (getConfigurable and getControllable and triggerConfigurable) == 0",
                    new Object[0]);
            return;
        }

        // 已交给配网业务处理的通知不再走控制流程
        if (handleBleUpdate(notify)) {
            uSDKLogger.d("SEARCH", "LO", "notify to config business", new Object[0]);
            return;
        }

        //设备控制过滤
        if (TextUtils.isEmpty(notify.getDevId())) {
            uSDKLogger.d("SEARCH", "LO", "Controllable dev devId must not null", new Object[0]);
            return;
        }

        DeviceEntityFactory df = DeviceEntityFactory.getInstance();
        // ble entities are looked up by bleDevId and local ones by devId. This handler never
        // creates an entity, so an update for an unknown id is only logged.
        DeviceEntity device = df.getDeviceEntity(isBle ? notify.getBleDevId() : notify.getDevId());
        if (device == null) {
            uSDKLogger.e("SEARCH", "LO", "notify a illegal device update msg %s", new Object[]{notify});
            return;
        }
        // The cached entity is mutated in place. devId is overwritten from the notification, and
        // BleSearchService uses that value as its cache key.
        device.setModule(notify.getModule());
        device.setDevId(notify.getDevId());
        // ble updates copy only the Bluetooth id and accessoryWifi. Local updates copy network
        // addressing, versions and flags; busy and supportNetworkQuality become true for any
        // positive value.
        if (isBle) {
            device.setBleDevId(notify.getBleDevId());
            device.setAccessoryWifi(notify.getAccessoryWifi());
        } else {
            device.setWifiDevId(notify.getDevId());
            device.setMac(notify.getWifiMac());
            device.setUplusId(notify.getUplusId());
            device.setIp4Address(notify.getIp4hostAddress());
            device.setIp6Address(notify.getIp6hostAddress());
            device.setPort(notify.getPort());
            device.setSharedPort(notify.getSharedPort());
            device.setSoftwareType(notify.getSoftwareType());
            device.setBusy(notify.getBusy() > 0);
            device.setSupportNetworkQuality(notify.getSupportNetworkQuality() > 0);
            device.setSmartlinkSeed(notify.getSmartlinkSeed());
            device.setConfigMode(notify.getConfigMode());
            device.setHardwareVersion(notify.getHardwareVer());
            device.setSoftwareVersion(notify.getSoftwareVer());
            device.setBindTimestamp(notify.getBindTimestamp());
        }
        device.setProductCode(notify.getProductCode());
        device.setTypeInfo(DeviceTypeInfo.parse(notify.getProtocol()));
        device.setProtocolVersion(notify.getProtocolVers());
        device.setSecurityVersion(notify.getSecurityVersionName());

        // The original module string is posted unchanged, and BleSearchService compares it exactly
        // against "ble".
        SearchEventDispatcher.getInstance().postDeviceUpdate(module, device);
    }
}
