package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

/**
 * 实现该接口可以接受到来自设备的数据，如透传协议，状态更新等
 */
@ExportedApi
public abstract class DeviceListener implements IuSDKDeviceListenerWithResource {

    /**
     * 透传信息接收
     *
     * @param device srcDev
     * @param unique 透传唯一标识
     * @param data   数据
     */
    @Override
    @ExportedApi
    public void onReceive(uSDKDevice device, String unique, byte[] data) {
        // The defaults only log a warning, so subclasses override just the callbacks they need.
        uSDKLogger.w(" please implementing interfaces<onReceive> that business needs");
    }

    /**
     * 模组OTA升级状态通知
     *
     * @param deviceInfo 当前设备
     * @param otaInfo    当前OTA状态
     */
    @ExportedApi
    public void onBoardFOTAStatusChange(uSDKDevice deviceInfo, FOTAStatusInfo otaInfo) {
        // Not marked @Override, unlike onReceive; it is a hook of this class itself.
        uSDKLogger.w(" please implementing interfaces<onBoardFOTAStatusChange> that business needs");
    }

    /**
     * 设备BLE实时数据上报
     * @param deviceInfo 设备信息
     * @param data       数据
     */
    @ExportedApi
    public void onBLERealTimeData(uSDKDevice deviceInfo, byte[] data) {
        uSDKLogger.w(" please implementing interfaces<onBLERealTimeData> that business needs");
    }

    /**
     * 设备BLE历史数据上报
     * @param deviceInfo 设备信息
     * @param total      数据总量
     * @param current    当前量
     * @param data       数据
     */
    @ExportedApi
    public void onBLEHistoryData(uSDKDevice deviceInfo, int total, int current, byte[] data) {
        // total and current describe progress through the history upload.
        uSDKLogger.w(" please implementing interfaces<onBLEHistoryData> that business needs");
    }

}
