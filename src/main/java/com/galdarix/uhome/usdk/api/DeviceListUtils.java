/*
 * Filters uSDK devices by type and converts smart-pair lists between the uSDK and smart-layer pair
 * types. Both pair conversions treat a null input as empty and return a newly built list.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.smart.api.SmartDevicePair;

import java.util.ArrayList;
import java.util.List;

public class DeviceListUtils {

    private DeviceListUtils(){
    }

    /**
     * 根据设备Type过滤设备
     * @param devices 设备列表
     * @param deviceTypeList 要过滤的设备Type列表
     * @return 过滤之后的设备列表
     */
    public static ArrayList<uSDKDevice> filterDevicesByType(ArrayList<uSDKDevice> devices, ArrayList<uSDKDeviceTypeConst> deviceTypeList){
        // Nothing is filtered when there is no device list or type list, the type list is empty,
        // or ALL_TYPE is requested; the input list itself is returned, which may be null.
        if (devices == null
                || deviceTypeList == null
                || deviceTypeList.isEmpty()
                || deviceTypeList.contains(uSDKDeviceTypeConst.ALL_TYPE)){
            return devices;
        }
        return CollectionUtil.filter(devices, (uSDKDevice device) -> containsDeviceType(deviceTypeList, device));
    }

    private static boolean containsDeviceType(ArrayList deviceTypeList, uSDKDevice device) {
        // Matching uses equals on the device's type, so a device whose type is null is kept only
        // if the type list holds null.
        return deviceTypeList.contains(device.getType());
    }

    public static ArrayList<SmartDevicePair> toSmartPairs(List<USmartPair> pairList){
        if (pairList == null) {
            pairList = new ArrayList<>(0);
        }
        ArrayList<SmartDevicePair> list = new ArrayList<>(pairList.size());
        // USmartPair extends SmartDevicePair, so the elements are added as they are, with no
        // conversion.
        list.addAll(pairList);
        return list;
    }

    public static ArrayList<USmartPair> toUsdkPairs(List<SmartDevicePair> pairList){
        if (pairList == null) {
            pairList = new ArrayList<>(0);
        }
        ArrayList<USmartPair> list = new ArrayList<>(pairList.size());
        for (SmartDevicePair item : pairList) {
            // Each pair is rebuilt from its name and value, so the result holds USmartPair
            // instances even when the input holds plain SmartDevicePair objects.
            list.add(new USmartPair(item.getName(), item.getValue()));
        }
        return list;
    }

}
