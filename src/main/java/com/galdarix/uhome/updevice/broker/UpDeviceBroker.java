package com.galdarix.uhome.updevice.broker;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 设备插件化式管理。
 *
 * <br>所有的操作都是以UpDevice插件模式。
 *
 */

public interface UpDeviceBroker {

    /**
     * 查询设备工具箱是否准备就绪。
     *
     * @return {@code true} - 设备工具箱准备完成，可以供客户进行操作。
     * {@code false} - 设备工具箱没有初始化或非READY状态。此时如果要操作设备需要手动{@link #prepareToolkit()}.
     */
    boolean isToolkitReady();

    /**
     * 获取设备工具箱:即实现与设备进行带协议信息交换(命令指令发现等)操作。
     *
     * @return 设备工具箱。
     */
    UpDeviceToolkit getToolkit();

    /**
     * 初始化设备管理环境:进行操作设备等前准备(即{@link UpDeviceToolkit}工具箱)。
     *
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> prepareToolkit();

    /**
     * 重置设备管理环境:将之前{@link #prepareToolkit()}的操作进行回退。
     *
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> releaseToolkit();

    /**
     * 监听{@link UpDeviceToolkit}工具箱就绪状态:即管理(监听)设备初始化的第一步。
     *
     * @param toolkitListener 设备工具箱事件。
     * @param detectListener  设备扫描事件。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener toolkitListener,
                                            UpDeviceDetectListener detectListener,
                                            boolean isKeepUsed);

    /**
     * 取消监听{@link UpDeviceToolkit}工具箱就绪状态。
     *
     * @param toolkitListener 设备工具箱事件。
     * @param detectListener  设备扫描事件。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> detachToolkit(UpDeviceToolkitListener toolkitListener,
                                            UpDeviceDetectListener detectListener);

    /**
     * 监听指定deviceId的设备状态:即你想获取对应设备的状态信息。
     *
     * @param deviceId   设备id
     * @param listener   设备状态变更回调。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> attachDevice(String deviceId,
                                           UpDeviceReportListener listener,
                                           boolean isKeepUsed);

    /**
     * 取消监听指定deviceId的设备状态:
     *
     * @param deviceId 设备id
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> detachDevice(String deviceId,
                                           UpDeviceReportListener listener);

    /**
     * 设置网关参数。
     *
     * @param params 网关信息。
     */
    void setGatewayParams(Map<String, ? super Object> params);

    /**
     * 获取网关参数。
     *
     * @return 网关信息。
     */
    Map<String, ? super Object> getGatewayParams();

}
