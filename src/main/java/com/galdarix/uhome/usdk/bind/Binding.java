/*
 * Exported entry point with one bind method per pairing method: Bluetooth with Wi-Fi, pure
 * Bluetooth, SoftAP, SmartLink, QR code, camera-scanned QR code and slave devices. Each method
 * builds the matching binder from its info object and starts it with an anonymous callback. That
 * callback casts the success payload to uSDKDevice and forwards results, plus progress or
 * network-switch notices where the caller's interface has them. Success and failure go through
 * CallbackUtils, except in the camera flow, which uses a MainThreadQrCallback wrapper. The
 * instance is a lazily created singleton.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.registry.CamClassRegistry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;

/**
 * 设备绑定提供配网操作,包括AP绑定跟二维码绑定
 * 绑定成功返回uSDKDevice对象
 */
@ExportedApi
public class Binding {

    /**
     * 获取单例
     *
     * @return
     */
    @ExportedApi
    public static Binding getSingleInstance() {
        // Holder idiom: INSTANCE is created when InstanceHolder is first loaded, that is, on the
        // first call here, and JVM class initialisation makes that happen once even across
        // threads.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 静态内部类
     */
    private static class InstanceHolder {
        private static Binding INSTANCE = new Binding();
    }

    /**
     * 防止外部new对象
     */
    private Binding() {
    }

    /**
     * 蓝牙配网
     *
     * @param configurableDevice {@link ConfigurableDeviceInfo}
     * @param callback           接口回调函数
     */
    @ExportedApi
    public void bindDeviceByBLE(ConfigurableDeviceInfo configurableDevice, BLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // The device is attached only when an info object is given; a null info is still passed on
        // to BleConfigBind.
        if (bleBindInfo != null) {
            bleBindInfo.setConfigurableDevice(configurableDevice);
        }
        BleConfigBind bleConfigBind = new BleConfigBind(bleBindInfo);
        bleConfigBind.bind(new DefaultBindCallback() {
            @Override
            public void onSuccess(Object data) {
                // The binder's payload is typed Object, so a value that is not a uSDKDevice would
                // throw ClassCastException here.
                uSDKDevice device = (uSDKDevice) data;
                dispatchSuccess(device);
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String uplusID, String note) {
                // Progress is optional for the caller: with a null callback the event is logged
                // instead of failing.
                if (callback != null) {
                    callback.notifyProgress(bindProgress, uplusID, note);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }


            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    /**
     * 纯蓝牙配网
     *
     * @param bleBindInfo 纯蓝牙绑定对象
     * @param callback    绑定回调，返回绑定设备对象
     */
    @ExportedApi
    public void bindPureBLEDevice(PureBLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // No notifyProgress override here, so any progress this binder reports falls to
        // DefaultBindCallback's logging default.
        PureBleBinder binder = new PureBleBinder(bleBindInfo);
        binder.bind(new DefaultBindCallback() {

            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }

            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    /**
     * AP设备配网接口
     *
     * @param softApBindInfo SoftApBindInfo对象
     * @param callback       回调接口
     */
    @ExportedApi
    public void bindDeviceBySoftAp(SoftApBindInfo softApBindInfo, final ISoftApResultCallback<uSDKDevice> callback) {
        SoftApBindProcess bindProcess = new SoftApBindProcess(softApBindInfo);
        // Implements IBindCallback directly rather than DefaultBindCallback, so every notification
        // method is given here, including switchNetworkNotify, which is forwarded to the SoftAP
        // callback.
        bindProcess.bind(new IBindCallback() {
            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }

            @Override
            public void switchNetworkNotify() {
                if (callback != null) {
                    callback.switchNetworkNotify();
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String uplusID, String note) {
                if (callback != null) {
                    callback.notifyProgress(bindProgress, uplusID, note);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    /***
     * 配网接口
     * @param smartLinkBindInfo  smartLinkBindInfo对象
     * @param callback  回调接口
     */
    @ExportedApi
    public void bindDeviceBySmartLink(SmartLinkBindInfo smartLinkBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        SmartLinkBinder smartLinkBinder = new SmartLinkBinder(smartLinkBindInfo);
        smartLinkBinder.bind(new DefaultBindCallback() {
            @Override
            public void notifyProgress(BindProgress bindProgress, String uplusID, String note) {
                // With a null caller, progress is dropped silently; unlike the BLE path, nothing
                // is logged.
                if (callback == null) {
                    return;
                }
                callback.notifyProgress(bindProgress, uplusID, note);
            }


            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }

            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }

        });
    }

    /**
     * 二维码绑定/手动配网模式
     *
     * @param qrCodeBindInfo 二维码绑定对象
     * @param callback       回调函数
     */
    @ExportedApi
    public void bindDeviceByQRCode(QRCodeBindInfo qrCodeBindInfo, final ICallback<uSDKDevice> callback) {
        QrCodeBinder qrCodeBinder = new QrCodeBinder(qrCodeBindInfo);
        // Only success and failure are forwarded, since the caller's ICallback has no progress
        // method.
        qrCodeBinder.bind(new DefaultBindCallback() {

            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }

            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });

    }


    /**
     * 基于摄像感应的绑定
     *
     * @param cameraQRCodeBindInfo
     * @param callback
     */
    @ExportedApi
    public void bindDeviceByCameraScanQRCode(CameraQRCodeBindInfo cameraQRCodeBindInfo, final IBindByCameraScanQRCodeCallback callback) {
        // Fails at once when no camera entrance class is registered; the raw callback is called
        // directly here, so it must not be null.
        if (CamClassRegistry.getEntranceClass() == null) {
            callback.onFailure(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL.toError());
            return;
        }
        // All later events go through this wrapper instead of the raw callback.
        final IBindByCameraScanQRCodeCallback bindByCameraScanQRCodeCallback = new MainThreadQrCallback(callback);
        CameraQRCodeBinder cameraQRCodeBinder = new CameraQRCodeBinder(cameraQRCodeBindInfo);
        cameraQRCodeBinder.bind(new DefaultBindCallback() {

            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }

            public void dispatchSuccess(uSDKDevice data) {
                bindByCameraScanQRCodeCallback.onSuccess(data);
            }

            @Override
            public void onFailure(uSDKError error) {
                bindByCameraScanQRCodeCallback.onFailure(error);
            }

            @Override
            public void onQRCodeImage(Bitmap data) {
                bindByCameraScanQRCodeCallback.onQRCodeImageCallback(data);
            }
        });
    }

    /**
     * Same shape as the SmartLink path: progress is forwarded when the caller is non-null, and
     * success and failure go through CallbackUtils.
     */
    @ExportedApi
    public void bindSlaveDevice(SlaveDeviceBindInfo slaveDeviceBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        SlaveDeviceBinder slaveDeviceBinder = new SlaveDeviceBinder(slaveDeviceBindInfo);
        slaveDeviceBinder.bind(new DefaultBindCallback() {
            @Override
            public void notifyProgress(BindProgress bindProgress, String uplusID, String note) {
                if (callback == null) {
                    return;
                }
                callback.notifyProgress(bindProgress, uplusID, note);
            }


            public void dispatchSuccess(uSDKDevice data) {
                CallbackUtils.successCallback(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }

            @Override
            public void onSuccess(Object data) {
                dispatchSuccess((uSDKDevice) data);
            }
        });
    }


}
