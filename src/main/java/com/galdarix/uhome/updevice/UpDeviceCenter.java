package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import io.reactivex.Observable;

import java.util.List;

/**
 * Entry point for the local device cache and the broker registry. Devices are addressed by the
 * type and id pair, brokers by scheme. Operations that may reach remote state return n of
 * UpDeviceResult, while lookups return immediately.
 */
public interface UpDeviceCenter {

    /** 初始化服务 */
    Observable<UpDeviceResult<String>> prepare();

    /** 反初始化服务 */
    Observable<UpDeviceResult<String>> release();

    /** Center 是否初始化完成 */
    boolean isReady();

    /**
     * Registered through attach and removed through detach.
     */
    interface Listener {
        /**
         * 用于监听设备列表变化
         * @param deviceList 设备列表
         */
        void onDeviceListChange(List<UpDevice> deviceList);
    }

    /**
     * 绑定监听
     * @param listener 监听设备列表的监听器
     * @param async 是否异步
     */
    void attach(Listener listener, boolean async);

    /** 解绑监听，不再监听列表 */
    void detach(Listener listener);

    /** 获取设备列表 */
    List<UpDevice> getDeviceList();

    /**
     * 获取经过过滤后的设备列表
     * @param filter 过滤设备的规则
     */
    List<UpDevice> getDeviceList(UpDeviceFilter filter);

    /**
     * 同步设备列表
     * @param syncState 是否要同步远程设备状态
     */
    Observable<UpDeviceResult<List<UpDevice>>> updateDeviceList(boolean syncState);

    /**
     * 根据设备类型及设备 Id 获取本地缓存的设备
     * @param type 设备类型
     * @param id 设备Id
     */
    UpDevice getDevice(String type, String id);

    /**
     * 刷新本地缓存的设备状态
     * @param type 设备类型
     * @param id 设备Id
     * @param syncState 是否要同步远程设备状态
     */
    Observable<UpDeviceResult<UpDevice>> updateDeviceInfo(String type, String id, boolean syncState);

    /** 清除设备列表 */
    void clearDeviceList();

    /** 销毁本地缓存的设备 */
    UpDevice destroyDevice(String type, String id);

    /**
     * 创建设备
     * @param deviceInfo 设备基本信息
     * @return 创建的设备
     */
    UpDevice createDevice(UpDeviceInfo deviceInfo);

    /** 支持的协议，如 xxx://device?deviceid=xxx&&type=xxx */
    String[] getSupportProtocols();

    /** 注册设备通信接口 */
    void registerDeviceBroker(UpDeviceBroker broker) throws UpDeviceException.DuplicateBrokerException;

    /** 放弃注册设备通信接口 */
    UpDeviceBroker unregisterDeviceBroker(String scheme);

    /**
     * 获取已注册的设备通信接口
     * @param scheme 设备协议，如 xxx://device?deviceid=xxx&&type=xxx
     */
    UpDeviceBroker getBroker(String scheme);

}
