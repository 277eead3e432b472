package com.galdarix.uhome.control.cloud.api;

import android.text.TextUtils;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.exception.SdkException;

/**
 * 云设备管理类
 *
 */
public class CloudManager {

    /**
     * 实际操作类
     */
    private CloudControlService service;

    /**
     * 服务器连接参数及设备管理类
     *
     * @param environmentId  服务器参数ID
     * @param appId          应用id
     * @param appSecret      应用secret
     * @param initModuleFlag 初始化模块标记
     * @throws SdkException 异常情况
     */
    private CloudManager(int environmentId, String appId, String appSecret, int initModuleFlag) throws SdkException {
        // The service instance comes from CloudControlService.getInstance(). createService
        // must then return RET_USDK_OK.
        service = CloudControlService.getInstance();
        ErrorConst retCode = service.createService(environmentId, appId, appSecret, initModuleFlag);

        // Any non-OK code aborts construction with SdkException, so create() never returns a
        // manager whose service setup failed.
        if (retCode != ErrorConst.RET_USDK_OK) {
            throw new SdkException(retCode.toError());
        }
    }

    /**
     * 注册云设备
     *
     * @param deviceId 设备id
     * @param devicePk 设备pk
     * @param virtualDevId 虚拟设备id
     * @return
     */
    public CloudDevice createDevice(String deviceId, String devicePk,
                                    String virtualDevId) {
        // The device is built before it is registered because its constructor needs this manager.
        CloudDevice cloudDevice = new CloudDevice(this, deviceId, devicePk, virtualDevId);
        service.registerDevice(deviceId, cloudDevice);
        return cloudDevice;
    }

    /**
     * 获取实例
     *
     * @param environmentId  服务器参数ID
     * @param appId          应用id
     * @param appSecret      应用secret
     * @param initModuleFlag 初始化模块标记
     *
     * @return
     * @throws SdkException
     */
    public static CloudManager create(int environmentId, String appId, String appSecret, int initModuleFlag)
            throws SdkException {
        return new CloudManager(environmentId, appId, appSecret, initModuleFlag);
    }

    /**
     * 启动服务
     *
     * @param setupCallback 启动返回回调
     */
    public void startService(ErrorCallback setupCallback) {
        // When service is null this returns without invoking setupCallback, so callers get no
        // result at all.
        if (isServiceReleased()) {
            return;
        }

        service.startService(setupCallback);
    }

    /**
     * 停止服务
     *
     * @param release 响应回调
     */
    public void stopService(ErrorCallback release) {
        // Same guard: with a null service, release is never called back.
        if (isServiceReleased()) {
            return;
        }

        service.stopService(release);
    }

    /**
     * 重新启动服务
     *
     * @param callback eroror回调
     */
    public void restartService(ErrorCallback callback) {
        // Same guard: with a null service, callback is never invoked.
        if (isServiceReleased()) {
            return;
        }

        service.stopService(null);
        service.startService(callback);
    }

    /**
     * 云端业务请求，然后执行相关业务
     *
     * @param cloudId  云端id
     * @param token    密钥
     * @param seq  序号
     * @param bundle   封装数据
     * @param callback Void 回调
     */
    public void sendRequest(String cloudId, String token, int seq, String bundle,
                            ICallback<Void> callback) {
        service.bindDevice(cloudId, token, seq, bundle, callback);
    }

    /**
     * 关闭并释放当前服务，请在确认不再使用的时候调用
     */
    public void shutdown() {
        service.deleteService(null);
    }

    /**
     * 注销设备实例
     *
     * @param id 设备id
     */
    public void unregisterDevice(String id) {
        service.unregisterDevice(id);
    }

    /**
     * 获取实际控制类
     */
    protected CloudControlService getService() {
        return service;
    }

    private boolean isServiceReleased() {
        return service == null;
    }

    /**
     * 添加云监听
     *
     * @param listener 云设备回调
     */
    public void addListener(CloudEventListener listener) {
        service.setCloudListener(listener);
    }

    /**
     * 查找设备
     *
     * @param id 设备id
     * @return 设备
     */
    public CloudDevice findDevice(String id) {
        // A null or empty id, an unknown id, or a registered device that is not a CloudDevice all
        // yield null.
        AbsControlDevice dev = TextUtils.isEmpty(id)? null : service.getDevice(id);
        return dev instanceof CloudDevice? (CloudDevice)dev : null;
    }

    /**
     * 获取连接状态
     *
     * @return 设备连接状态
     */
    public ConnectState getConnectState() {
        return service.getConnectState();
    }

    /**
     * 获取最后更新时间
     *
     * @return 最后更新时间
     */
    public long getLastUpdateTime() {
        return service.getNativeHandle();
    }

}
