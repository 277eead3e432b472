/*
 * Looks up devices in an UpDeviceManager by deviceId, optionally narrowed by protocol, and turns
 * them into DeviceInfo models for this module. getDevice chooses between an exact protocol lookup
 * and a scan that prefers one fixed protocol. castDeviceInfo then attaches each device to its own
 * info object, and the getDeviceInfo shortcuts chain the two steps.
 */
package com.galdarix.uhome.uplus.multiscreen.data;

import com.galdarix.uhome.updevice.UpDeviceFilters;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备信息、设备列表工具类
 */
public class UpDeviceDataHelper {

    /**
     * 获取接口设备：校验 deviceId 和 protocol 信息
     * <p>
     * 1.如果 protocol 为空，尝试获取通过 deviceId 找到优先级最高的 Device 对象
     * 2.如果 protocol 不为空，校验 device 是否存在
     *
     * @return : com.galdarix.uhome.updevice.device.UpDevice
     */
    public static UpDevice getDevice(UpDeviceManager deviceManager, String protocol, String deviceId) {
        // A non-blank protocol names the device exactly, so the manager resolves it directly, and
        // the result may be null.
        if (UpDeviceHelper.isNotBlank(protocol)) {
            return deviceManager.getDevice(protocol, deviceId);
        } else {
            return getDeviceWithoutProtocol(deviceManager, deviceId);
        }
    }

    /**
     * 通过 deviceId 查找 device 对象，优先返回 haier-usdk 协议的设备，否则返回第一个匹配的设备
     *
     * @param deviceId deviceId
     * @return device 对象
     */
    public static UpDevice getDeviceWithoutProtocol(UpDeviceManager deviceManager, String deviceId) {
        UpDevice haDevice = null;
        UpDevice firstDevice = null;
        // Only devices whose info deviceId equals the argument pass the string filter. For
        // example, matches [A with another protocol, B with the preferred one] return B; [A, C]
        // with other protocols return A; no match returns null.
        for (UpDevice each : deviceManager.getDeviceList(UpDeviceFilters.createStringFilter(device -> device.getInfo()
                .deviceId(), deviceId))) {
            if (each == null) {
                continue;
            }
            // The first non-null match is kept before the protocol check, so it serves as the
            // fallback when the loop ends without a break.
            if (firstDevice == null) {
                firstDevice = each;
            }
            if (UpDeviceHelper.equals("haier-usdk", each.getInfo().protocol())) {
                haDevice = each;
                break;
            }
        }
        return (haDevice == null ? firstDevice : haDevice);
    }

    //----------------------------------------------------------------
    // 参数类型转换
    //----------------------------------------------------------------
    public static List<DeviceInfo> castDeviceList(List<UpDevice> deviceList) {
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        // A null input yields an empty, mutable list rather than null, so callers can iterate
        // without a null check.
        if (deviceList == null) {
            return deviceInfoList;
        }
        for (UpDevice each : deviceList) {
            DeviceInfo eachInfo = castDeviceInfo(each);
            if (eachInfo == null) {
                continue;
            }
            deviceInfoList.add(eachInfo);
        }
        return deviceInfoList;
    }

    public static DeviceInfo castDeviceInfo(UpDevice device) {
        UpDeviceInfo deviceBaseInfo = (device == null ? null : device.getInfo());
        // This also covers a null device. Any info that is not a DeviceInfo subclass gives null,
        // and castDeviceList skips those entries.
        if (!(deviceBaseInfo instanceof DeviceInfo)) {
            return null;
        }
        DeviceInfo deviceInfo = (DeviceInfo) deviceBaseInfo;
        // This changes the info object itself so it carries a reference back to its device;
        // casting again just sets the same reference.
        deviceInfo.setDevice(device);
        return deviceInfo;
    }


    //----------------------------------------------------------------
    // 其他获取设备的快捷方法
    //----------------------------------------------------------------
    public static DeviceInfo getDeviceInfo(UpDeviceManager deviceManage, String deviceId) {
        // Same as the three-argument form with a null protocol.
        return getDeviceInfo(deviceManage, null, deviceId);
    }

    public static DeviceInfo getDeviceInfo(UpDeviceManager deviceManage, String protocol, String deviceId) {
        UpDevice device = UpDeviceDataHelper.getDevice(deviceManage, protocol, deviceId);
        return castDeviceInfo(device);
    }
}
