package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * 设备列表过滤器
 */
public interface DeviceListFilter {

    /**
     * 过滤逻辑，返回过滤后的设备列表
     * @param device  当前设备实例
     * @param devices 待过滤的设备列表
     */
    List<AbsControlDevice> filterDevices(uSDKDevice device, List<AbsControlDevice> devices);

    /**
     * 过滤逻辑，按标志位返回过滤后的列表
     * @param device     当前设备实例
     * @param unlogin    过滤标志位
     * @param subDevices 子设备列表
     */
    List<AbsControlDevice> filterDevicesFlagged(uSDKDevice device, boolean unlogin,
                                                List<AbsControlDevice> subDevices);
}
