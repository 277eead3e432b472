/*
 * Moves each device, device-manager and SDK-manager event onto the main thread, then hands it to
 * whichever listener is registered at that moment. Each public callback only posts a lambda to
 * MainThreadExecutor. The matching private static notify method runs later on the main thread and
 * looks the listener up there. Per-device events go to the device's own listener, device list,
 * bind and cloud-state events go to the device manager's listener, and session and business
 * messages go to the SDK manager's listener. When no listener is registered, the event is logged
 * and dropped, never queued for later.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听者通知器，负责通知监听者-异步方式
 */
public class AsyncListenerNotifier implements com.galdarix.uhome.usdk.api.interfaces.INotifyListener {

    @Override
    public void onDeviceAlarm(uSDKDevice dev, List<uSDKDeviceAlarm> alarms) {
        // The device and alarm list are captured by the lambda, but the listener is not read until
        // the task runs. A listener set or cleared between posting and running therefore decides
        // whether this alarm is delivered.
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyDeviceAlarm(dev, alarms);
        });
    }

    private static void notifyDeviceAlarm(uSDKDevice dev, List<uSDKDeviceAlarm> alarms) {
        // Runs on the main thread. The listener is fetched again for the call itself, so the null
        // check and the delivery both see the listener as it is at run time.
        if (dev.getDeviceListener() != null) {
            uSDKLogger.d("notify device alarm msg,device is:" + dev.toString());
            dev.getDeviceListener().onDeviceAlarm(dev, alarms);
        } else {
            // The warning names the device by both its id and its sub-device id, so sub-devices of
            // one parent can be told apart in the log.
            uSDKLogger.w("device <%s-%s> listener not register, so give up this alarm msg",
                    dev.getDeviceId(),
                    dev.getSubDeviceId());
        }
    }

    @Override
    public void onDeviceAttributeChange(uSDKDevice dev, List<uSDKDeviceAttribute> attributes) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyAttributeChange(dev, attributes);
        });
    }

    private static void notifyAttributeChange(uSDKDevice dev, List<uSDKDeviceAttribute> attributes) {
        if (dev.getDeviceListener() != null) {
            uSDKLogger.d("notify device attr change msg,device is:" + dev.toString());
            dev.getDeviceListener().onDeviceAttributeChange(dev, attributes);
        } else {
            uSDKLogger.w("device <%s-%s> listener not register, so give up this device attr change msg",
                    dev.getDeviceId(),
                    dev.getSubDeviceId());
        }
    }

    @Override
    public void onDeviceOnlineStatusChange(uSDKDevice dev, uSDKDeviceStatusConst status, int errorType) {
        // Same deferral as the other callbacks, written as an expression lambda. The error type
        // travels unchanged with the status.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyOnlineStatusChange(dev, status, errorType));
    }

    private static void notifyOnlineStatusChange(uSDKDevice dev, uSDKDeviceStatusConst status, int errorType) {
        if (dev.getDeviceListener() != null) {
            uSDKLogger.d("notify device online status change msg,device is:" + dev.toString());
            dev.getDeviceListener().onDeviceOnlineStatusChange(dev, status, errorType);
        } else {
            // Unlike the alarm and attribute paths, this warning prints the whole device through
            // toString rather than its id pair.
            uSDKLogger.w("device <%s> listener not register, so give up this device online status change msg",
                    dev.toString());
        }
    }

    @Override
    public void onDevicesAdd(List<uSDKDevice> added) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyDevicesAdded(added);
        });
    }

    private static void notifyDevicesAdded(List<uSDKDevice> added) {
        // The early return drops the whole batch. The list is passed on as received, so any
        // filtering must already have been done by the caller.
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices add message");
            return;
        }
        uSDKLogger.d("notify devices add message %s", added);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesAdd(added);
    }

    @Override
    public void onDevicesRemove(List<uSDKDevice> removed) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyDevicesRemoved(removed);
        });
    }

    private static void notifyDevicesRemoved(List<uSDKDevice> removed) {
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices remove message");
            return;
        }
        uSDKLogger.d("notify devices remove message %s", removed);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesRemove(removed);
    }

    @Override
    public void onDeviceBind(String houseId, String deviceId) {
        // The house id is received but not passed on. Only the device id reaches the manager
        // listener, whose onDeviceBind takes a single id. Unbinding follows the same pattern.
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyDeviceBound(deviceId);
        });
    }

    private static void notifyDeviceBound(String deviceId) {
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices binded message");
            return;
        }
        uSDKLogger.d("notify device binded message,devId is : " + deviceId);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceBind(deviceId);
    }

    @Override
    public void onDeviceUnBind(String houseId, String deviceId) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyDeviceUnbound(deviceId);
        });
    }

    private static void notifyDeviceUnbound(String deviceId) {
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up this devices unbinded message");
            return;
        }
        uSDKLogger.d("notify device unbinded message,devId is : " + deviceId);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceUnBind(deviceId);
    }

    @Override
    public void onSessionException(String token) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifySessionException(token);
        });
    }

    private static void notifySessionException(String token) {
        // These two events go to the SDK manager's listener, not the device manager's, so
        // registering a device manager listener alone does not receive them.
        if (uSDKManager.getSingleInstance().getManagerListener() == null) {
            uSDKLogger.d("SDKManagerListener not register,so give up this session exception message");
            return;
        }
        uSDKLogger.d("notify session exception message,token is:" + token);
        uSDKManager.getSingleInstance().getManagerListener().onSessionException(token);
    }

    @Override
    public void onBusinessMessage(String msg) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyBusinessMessage(msg);
        });
    }

    private static void notifyBusinessMessage(String msg) {
        if (uSDKManager.getSingleInstance().getManagerListener() == null) {
            uSDKLogger.d("SDKManagerListener not register,so give up this business message");
            return;
        }
        uSDKLogger.d("notify business message,message is:" + msg);
        uSDKManager.getSingleInstance().getManagerListener().onBusinessMessage(msg);
    }

    @Override
    public void onCloudConnectionStateChange(uSDKCloudConnectionState st) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyCloudStateChange(st);
        });
    }

    private static void notifyCloudStateChange(uSDKCloudConnectionState st) {
        // Cloud connection state is routed to the device manager listener, alongside the device
        // add and remove events.
        if (uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null) {
            uSDKLogger.d("DeviceManagerListener not register,so give up  cloud state message");
            return;
        }
        uSDKLogger.d("notify cloud state,state is:" + st);
        uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onCloudConnectionStateChange(st);
    }

    @Override
    public void onDeviceBaseInfoChange(List<uSDKDevice> devices) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifyBaseInfoChanged(devices);
        });
    }

    private static void notifyBaseInfoChanged(List<uSDKDevice> devices) {
        // Delivers one single-device callback per device, each to that device's own listener. A
        // device with no listener is skipped with a warning and the loop goes on to the rest. An
        // empty list delivers nothing.
        for (uSDKDevice device : devices) {
            if (device.getDeviceListener() != null) {
                uSDKLogger.d("notify base info changes ,device is:" + device.toString());
                device.getDeviceListener().onDeviceBaseInfoChange(device);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device base info msg",
                        device.getDeviceId());
            }
        }
    }

    @Override
    public void release() {
        // Asks the main-thread executor to remove its callbacks. This object keeps no state of its
        // own to clear.
        MainThreadExecutor.getInstance().removeCallbacks();
    }

    @Override
    public void onSubDeviceListChange(uSDKDevice parent, ArrayList<uSDKDevice> subList) {
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            notifySubDeviceListChange(parent, subList);
        });
    }

    private static void notifySubDeviceListChange(uSDKDevice dev, ArrayList<uSDKDevice> subList) {
        // The parent device's listener receives the whole sub-device list in a single call.
        if (dev.getDeviceListener() != null) {
            uSDKLogger.d("notify device sub dev list change,device is:" + dev.toString());
            dev.getDeviceListener().onSubDeviceListChange(dev, subList);
        } else {
            uSDKLogger.w("device <%s> listener not register, so give up this device sub dev list change.",
                    dev.getDeviceId());
        }
    }
}
