/*
 * Gives a device object its shared behaviour. An UpDeviceCache holds the device's info,
 * connection, attributes, cautions, sub-devices and BLE and FOTA data, and broker reports flow
 * through deviceReportListener into that cache and then to listeners through an UpDeviceReporter.
 * prepare, release and reload drive a small state machine. Each one checks the cached state with
 * checkState, moves into a transitional state, runs the extension hook, attaches or detaches the
 * listener on the broker, and settles in PREPARED or RELEASED. Commands, FOTA, OTA, binding and
 * BLE history calls go to the broker's toolkit, which getToolkit looks up again on each
 * subscription.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UpDeviceBase<ExtApi> implements UpExtendDevice<ExtApi> {

    /**
     * Must be non-blank, which the constructor checks. It is returned as is by uniqueId() and is
     * separate from the deviceId() read from the cached info; for sub-devices the subDevNo is used
     * here.
     */
    private final String uniqueId;
    private final UpDeviceBroker broker;
    private final UpDeviceFactory factory;
    private final UpDeviceScheduler scheduler;
    /**
     * Holds every piece of mutable device state. Almost every getter and setter in this class
     * delegates to it, and the report callbacks write to it before notifying.
     */
    private final UpDeviceCache cache;
    /**
     * Sends device-change and receive notifications to attached listeners and receivers. Its
     * scheduler is also handed to sub-devices created in obtainSubDev.
     */
    private final UpDeviceReporter reporter;
    /**
     * Set to true once onPrepareExtApi succeeds, and prepare then skips the extension step. Only
     * resetLogicEngineConfigState clears it; release does not, so a prepare after a successful
     * release only attaches to the broker again.
     */
    private final AtomicBoolean logicEnginePreparedRef;

    /**
     * Registered with the broker in onAttachOnly and removed in release; detachDevice must receive
     * this same instance. Each callback first merges the reported base info into the cache, then
     * passes the merged info to processDeviceInfo, stores the payload and notifies last, so
     * listeners that read getDevice() see the new values.
     */
    private final UpDeviceReportListener deviceReportListener = new UpDeviceReportListener() {

        @Override
        public void onDeviceInfoChange(final UpDeviceBaseInfo info) {
            cache.updateBaseInfo(info);
            // Passes the merged info from the cache rather than the partial info argument, so the
            // hook always sees a full UpDeviceInfo.
            processDeviceInfo(cache.getInfo());
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE, getDevice());
        }

        @Override
        public void onConnectionChange(final UpDeviceBaseInfo info,
                final UpDeviceConnection connection) {
            cache.updateBaseInfo(info);
            processDeviceInfo(cache.getInfo());
            // The connection is stored before processConnection and the notification, so isReady()
            // already reflects it when listeners are called.
            cache.setConnection(connection);
            processConnection(connection);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_CONNECTION_CHANGE, getDevice());
        }

        @Override
        public void onSubDevListChange(final UpDeviceBaseInfo info,
                final List<UpDeviceBaseInfo> list) {
            cache.updateBaseInfo(info);
            processDeviceInfo(cache.getInfo());
            // A null or empty list returns here, after the base info is merged. The cached
            // sub-device list stays as it was and no EVENT_SUB_DEV_LIST_CHANGE is sent, so an
            // empty report never clears existing sub-devices.
            if (list == null || list.isEmpty()) {
                return;
            }
            // The cached list is replaced as a whole. obtainSubDev reuses known instances by
            // subDevNo, so listeners attached to them survive, but a sub-device missing from this
            // report drops out of the cache.
            final List<UpDevice> subDevList = new ArrayList<>(list.size());
            for (final UpDeviceBaseInfo subInfo : list) {
                final UpDevice subDev = obtainSubDev(subInfo);
                subDevList.add(subDev);
            }
            cache.setSubDevList(subDevList);
            processSubDevList(subDevList);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_SUB_DEV_LIST_CHANGE, getDevice());
        }

        @Override
        public void onAttributesChange(final UpDeviceBaseInfo info,
                final List<UpDeviceAttribute> list) {
            cache.updateBaseInfo(info);
            processDeviceInfo(cache.getInfo());
            cache.setAttributeList(list);
            processAttributes(list);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_ATTRIBUTES_CHANGE, getDevice());
        }

        @Override
        public void onDeviceCaution(final UpDeviceBaseInfo info,
                final List<UpDeviceCaution> list) {
            cache.updateBaseInfo(info);
            processDeviceInfo(cache.getInfo());
            cache.setCautionList(list);
            processCautions(list);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_CAUTION, getDevice());
        }

        @Override
        public void onDeviceReceive(final UpDeviceBaseInfo info,
                String protocol, byte[] payload) {
            cache.updateBaseInfo(info);
            // Unlike the other callbacks, this one does not call processDeviceInfo and keeps
            // nothing in the cache but the base info. It reports through notifyDeviceReceive with
            // the protocol and raw payload instead of an event code.
            processReceived(protocol, payload);
            // 通知客户端
            reporter.notifyDeviceReceive(getDevice(), protocol, payload);
        }

        @Override
        public void onDeviceUpdateBoardFotaStatus(final UpDeviceBaseInfo info,
                final UpDeviceFotaStatusInfo fotaStatusInfo) {
            // The FOTA status is only cached and announced; no process hook is called for it.
            cache.updateBaseInfo(info);
            processDeviceInfo(cache.getInfo());
            // 升级数据
            cache.setFotaStatusInfo(fotaStatusInfo);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_FOTA_STATUS_CHANGE, getDevice());
        }

        @Override
        public void onBLERealTimeData(final UpDeviceBaseInfo info,
                final byte[] bleRealtimeData) {
            cache.updateBaseInfo(info);
            // BLE realtime bytes are stored as given and read back through getBleRealtimeData().
            processDeviceInfo(cache.getInfo());
            // ble实时数据
            cache.setBleRealtimeData(bleRealtimeData);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_BLE_REALTIME_DATA, getDevice());
        }

        @Override
        public void onBLEHistoryData(final UpDeviceBaseInfo info,
                final DeviceBleHistoryInfo bleHistoryInfo) {
            cache.updateBaseInfo(info);
            // Handled in the same way as realtime data: cached, then announced with
            // EVENT_DEVICE_BLE_HISTORY_DATA.
            processDeviceInfo(cache.getInfo());
            // ble历史数据
            cache.setBleHistoryInfo(bleHistoryInfo);
            // 通知客户端
            reporter.notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_BLE_HISTORY_DATA, getDevice());
        }
    };

    public UpDeviceBase(final String uniqueId, final UpDeviceInfo info,
            final UpDeviceBroker broker, final UpDeviceFactory factory,
            final UpDeviceScheduler scheduler) {
        // Fails fast before any field is set. A blank uniqueId counts as missing, as do nulls.
        if (UpDeviceHelper.isBlank(uniqueId) || info == null || broker == null || factory == null
                || scheduler == null) {
            throw new IllegalArgumentException(
                    "uniqueId, UpDeviceInfo, UpDeviceBroker, UpDeviceFactory and UpDeviceScheduler cannot be NULL.");
        }
        this.uniqueId = uniqueId;
        this.broker = broker;
        this.factory = factory;
        this.scheduler = scheduler;
        // The cache is seeded with the supplied info. Later base-info reports are merged into it
        // instead of replacing it.
        this.cache = new UpDeviceCache(info);
        this.reporter = new UpDeviceReporter(scheduler);
        // Starts false, so the first prepare always runs onPrepareExtApi.
        this.logicEnginePreparedRef = new AtomicBoolean(false);
    }

    /*
     * 是否是子设备
     * 
     * @return boolean
     */
    public boolean isSubDev() {
        // A device counts as a sub-device if it has a parent, or if its info carries a non-blank
        // subDevNo. The second case also covers a device created directly from sub-device info,
        // without obtainSubDev setting a parent.
        boolean isSubDev = getParent() != null;
        if (!isSubDev) {
            final UpDeviceInfo info = getInfo();
            if (info != null) {
                isSubDev = UpDeviceHelper.isNotBlank(info.subDevNo());
            }
        }
        return isSubDev;
    }

    /**
     * 设置是否在主线程回调
     * 
     * @param value
     */
    public void setReportOnUI(boolean value) {
        // Only passed through to the reporter; the chosen thread applies to later notifications.
        this.reporter.setNotifyOnUI(value);
    }

    protected UpDeviceFactory getFactory() {
        return this.factory;
    }

    protected UpDeviceScheduler getScheduler() {
        return this.scheduler;
    }

    /**
     * Every transition notifies listeners with event EVENT_DEVICE_STATE_CHANGE, which lies inside the range
     * notifyDeviceEvent accepts.
     */
    protected void changeState(final UpDeviceState targetState) {
        // The state is written before listeners are called, so a listener calling getState() sees
        // targetState.
        this.cache.setState(targetState);
        this.notifyDeviceEvent(UpDeviceListener.EVENT_DEVICE_STATE_CHANGE);
    }

    public void resetLogicEngineConfigState() {
        // Writes the cache directly instead of calling changeState, so listeners get no
        // state-change event. The device also stays attached to the broker; only the next
        // prepare's extension step is forced to run again.
        this.cache.setState(UpDeviceState.RELEASED);
        this.logicEnginePreparedRef.set(false);
    }

    @Override
    public String uniqueId() {
        return this.uniqueId;
    }

    @Override
    public String protocol() {
        return getInfo().protocol();
    }

    @Override
    public String deviceId() {
        return getInfo().deviceId();
    }

    @Override
    public boolean isReady() {
        // Both conditions must hold. A PREPARED device whose connection is anything but READY is
        // not ready, and neither is a READY connection in any other lifecycle state.
        return getState() == UpDeviceState.PREPARED
                && getConnection() == UpDeviceConnection.READY;
    }

    @Override
    public Observable<UpDeviceResult<String>> prepare() {
        // Example: in state RELEASED with the flag false, the state goes to PREPARING,
        // onPrepareExtApi runs and sets the flag, and attachDevice succeeds, ending in PREPARED
        // with onPrepared called. If the state is already PREPARED, checkState emits false: the
        // state is left alone, but the chain still runs and attaches again.
        return checkState(UpDeviceState.RELEASED).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean ready) throws Exception {
                if (ready) {
                    changeState(UpDeviceState.PREPARING);
                }
                // Emits the extension flag, not the state check. The next step uses it to decide
                // whether onPrepareExtApi must run.
                return Observable.just(logicEnginePreparedRef.get());
            }
        }).flatMap(new Function<Boolean, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(Boolean ready) throws Exception {
                final UpDeviceResult<String> result = new UpDeviceResult<>(
                        UpDeviceResult.ErrorCode.SUCCESS, null, "SUCCESS",
                        "");
                // When the extension is already prepared, a synthetic SUCCESS result stands in for
                // onPrepareOnly's result.
                return ready ? Observable.just(result) : onPrepareOnly();
            }
        }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceResult<String> result)
                    throws Exception {
                // The incoming result is not inspected; whatever attachDevice emits becomes the
                // result of prepare.
                return onAttachOnly();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                changeState(UpDeviceState.RELEASED);
            }
        });
    }

    private Observable<UpDeviceResult<String>> onAttachOnly() {
        // The third argument is passed to the broker unchanged. observeOn moves the state change
        // and onPrepared onto the daemon scheduler.
        return getBroker().attachDevice(deviceId(), deviceReportListener, true)
                .observeOn(this.scheduler.daemon())
                .flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(UpDeviceResult<String> result)
                            throws Exception {
                        // On success the state becomes PREPARED before onPrepared runs, so the
                        // hook sees the final state. On failure the state falls back to RELEASED,
                        // and the failed result is still emitted, not raised as an error.
                        if (result.isSuccessful() == true) {
                            changeState(UpDeviceState.PREPARED);
                            onPrepared();
                        } else {
                            changeState(UpDeviceState.RELEASED);
                        }
                        return Observable.just(result);
                    }
                });
    }

    private Observable<UpDeviceResult<String>> onPrepareOnly() {
        // Failure is reported as a result, not an error: the state goes to RELEASED, the flag
        // stays false and the result is passed on.
        return onPrepareExtApi().flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(final UpDeviceResult<String> result)
                    throws Exception {
                if (result.isSuccessful() == true) {
                    logicEnginePreparedRef.set(true);
                } else {
                    changeState(UpDeviceState.RELEASED);
                }
                return Observable.just(result);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> release() {
        // RELEASING is entered only from PREPARED. From RELEASED, checkState emits false and the
        // extension release and detach still run without any state change. A transitional state
        // makes checkState fail.
        return checkState(UpDeviceState.PREPARED)
                .flatMap(new Function<Boolean, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Boolean ready) throws Exception {
                        if (ready) {
                            changeState(UpDeviceState.RELEASING);
                        }
                        return onReleaseExtApi();
                    }
                }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(UpDeviceResult<String> result)
                            throws Exception {
                        // The broker detach is tried only when onReleaseExtApi succeeds; otherwise
                        // the failed result goes straight to the final step.
                        if (result.isSuccessful() == true) {
                            return getBroker()
                                    .detachDevice(deviceId(), deviceReportListener)
                                    .observeOn(scheduler.daemon());
                        }
                        return Observable.just(result);
                    }
                }).map(new Function<UpDeviceResult<String>, UpDeviceResult<String>>() {
                    @Override
                    public UpDeviceResult<String> apply(UpDeviceResult<String> result)
                            throws Exception {
                        // A failure from either step leaves the device PREPARED. On success the
                        // state becomes RELEASED before onReleased is called.
                        if (result.isSuccessful() == true) {
                            changeState(UpDeviceState.RELEASED);
                            onReleased();
                        } else {
                            changeState(UpDeviceState.PREPARED);
                        }
                        return result;
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error, including a checkState failure, sets the state to PREPARED.
                        changeState(UpDeviceState.PREPARED);
                    }
                });
    }

    @Override
    public Observable<UpDeviceResult<String>> reload() {
        // Reload is allowed only from PREPARED. Any other settled state throws a
        // WrongStateException here, and doOnError then leaves the state untouched.
        return this.checkState(UpDeviceState.PREPARED)
                .flatMap(new Function<Boolean, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Boolean ready) throws Exception {
                        if (ready == false) {
                            throw new UpDeviceException.WrongStateException(UpDeviceState.RELEASED.name());
                        }
                        changeState(UpDeviceState.RELOADING);
                        return onReloadExtApi();
                    }
                }).map(new Function<UpDeviceResult<String>, UpDeviceResult<String>>() {
                    @Override
                    public UpDeviceResult<String> apply(UpDeviceResult<String> result)
                            throws Exception {
                        // Whether or not the extension reload succeeded, the device goes back to PREPARED.
                        changeState(UpDeviceState.PREPARED);
                        return result;
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Skipping WrongStateException covers both reload's own check and
                        // checkState's rejection of a transitional state. This way a PREPARING or
                        // RELEASING set by another call is not overwritten.
                        if (!(throwable instanceof UpDeviceException.WrongStateException)) {
                            changeState(UpDeviceState.PREPARED);
                        }
                    }
                });
    }

    /**
     * The state is read when the Observable is subscribed, not when checkState is called. The
     * exception thrown inside subscribe reaches the chain as onError. Example: expected PREPARED
     * while the state is RELEASED gives false, while a RELOADING state gives an error.
     */
    private Observable<Boolean> checkState(final UpDeviceState state) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                final UpDeviceState localState = getState();
                if (localState == UpDeviceState.PREPARING
                        || localState == UpDeviceState.RELEASING
                        || localState == UpDeviceState.RELOADING) {
                    throw new UpDeviceException.WrongStateException(localState.name());
                } else {
                    emitter.onNext(state == localState);
                    emitter.onComplete();
                }
            }
        });
    }

    @Override
    public void attach(UpDeviceListener listener) {
        // A null listener is ignored. detach has no such check and passes its argument to the
        // reporter as given.
        if (listener == null) {
            return;
        }
        this.reporter.add(listener);
    }

    @Override
    public void detach(UpDeviceListener listener) {
        this.reporter.remove(listener);
    }

    @Override
    public void attachReceiver(UpDeviceReceiver receiver) {
        // Receivers get the raw protocol and payload from onDeviceReceive, separately from the
        // event listeners.
        if (receiver == null) {
            return;
        }
        this.reporter.add(receiver);
    }

    @Override
    public void detachReceiver(UpDeviceReceiver receiver) {
        this.reporter.remove(receiver);
    }

    @Override
    public Observable<UpDeviceResult<String>> executeCommand(final UpDeviceCommand command,
            final int timeout) {
        // The toolkit is looked up only on subscription, so a missing toolkit shows up as a
        // NotSupportException error, not at call time. deviceId() is read inside the mapping step,
        // when the command actually goes out.
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.executeDeviceCommand(deviceId(), command, timeout);
            }
        });
    }

    @Override
    public UpDeviceBroker getBroker() {
        return this.broker;
    }

    @Override
    public UpDeviceState getState() {
        return this.cache.getState();
    }

    @Override
    public UpDeviceInfo getInfo() {
        return this.cache.getInfo();
    }

    @Override
    public UpDeviceConnection getConnection() {
        return this.cache.getConnection();
    }

    public void setConnection(UpDeviceConnection value) {
        this.cache.setConnection(value);
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList() {
        return this.cache.getAttributeList();
    }

    @Override
    public UpDeviceFotaStatusInfo getDeviceFotaStatusInfo() {
        return this.cache.getDeviceFotaStatusInfo();
    }

    @Override
    public byte[] getBleRealtimeData() {
        return this.cache.getBleRealtimeData();
    }

    @Override
    public DeviceBleHistoryInfo getBleHistoryInfo() {
        return this.cache.getBleHistoryInfo();
    }

    public void setAttributeList(final List<UpDeviceAttribute> list) {
        this.cache.setAttributeList(list);
    }

    @Override
    public UpDeviceAttribute getAttributeByName(final String name) {
        return this.cache.getAttributeByName(name);
    }

    public void putAttributeByName(final UpDeviceAttribute attribute) {
        this.cache.putAttribute(attribute);
    }

    @Override
    public List<UpDeviceCaution> getCautionList() {
        return this.cache.getCautionList();
    }

    public void setCautionList(final List<UpDeviceCaution> list) {
        this.cache.setCautionList(list);
    }

    @Override
    public UpDevice getParent() {
        return this.cache.getParent();
    }

    @Override
    public void setParent(UpDevice parent) {
        this.cache.setParent(parent);
    }

    @Override
    public List<UpDevice> getSubDevList() {
        return this.cache.getSubDevList();
    }

    @Override
    public UpDevice getSubDevByNo(final String subDevNo) {
        return this.cache.getSubDevByNo(subDevNo);
    }

    /**
     * 从自身及子设备中找到指定 deviceId的设备
     * 
     * @param deviceId
     * @return
     */
    public UpDevice getDeviceById(final String deviceId) {
        // Searches this device first and then only its direct sub-devices, comparing deviceIds
        // through UpDeviceHelper.equals. Deeper descendants are not searched, and null is returned
        // when nothing matches.
        if (UpDeviceHelper.equals(this.getInfo().deviceId(), deviceId)) {
            return this;
        }
        List<UpDevice> subDeviceList = this.getSubDevList();
        for (UpDevice device : subDeviceList) {
            if (UpDeviceHelper.equals(device.getInfo().deviceId(), deviceId))
                return device;
        }
        return null;
    }

    /**
     * 获取当前设备的ToolKit
     * 
     * @return
     */
    protected Observable<UpDeviceToolkit> getToolkit() {
        // Deferred through Observable.create, so the broker and protocol are read anew for each
        // subscriber. The NotSupportException carries the current protocol string.
        return Observable.create(new ObservableOnSubscribe<UpDeviceToolkit>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceToolkit> emitter) throws Exception {
                final String protocol = protocol();
                final UpDeviceBroker broker = getBroker();
                final UpDeviceToolkit toolkit = broker != null ? broker.getToolkit() : null;
                if (toolkit == null) {
                    throw new UpDeviceException.NotSupportException(protocol);
                }
                emitter.onNext(toolkit);
                emitter.onComplete();
            }
        });
    }

    /**
     * DEVICE事件通知
     *
     * @param event
     */
    public void notifyDeviceEvent(final int event) {
        // 事件范围修正，只处理下列范围的事件
        if (UpDeviceListener.EVENT_ATTACHED <= event
                && event <= UpDeviceListener.EVENT_CONNECTION_CHANGE) {
            // Events outside the range are dropped silently. This passes this, not getDevice(), so
            // a subclass that overrides getDevice gets different objects in state events than in
            // report events.
            this.reporter.notifyDeviceChange(event, this);
        }
    }

    // 根据SubDevNo得到子设备的实例
    /**
     * 根据UpDeviceBaseInfo创建子设备
     * 
     * @param subDevInfo
     * @return
     */
    private UpDevice obtainSubDev(final UpDeviceBaseInfo subDevInfo) {
        // Looks up an existing sub-device by subDevNo first. A known sub-device only has its info
        // merged with the new base info, while a new one is built and given this device as its
        // parent.
        final String subDevNo = subDevInfo.subDevNo();
        UpDevice subDev = cache.getSubDevByNo(subDevNo);
        if (subDev == null) {
            final UpDeviceInfo subInfo = createSubDevInfo(subDevInfo);
            // 优先使用工厂的配置生产子设备
            if (this.factory != null) {
                // The subDevNo becomes the new device's uniqueId. The same broker and factory are
                // passed on, with the reporter's scheduler.
                subDev = this.factory.create(subDevNo, subInfo, this.broker, this.factory,
                        this.reporter.getScheduler());
            }
            // 如果工厂未生产出合法的设备实例、则生产通用设备实例
            if (subDev == null) {
                // Used when the factory returns null, so this method never returns null.
                subDev = new UpCommonDevice(subDevNo, subInfo, this.broker, this.factory,
                        this.reporter.getScheduler());
            }
            // 设置子设备的父设备
            subDev.setParent(this);
        } else {
            // 存在则仅更新自身基本信息、其他不进行处理
            subDev.getInfo().updateBaseInfo(subDevInfo);
        }
        return subDev;
    }

    /**
     * 使用主设置创建子设备
     * 
     * @param subDevInfo
     * @return
     */
    private UpDeviceInfo createSubDevInfo(final UpDeviceBaseInfo subDevInfo) {
        final UpDeviceInfo localInfo = this.cache.getInfo();
        // Prefers deriving the sub-device info from this device's own info through cloneForSubDev.
        // If there is no info or the clone returns null, a DeviceInfo is built from the reported
        // base info alone.
        UpDeviceInfo subInfo = localInfo != null ? localInfo.cloneForSubDev(subDevInfo) : null;
        if (subInfo == null) {
            subInfo = new DeviceInfo(subDevInfo);
        }
        return subInfo;
    }

    /**
     * 发送自定义的事件给客户端
     * 
     * @param event
     */
    public void sendCustomNotfiDeviceChange(int event) {
        // Unlike notifyDeviceEvent, there is no range check, so any event code reaches the
        // listeners with getDevice() as the source.
        this.reporter.notifyDeviceChange(event, this.getDevice());
    }

    /**
     * This object is handed to listeners by the report callbacks and custom notifications. A
     * subclass can override it to present another UpDevice.
     */
    protected UpDevice getDevice() {
        return this;
    }

    /**
     * Called on the daemon scheduler just after the state becomes PREPARED. The default does
     * nothing.
     */
    protected void onPrepared() {
    }

    /**
     * Called just after a successful release has set the state to RELEASED. The default does
     * nothing.
     */
    protected void onReleased() {
    }

    @Override
    public Observable<UpDeviceResult<String>> startBoardFota() {
        // The deviceId is read when this method is called, while the toolkit is resolved on
        // subscription. If the info changes in between, the earlier id is still used.
        String deviceId = cache.getInfo().deviceId();
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.startBoardFota(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess() {
        // Same pattern as startBoardFota: the id is captured now, the toolkit is looked up on
        // subscribe, and the call is delegated.
        String deviceId = cache.getInfo().deviceId();
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<DeviceFotaInfo>>>() {
            @Override
            public ObservableSource<UpDeviceResult<DeviceFotaInfo>> apply(UpDeviceToolkit toolkit)
                    throws Exception {
                return toolkit.checkBoardFotaInfoSuccess(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess() {
        // The id is captured eagerly; a missing toolkit becomes a NotSupportException error.
        String deviceId = cache.getInfo().deviceId();
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<DeviceFotaStatusInfo>>>() {
            @Override
            public ObservableSource<UpDeviceResult<DeviceFotaStatusInfo>> apply(UpDeviceToolkit toolkit)
                    throws Exception {
                return toolkit.fetchBoardFotaStatusSuccess(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta() {
        // Delegates to the toolkit, which decides whether the module needs OTA for the captured
        // id.
        String deviceId = cache.getInfo().deviceId();
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<Boolean>>>() {
            @Override
            public ObservableSource<UpDeviceResult<Boolean>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.isModuleNeedOta(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA() {
        String deviceId = cache.getInfo().deviceId();
        // Same eager-id, deferred-toolkit pattern as the other forwarding methods.
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<DeviceOtaStatusInfo>>>() {
            @Override
            public ObservableSource<UpDeviceResult<DeviceOtaStatusInfo>> apply(UpDeviceToolkit toolkit)
                    throws Exception {
                return toolkit.moduleOTA(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData() {
        String deviceId = cache.getInfo().deviceId();
        // Starts the toolkit's history fetch. Results reach this object later through
        // onBLEHistoryData, as long as the listener is attached.
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.fetchBLEHistoryData(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData() {
        String deviceId = cache.getInfo().deviceId();
        // Forwards the cancel for the captured id; the toolkit's result is emitted unchanged.
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.cancelFetchBLEHistoryData(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound() {
        String deviceId = cache.getInfo().deviceId();
        // Returns the toolkit's bound status for the captured id.
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<Boolean>>>() {
            @Override
            public ObservableSource<UpDeviceResult<Boolean>> apply(UpDeviceToolkit toolkit) throws Exception {
                return toolkit.isBound(deviceId);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo() {
        String deviceId = cache.getInfo().deviceId();
        return getToolkit().flatMap(new Function<UpDeviceToolkit, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceToolkit toolkit) throws Exception {
                UpDeviceBroker localBroker = getBroker();
                // Gateway parameters come from the broker at subscription time and are null when
                // there is no broker. The raw Map is passed to the toolkit as it is.
                final Map params = localBroker != null
                        ? localBroker.getGatewayParams()
                        : null;
                return toolkit.getDeviceBindInfo(deviceId, params);
            }
        });
    }
}
