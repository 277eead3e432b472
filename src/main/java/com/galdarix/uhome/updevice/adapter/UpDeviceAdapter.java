package com.galdarix.uhome.updevice.adapter;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 设备管理适配器。
 *
 * <br>按产品协议管理多个设备插件{@link UpDeviceBroker},
 * 不带协议参数的操作作用于默认产品协议。
 *
 */

public interface UpDeviceAdapter extends UpDeviceBroker {

    /**
     * 注册设备插件,以插件工具箱支持的产品协议为标识。
     * <br>产品协议为空时不注册。
     *
     * @param broker 设备插件。
     * @throws UpDeviceException.DuplicateBrokerException 该产品协议已注册。
     */
    void registerDeviceBroker(UpDeviceBroker broker) throws UpDeviceException.DuplicateBrokerException;

    /**
     * 注销指定的设备插件(仅当其仍为该产品协议下注册的插件时)。
     *
     * @param broker 设备插件。
     */
    void unregisterDeviceBroker(UpDeviceBroker broker);

    /**
     * 注销指定产品协议的设备插件。
     *
     * @param protocol 产品协议。
     * @return 被注销的设备插件,没有时为null。
     */
    UpDeviceBroker unregisterDeviceBroker(String protocol);

    /**
     * 查询设备插件注册情况:获取支持的产品协议。
     *
     * @return 已经注册产品协议数组。
     */
    String[] getSupportProtocols();

    /**
     * 查询设备插件注册情况:获取默认产品协议。
     *
     * @return 设备默认协议。
     */
    String getDefaultProtocol();

    /**
     * 查询设备插件注册情况:获取指定协议的设备插件实现。
     *
     * <br>即根据产品协议获取设备插件对象实例。
     *
     * @param protocol 指定的产品协议。
     * @return 对应的设备插件。
     */
    UpDeviceBroker getBroker(String protocol);

    /**
     * 查询设备工具箱是否准备就绪。
     * <br>此接口不是异步。
     *
     * @param protocol 焦点产品协议。
     * @return {@code true} - 设备工具箱准备完成，可以供客户进行操作。
     * {@code false} - 设备工具箱没有初始化或非READY状态。此时如果要操作设备需要手动{@link #prepareToolkit(String)}。
     */
    boolean isToolkitReady(String protocol);

    /**
     * 获取设备工具箱:即实现与设备进行带协议信息交换(命令指令发现等)操作。
     *
     * @param protocol 指定协议产品焦点。
     * @return 设备工具箱,该协议没有注册设备插件时为null。
     */
    UpDeviceToolkit getToolkit(String protocol);

    /**
     * 初始化设备管理环境:进行操作设备等前准备(即{@link UpDeviceToolkit}工具箱)。
     *
     * @param protocol 焦点产品协议。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> prepareToolkit(String protocol);

    /**
     * 重置设备管理环境:将之前{@link #prepareToolkit(String)}的操作进行回退。
     *
     * @param protocol 焦点产品协议。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> releaseToolkit(String protocol);

    /**
     * 监听{@link UpDeviceToolkit}工具箱就绪状态:即管理(监听)设备初始化的第一步。
     *
     * @param toolkitListener 设备工具箱事件。
     * @param detectListener  设备扫描事件。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> attachToolkit(String protocol,
                                            UpDeviceToolkitListener toolkitListener,
                                            UpDeviceDetectListener detectListener,
                                            boolean isKeepUsed);

    /**
     * 取消监听{@link UpDeviceToolkit}工具箱就绪状态。
     *
     * @param toolkitListener 设备工具箱事件。
     * @param detectListener  设备扫描事件。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> detachToolkit(String protocol,
                                            UpDeviceToolkitListener toolkitListener,
                                            UpDeviceDetectListener detectListener);

    /**
     * 监听指定deviceId的设备状态:即你想获取对应设备的状态信息。
     *
     * @param listener   指定协议的设备状态变更回调。
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> attachDevice(String protocol,
                                           String deviceId,
                                           UpDeviceReportListener listener,
                                           boolean isKeepUsed);

    /**
     * 取消监听指定deviceId的设备状态:
     *
     * @return 当前操作的可订阅流。
     */
    Observable<UpDeviceResult<String>> detachDevice(String protocol, String deviceId, UpDeviceReportListener listener);

    /**
     * 获取指定产品协议的网关参数。
     *
     * @param protocol 产品协议。
     * @return 网关信息。
     */
    Map<String, ? super Object> getGatewayParams(String protocol);

    /**
     * 设置指定产品协议的网关参数。
     *
     * @param protocol 产品协议。
     * @param params   网关信息。
     */
    void setGatewayParams(String protocol, Map<String, ? super Object> params);

}
