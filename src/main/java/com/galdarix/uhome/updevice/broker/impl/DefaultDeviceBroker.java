/*
 * Connects application code to one device toolkit: app listeners are kept in three composite
 * listener objects, and the toolkit only ever sees those composites. prepareToolkit registers the
 * toolkit and detect composites with the toolkit. attachDevice passes the report composite to the
 * toolkit, which then fans device events out to the app listeners stored per device id. Attach and
 * detach calls change registrations only when their Observable is subscribed. Every successful
 * local attach is forwarded to toolkit.attachDevice, but a detach is forwarded only once no
 * listener is left for that device. The blocking getters read current device state so it can be
 * replayed to a new listener.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UpDeviceBroker的实现
 * 组合了工具包
 */
public class DefaultDeviceBroker implements UpDeviceBroker {

    /**
     * Every toolkit-facing call goes to this one instance; the constructor rejects null, so later
     * calls never null-check it.
     */
    private final UpDeviceToolkit toolkit;

    /**
     * A single dispatcher shared by the broker's own replay in notifyOnAttach and by the composite
     * listeners, which reach it through getNotification.
     */
    private final DefaultNotification notification;
    /**
     * Composites registered with the toolkit in place of app listeners; attachToolkit and
     * detachToolkit only add to or remove from them.
     */
    private final DefaultToolkitListener toolkitListener;
    private final DefaultDetectListener detectListener;
    /**
     * Holds app report listeners keyed by device id; the same object is passed to
     * toolkit.attachDevice for every device.
     */
    private final DefaultReportListener reportListener;

    /**
     * Guarded by its own monitor in getGatewayParams and setGatewayParams; it is never handed out
     * directly.
     */
    private final Map<String, ? super Object> gatewayParams;

    public DefaultDeviceBroker(UpDeviceToolkit toolkit, UpDeviceScheduler scheduler) {
        if (toolkit == null) {
            throw new IllegalArgumentException("UpDeviceToolkit cannot be NULL.");
        }
        this.toolkit = toolkit;

        // The notification is built before the listeners, which are given this broker and later
        // fetch the notification through getNotification.
        this.notification = new DefaultNotification(scheduler);
        this.toolkitListener = new DefaultToolkitListener(this);
        this.detectListener = new DefaultDetectListener(this);
        this.reportListener = new DefaultReportListener(this);

        this.gatewayParams = new HashMap<>();
    }

    /**
     * Package-private so DefaultReportListener can send its forwarded events through the same
     * dispatcher.
     */
    DefaultNotification getNotification() {
        return notification;
    }

    /**
     * 是否在UI线程上执行通知
     */
    public void setReportOnUI(boolean report) {
        // Changes the shared notifier, so it affects every later notification from the broker and
        // from all composite listeners.
        notification.setNotifyOnUI(report);
    }

    @Override
    public boolean isToolkitReady() {
        // Only STARTED counts as ready; every other toolkit state returns false.
        return toolkit.getToolkitState() == UpDeviceToolkitState.STARTED;
    }

    @Override
    public UpDeviceToolkit getToolkit() {
        return toolkit;
    }

    @Override
    public Observable<UpDeviceResult<String>> prepareToolkit() {
        // The broker's own composites are handed over here, not any app listener; app listeners
        // get toolkit and detect callbacks only by being added to these composites.
        return toolkit.attachToolkit(toolkitListener, detectListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseToolkit() {
        return toolkit.detachToolkit();
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener listener,
                                                   UpDeviceDetectListener detectListener,
                                                   boolean reportState) {
        // The protocol is read when the Observable is built, not when it is subscribed, and is
        // used only in the result text.
        final String protocol = toolkit.getSupportProtocol();
        return Observable.<UpDeviceResult<String>>create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // Registration runs inside subscribe, so nothing is added until a subscriber
                // arrives, and each new subscription repeats the add.
                toolkitListener.add(listener);
                DefaultDeviceBroker.this.detectListener.add(detectListener);
                emitter.onNext(new UpStringResult.UpSuccessResult("连接'" + protocol + "'工具成功"));
                emitter.onComplete();
            }
        }).doAfterNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> startDeviceToolkitResult) throws Exception {
                if (listener != null && startDeviceToolkitResult.isSuccessful()) {
                    //补发一次工具包状态
                    if (reportState) {
                        UpDeviceToolkitState state = toolkit.getToolkitState();
                        // The replay goes only to the newly attached listener, wrapped in a
                        // one-element list, not to every registered listener.
                        notification.notifyToolkitStateChange(protocol, state, UpDeviceHelper.asList(listener));
                    }
                }
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit(UpDeviceToolkitListener listener,
                                                   UpDeviceDetectListener detectListener) {
        final String protocol = toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // Success is emitted whether or not the listener was registered, so detaching an
                // unknown listener does not fail.
                toolkitListener.remove(listener);
                DefaultDeviceBroker.this.detectListener.remove(detectListener);
                emitter.onNext(new UpStringResult.UpSuccessResult("断开'" + protocol + "'工具成功"));
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(final String deviceId,
                                                  final UpDeviceReportListener listener,
                                                  final boolean notifyState) {
        final String protocol = toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // After put, the list is read back, and the attach counts as successful only if it
                // now contains this listener; that check is what can produce the failure result.
                reportListener.put(deviceId, listener);
                List<UpDeviceReportListener> listeners = reportListener.get(deviceId);
                String key = reportListener.combineKey(protocol, deviceId);
                boolean success = listeners != null && listeners.contains(listener);
                emitter.onNext(success ? new UpStringResult.UpSuccessResult("连接设备'" + key + "'成功") :
                        new UpStringResult.UpFailureResult("连接设备'" + key + "'失败"));
                emitter.onComplete();
            }
        }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceResult<String> attachDeviceResult) throws Exception {
                if (attachDeviceResult.isSuccessful()) {
                    return toolkit.attachDevice(deviceId, reportListener);
                }
                return Observable.just(attachDeviceResult);
            }
        }).doAfterNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> attachDeviceResult) throws Exception {
                if (attachDeviceResult.isSuccessful()) {
                    if (notifyState) {
                        notifyOnAttach(deviceId, listener);
                    }
                }
            }
        });
    }

    /**
     * Replays current state to one listener in a fixed order: info, connection, sub-devices,
     * attributes, cautions. It runs five blocking toolkit queries on the thread that emitted the
     * attach result. Without base info nothing at all is sent. A null connection is reported as
     * OFFLINE, so the connection is always replayed once info exists. Null sub-device, attribute
     * or caution lists are skipped.
     */
    private void notifyOnAttach(String deviceId, UpDeviceReportListener listener) {
        UpDeviceBaseInfo baseInfo = getDeviceBaseInfo(deviceId);
        if (baseInfo == null) {
            return;
        }
        List<UpDeviceReportListener> listeners = UpDeviceHelper.asList(listener);

        //通知设备信息
        notification.notifyDeviceInfoChange(baseInfo, listeners);

        //通知设备连接状态
        UpDeviceConnection connection = getDeviceConnection(deviceId);
        if (connection == null) {
            connection = UpDeviceConnection.OFFLINE;
        }
        notification.notifyConnectionChange(baseInfo, connection, listeners);

        //通知子设备列表
        List<UpDeviceBaseInfo> children = getSubDevBaseInfoList(deviceId);
        if (children != null) {
            notification.notifySubDevListChange(baseInfo, children, listeners);
        }

        //通知设备属性
        List<UpDeviceAttribute> attributes = getDeviceAttributeList(deviceId);
        if (attributes != null) {
            notification.notifyAttributesChange(baseInfo, attributes, listeners);
        }

        //通知设备告警
        List<UpDeviceCaution> cautions = getDeviceCautionList(deviceId);
        if (cautions != null) {
            notification.notifyDeviceCaution(baseInfo, cautions, listeners);
        }
    }

    @Override
    public Map<String, ? super Object> getGatewayParams() {
        synchronized (gatewayParams) {
            // Callers get a shallow copy, so adding or removing keys on it does not change the
            // stored parameters.
            return new HashMap<>(gatewayParams);
        }
    }

    @Override
    public void setGatewayParams(Map<String, ? super Object> params) {
        synchronized (gatewayParams) {
            // The stored map is replaced, not merged: passing null or an empty map leaves it
            // empty.
            gatewayParams.clear();
            if (params != null && !params.isEmpty()) {
                gatewayParams.putAll(params);
            }
        }
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(final String deviceId,
                                                  final UpDeviceReportListener listener) {
        final String protocol = toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // Success is judged after removal: it holds when the device has no list at all or
                // the list no longer contains this listener.
                reportListener.remove(deviceId, listener);
                List<UpDeviceReportListener> listeners = reportListener.get(deviceId);
                String key = reportListener.combineKey(protocol, deviceId);
                boolean success = listeners == null || !listeners.contains(listener);
                emitter.onNext(success ? new UpStringResult.UpSuccessResult("断开设备'" + key + "'成功") :
                        new UpStringResult.UpFailureResult("断开设备'" + key + "'失败"));
                emitter.onComplete();
            }
        }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceResult<String> deviceResult) throws Exception {
                // The toolkit is detached only when the last listener for the device is gone;
                // otherwise the local success result is emitted and the device stays attached for
                // the others.
                if (deviceResult.isSuccessful() && reportListener.isEmpty(deviceId)) {
                    return toolkit.detachDevice(deviceId);
                }
                return Observable.just(deviceResult);
            }
        });
    }

    /**
     * blockingSingle waits for exactly one item. An exception, including an empty or multi-item
     * stream, is printed, and it and an unsuccessful result both yield null. Callers must treat
     * null as unknown. The four getters below follow the same pattern.
     */
    public UpDeviceBaseInfo getDeviceBaseInfo(String deviceId) {
        UpDeviceBaseInfo baseInfo = null;
        try {
            UpDeviceResult<UpDeviceBaseInfo> result = toolkit.getDeviceBaseInfo(deviceId).blockingSingle();
            if (result.isSuccessful()) {
                baseInfo = result.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfo;
    }

    public UpDeviceConnection getDeviceConnection(String deviceId) {
        UpDeviceConnection connection = null;
        try {
            UpDeviceResult<UpDeviceConnection> result = toolkit.getDeviceConnection(deviceId).blockingSingle();
            if (result.isSuccessful()) {
                connection = result.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    public List<UpDeviceBaseInfo> getSubDevBaseInfoList(String deviceId) {
        List<UpDeviceBaseInfo> children = null;
        try {
            UpDeviceResult<List<UpDeviceBaseInfo>> result = toolkit.getSubDevBaseInfoList(deviceId).blockingSingle();
            if (result.isSuccessful()) {
                children = result.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return children;
    }

    public List<UpDeviceAttribute> getDeviceAttributeList(String deviceId) {
        List<UpDeviceAttribute> attributes = null;
        try {
            UpDeviceResult<List<UpDeviceAttribute>> result = toolkit.getDeviceAttributeList(deviceId).blockingSingle();
            if (result.isSuccessful()) {
                attributes = result.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributes;
    }

    public List<UpDeviceCaution> getDeviceCautionList(String deviceId) {
        List<UpDeviceCaution> cautions = null;
        try {
            UpDeviceResult<List<UpDeviceCaution>> result = toolkit.getDeviceCautionList(deviceId).blockingSingle();
            if (result.isSuccessful()) {
                cautions = result.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cautions;
    }
}
