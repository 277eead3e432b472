/*
 * Manages device objects for several protocols: it builds them from data-source records, keeps
 * them in a daemon keyed by a protocol-plus-device-id unique id, and drives each protocol's
 * toolkit through prepare, release, refresh, connect and disconnect as RxJava streams. The adapter
 * supplies protocols, brokers, toolkits and gateway parameters; sourceWrapper supplies device
 * records; creator turns records into devices; deviceDaemon stores them and is started or stopped
 * after successful prepare or release results. Toolkit detection events fan out to registered
 * listeners on the UI scheduler and schedule a delayed list refresh. orderList keeps the
 * data-source order used by the default sort. reConnectGatewayRef links connectRemoteDevices and
 * disconnectRemoteDevices, so a failed connect leads to one logout followed by one more connect.
 */
package com.galdarix.uhome.updevice;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.adapter.UpDeviceAdapter;
import com.galdarix.uhome.updevice.adapter.impl.DefaultDeviceAdapter;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSourceWrapper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceBase;
import com.galdarix.uhome.updevice.dummy.DummyDeviceBroker;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内部实现类
 */
public class UpDeviceManager implements UpDeviceCenter {

    public static final String VERSION = "4.5.4";

    /**  守护线程 */
    private final UpDeviceDaemon deviceDaemon;
    /**  设备创建类 */
    private final UpDeviceCreator creator;
    /**  数据源 */
    private final UpDeviceDataSourceWrapper sourceWrapper;
    /**  设备管理适配器 */
    private final UpDeviceAdapter adapter;
    /**  找不到协议对应代理时使用的默认设备代理 */
    private final DummyDeviceBroker dummyBroker;

    /**  工具类状态监听集合 */
    private final Set<UpDeviceToolkitListener> toolkitListenerSet;
    /**  设备探测监听集合 */
    private final Set<UpDeviceDetectListener> detectListenerSet;
    /**  设备集合发生改变的监听集合 */
    private final Set<Listener> listenerSet = new LinkedHashSet<>();
    /**  设备ID列表 */
    private final List<String> orderList = new ArrayList<>();
    /**  设备比较器 */
    private Comparator<UpDevice> deviceComparator;

    /**
     * Reconnect permission flag, initially true. While true, a failed connect triggers
     * disconnectRemoteDevices, which then reconnects once. It is cleared by a successful connect,
     * by the retry itself and by a disconnect error. It is set again by an immediate successful
     * list update and by a plain disconnect that started with the flag clear.
     */
    private AtomicBoolean reConnectGatewayRef = new AtomicBoolean(true);

    /**
     * Uses a DefaultDeviceAdapter when the caller has no adapter of its own; the rest of the setup
     * is the same as in the full constructor.
     */
    public UpDeviceManager(UpDeviceScheduler scheduler, UpDeviceDataSource source, UpDeviceFactory factory) {
        this(scheduler, new DefaultDeviceAdapter(), source, factory);
    }

    /**
     * 构造设备管理器对象
     * @param scheduler 调度器
     * @param adapter 适配器
     * @param source 数据源
     * @param factory 主设备工厂
     */
    public UpDeviceManager(UpDeviceScheduler scheduler
            , UpDeviceAdapter adapter
            , UpDeviceDataSource source
            , UpDeviceFactory factory) {
        // Stored without a null check; a null adapter surfaces only later, when a stream built on
        // checkAdapter is subscribed and errors with NullPointerException.
        this.adapter = adapter;

        sourceWrapper = new UpDeviceDataSourceWrapper();
        creator = new UpDeviceCreator();
        // The daemon owns the scheduler; getScheduler reads it back from here, so callOnUI and the
        // connect and disconnect streams all use this instance.
        deviceDaemon = new UpDeviceDaemon(scheduler);
        dummyBroker = new DummyDeviceBroker();
        toolkitListenerSet = new LinkedHashSet<>();
        detectListenerSet = new LinkedHashSet<>();

        // These two calls must come after the helper objects above are built, since they delegate
        // straight into sourceWrapper and creator.
        setDeviceDataSource(source);
        appendDeviceFactory(factory);
    }

    /**
     * 设置设备比较器
     * @param deviceComparator 设备集合中设备比较类
     */
    @SuppressWarnings("unused")
    public void setDeviceComparator(Comparator<UpDevice> deviceComparator) {
        // Null is allowed: sortDeviceList then falls back to defaultComparator, which orders by
        // orderList.
        this.deviceComparator = deviceComparator;
    }

    /**
     * 追加设备创建工厂类
     * @param factory 工厂类
     */
    public void appendDeviceFactory(UpDeviceFactory factory) {
        // Delegates to the creator; createDevice passes the same creator into each create call.
        creator.append(factory);
    }

    /**
     * 移除设备创建工厂类
     * @param factory 工厂类
     */
    public void removeDeviceFactory(UpDeviceFactory factory) {
        // Only affects devices created after this call; devices already held by the daemon keep
        // their objects.
        creator.remove(factory);
    }

    /**
     * 默认的工厂类
     * @param factory 工厂类
     */
    @SuppressWarnings("unused")
    public void setupDefaultFactory(UpDeviceFactory factory) {
        // Stored in the creator separately from the factories added through appendDeviceFactory.
        creator.setFallbackFactory(factory);
    }

    /**
     * 设置设备数据源类
     * @param source 数据源类
     */
    public void setDeviceDataSource(UpDeviceDataSource source) {
        // The wrapper object itself is final, so only the source behind it changes; later
        // getDeviceList and getDeviceInfo calls go through the new source.
        sourceWrapper.setDataSource(source);
    }

    /**
     *
     * @return 设备调度器类
     */
    public UpDeviceScheduler getScheduler() { return deviceDaemon.getScheduler(); }

    /**
     *
     * @return 设备适配器
     */
    private UpDeviceAdapter getAdapter() { return adapter; }
    // UpDeviceCenter

    /**
     *
     * @return 支持的协议
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public String[] getSupportProtocols() {
        // Every multi-protocol operation below iterates this same array, so it decides which
        // toolkits are prepared, refreshed and connected.
        return getAdapter().getSupportProtocols();
    }

    /**
     * 注册设备代理
     * @param broker UpDeviceBroker 子类对象
     * @throws UpDeviceException.DuplicateBrokerException 重复注册异常
     */
    @Override
    public void registerDeviceBroker(UpDeviceBroker broker) throws UpDeviceException.DuplicateBrokerException {
        // A duplicate registration exception from the adapter propagates unchanged to the caller.
        getAdapter().registerDeviceBroker(broker);
    }

    /**
     * 移除注册设备代理
     * @param protocol 协议
     * @return 设备代理
     */
    @Override
    public UpDeviceBroker unregisterDeviceBroker(String protocol) {
        // After removal, createDevice uses dummyBroker for that protocol whenever the adapter's
        // getBroker returns null for it.
        return getAdapter().unregisterDeviceBroker(protocol);
    }

    /**
     *
     * @param protocol 协议
     * @return 设备代理
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public UpDeviceBroker getBroker(String protocol) {
        return getAdapter().getBroker(protocol);
    }

    /**
     * 是否准备好
     * @return true 准备好  false 未准备好
     */
    @Override
    public boolean isReady() {
        // Ready means every supported protocol's toolkit reports ready; an empty protocol array
        // yields true. Example: protocols {A, B} with B not ready returns false when the loop
        // reaches B.
        final UpDeviceAdapter adapter = getAdapter();
        String[] protocols = adapter.getSupportProtocols();
        for (String protocol : protocols) {
            if (!adapter.isToolkitReady(protocol)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 准备SDK底层
     */

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public Observable<UpDeviceResult<String>> prepare() {
        // Resolves the adapter at subscription time, then prepares and attaches each protocol's
        // toolkit, emitting one attach result per protocol.
        return checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(UpDeviceAdapter adapter) {
                        return tryPrepare(adapter, adapter.getSupportProtocols());
                    }
                })
                .doAfterNext(new Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) {
                        // Runs after downstream has received the result, once for every successful
                        // attach result, so with two successful protocols start is called twice.
                        if (result.isSuccessful()) {
                            deviceDaemon.start();
                        }
                    }
                });
    }

    /**
     * flatMap lets the protocols proceed concurrently, so results may arrive in any order. The
     * prepare result's error code is not inspected; it only carries the protocol on to
     * attachToolkit, which receives the shared toolkitListener and detectListener plus a true
     * flag. Only the attach results are emitted.
     */
    private Observable<UpDeviceResult<String>> tryPrepare(final UpDeviceAdapter adapter, String... protocols) {
        return Observable.fromArray(protocols)
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<? extends ProtocolResult>>() {
                    @Override
                    public ObservableSource<? extends ProtocolResult> apply(String protocol) {
                        return doPrepare(adapter, protocol);
                    }
                })
                .flatMap(new Function<ProtocolResult, ObservableSource<? extends UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<? extends UpDeviceResult<String>> apply(ProtocolResult result) {
                        return adapter.attachToolkit(result.protocol, toolkitListener, detectListener, true);
                    }
                });
    }

    /**
     * Tags each prepare result with its protocol, because the plain result has no protocol field
     * and the attach step needs one.
     */
    private Observable<ProtocolResult> doPrepare(final UpDeviceAdapter adapter, final String protocol) {
        return adapter.prepareToolkit(protocol)
                .map(new io.reactivex.functions.Function<UpDeviceResult<String>, ProtocolResult>() {
                    @Override
                    public ProtocolResult apply(UpDeviceResult<String> result) {
                        return new ProtocolResult(result, protocol);
                    }
                });
    }

    /**
     * A string result that also carries the protocol it came from. The class is an inner class
     * only because it is declared non-static; it reads no outer state.
     */
    private class ProtocolResult extends UpStringResult {
        private final String protocol;

        private ProtocolResult(UpDeviceResult<String> result, String protocol) {
            // Copies the error code, data, extra code and extra info, so isSuccessful and toString
            // behave as on the source result.
            this(result.getErrorCode(), result.getExtraData(), result.getExtraCode(), result.getExtraInfo(), protocol);
        }

        private ProtocolResult(UpDeviceResult.ErrorCode errorCode, String extraData, String extraCode, String extraInfo, String protocol) {
            super(errorCode, extraData, extraCode, extraInfo);
            this.protocol = protocol;
        }

        @Override
        public String toString() {
            return "ProtocolResult{" +
                    "protocol='" + protocol + '\'' +
                    "} " + super.toString();
        }
    }

    /**
     * 释放SDK底层
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public Observable<UpDeviceResult<String>> release() {
        // Mirrors prepare: each protocol's toolkit is released and detached, and every successful
        // detach result stops the daemon after downstream has seen it.
        return checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(UpDeviceAdapter adapter) {
                        return tryRelease(adapter, adapter.getSupportProtocols());
                    }
                })
                .doAfterNext(new Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) {
                        if (result.isSuccessful()) {
                            deviceDaemon.stop();
                        }
                    }
                });
    }

    /**
     * Passes the same toolkitListener and detectListener instances that tryPrepare attached, so
     * detachToolkit can match them. As in tryPrepare, the release result is not checked before the
     * detach.
     */
    private Observable<UpDeviceResult<String>> tryRelease(final UpDeviceAdapter adapter, String... protocols) {
        return Observable.fromArray(protocols)
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<? extends ProtocolResult>>() {
                    @Override
                    public ObservableSource<? extends ProtocolResult> apply(String protocol) {
                        return doRelease(adapter, protocol);
                    }
                })
                .flatMap(new Function<ProtocolResult, ObservableSource<? extends UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<? extends UpDeviceResult<String>> apply(ProtocolResult result) {
                        return adapter.detachToolkit(result.protocol, toolkitListener, detectListener);
                    }
                });
    }

    /**
     * Carries the protocol name from the release result to the detach step, in the same way
     * doPrepare does.
     */
    private Observable<ProtocolResult> doRelease(final UpDeviceAdapter adapter, final String protocol) {
        return adapter.releaseToolkit(protocol)
                .map(new io.reactivex.functions.Function<UpDeviceResult<String>, ProtocolResult>() {
                    @Override
                    public ProtocolResult apply(UpDeviceResult<String> result) {
                        return new ProtocolResult(result, protocol);
                    }
                });
    }

    // 工具类状态
    private final UpDeviceToolkitListener toolkitListener = new UpDeviceToolkitListener() {
        @Override
        public void onStateChange(String protocol, UpDeviceToolkitState state) {
            // State changes are logged and passed to listeners added through
            // appendToolkitListener.
            UpDeviceLog.logger().debug("onStateChange: {}-> {}", protocol, state);
            // Copies the set under its lock and calls listeners outside it, so a listener may add
            // or remove listeners during the callback without a concurrent-modification error or a
            // held lock. Unlike detection events, no callOnUI hop is made here: listeners run on
            // whatever thread the toolkit calls from.
            List<UpDeviceToolkitListener> listeners;
            synchronized (toolkitListenerSet) {
                listeners = new ArrayList<>(toolkitListenerSet);
            }
            for (UpDeviceToolkitListener listener : listeners) {
                listener.onStateChange(protocol, state);
            }
        }
    };

    // 设备探测事件
    private final UpDeviceDetectListener detectListener = new UpDeviceDetectListener() {
        @Override
        public void onFind(List<UpDeviceBaseInfo> deviceBaseInfos) {
            // Runs the daemon's prepare loop and then notifies the detect listeners on the UI
            // scheduler.
            notifyOnFind(deviceBaseInfos);
        }

        @Override
        public void onLose(List<UpDeviceBaseInfo> deviceBaseInfos) {
            // Runs the daemon's release loop and then notifies the detect listeners on the UI
            // scheduler.
            notifyOnLose(deviceBaseInfos);
        }

        @Override
        public void onDeviceListChanged() {
            UpDeviceLog.logger().debug("===onDeviceListChanged===");
            // Does not refresh at once; autoUpdateDeviceList waits five seconds first, and each
            // event starts its own timer.
            autoUpdateDeviceList();
        }
    };

    /**
     * 更新设备列表
     * @param immediate 是否立即返回
     */
    @SuppressWarnings("unused")
    @Override
    public Observable<UpDeviceResult<List<UpDevice>>> updateDeviceList(final boolean immediate) {
        // Starts a separate toolkit-side refresh whose outcome is only logged; the returned stream
        // reads the data source and does not wait for that refresh.
        UpDeviceLog.logger().debug("updateDeviceList immediate ={}", immediate);
        tryRefreshUsdkDeviceList();
        return tryUpdateDeviceList(immediate);
    }

    /**
     * Turns the data-source list into device objects, rebuilds orderList in source order and drops
     * daemon devices missing from the list. Example: the daemon holds p#1 and p#2 and the source
     * returns p#2 and p#3; p#2 is reused, p#3 is created, orderList becomes [p#2, p#3] and p#1 is
     * removed from the daemon.
     */
    public Observable<UpDeviceResult<List<UpDevice>>> tryUpdateDeviceList(final boolean immediate) {
        return sourceWrapper.getDeviceList(immediate)
                .map(new Function<UpDeviceResult<List<UpDeviceInfo>>, UpDeviceResult<List<UpDevice>>>() {
                    @Override
                    public UpDeviceResult<List<UpDevice>> apply(UpDeviceResult<List<UpDeviceInfo>> result) throws Exception {
                        if (!result.isSuccessful()) {
                            // A failed result becomes a stream error, so subscribers get onError
                            // and the connect and notify steps below never run.
                            throw new UpDeviceException(result.getExtraCode(), result.getExtraInfo());
                        }

                        // Taken before createDevice adds new entries; new devices are in deviceIds
                        // anyway, so only ids held before this call can be removed below.
                        Set<String> ids = deviceDaemon.getUniqueIds();

                        List<UpDevice> devices = new ArrayList<>();

                        for (UpDeviceInfo deviceInfo : result.getExtraData()) {
                            devices.add(createDevice(deviceInfo));
                        }

                        Set<String> deviceIds = new HashSet<>();
                        // The clear and refill happen under one lock, so getDeviceIndex never sees
                        // a half-rebuilt order.
                        synchronized (orderList) {
                            orderList.clear();
                            for (UpDevice device : devices) {
                                String uniqueId = device.uniqueId();
                                deviceIds.add(uniqueId);
                                orderList.add(uniqueId);
                            }
                        }

                        // Devices are removed from the daemon only, not destroyed through
                        // destroyDevice; the returned list covers exactly the source records.
                        if (!ids.isEmpty()) {
                            for (String id : ids) {
                                if (!deviceIds.contains(id)) {
                                    UpDeviceLog.logger().debug("tryUpdateDeviceList deviceDaemon.remove  uniqueId={}", id);
                                    deviceDaemon.remove(id);
                                }
                            }
                        }

                        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, devices);
                    }
                })
                .doAfterNext(new Consumer<UpDeviceResult<List<UpDevice>>>() {
                    @Override
                    public void accept(UpDeviceResult<List<UpDevice>> result) {
                        UpDeviceLog.logger().debug("getDeviceList result={}", result.toString());
                        // Only immediate, successful updates re-arm the reconnect flag before
                        // connecting; connectRemoteDevices subscribes on its own and this step
                        // does not wait for it.
                        if (result.isSuccessful() && immediate) {
                            reConnectGatewayRef.set(true);
                            connectRemoteDevices();
                        }
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // Listeners receive getDeviceList(), the sorted daemon contents, not the
                        // emitted list; delivery goes through callOnUI.
                        if (immediate) {
                            notifyDeviceListChange();
                        }
                    }
                });
    }

    /**
     * 更新设备信息
     * @param protocol 协议
     * @param deviceId 设备Id
     * @param immediate 是否立即返回
     * @return UpDeviceResult<UpDevice>
     */
    @Override
    public Observable<UpDeviceResult<UpDevice>> updateDeviceInfo(final String protocol, final String deviceId, final boolean immediate) {
        // With immediate false and a cached device, the cached copy is emitted first and the fresh
        // one second; concat keeps that order. With immediate true, or nothing cached, only the
        // fresh result is emitted.
        final List<ObservableSource<? extends UpDeviceResult<UpDevice>>> observables = new ArrayList<>();
        UpDevice old = getDevice(protocol, deviceId);
        if (!immediate && old != null) {
            observables.add(Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, old)));
        }
        observables.add(tryUpdateDeviceInfo(protocol, deviceId));
        return Observable.concat(observables);
    }

    /**
     * Unlike tryUpdateDeviceList, this always connects after a success and always notifies
     * listeners on completion, whatever immediate was.
     */
    private Observable<UpDeviceResult<UpDevice>> tryUpdateDeviceInfo(final String protocol, final String deviceId) {
        return sourceWrapper.getDeviceInfo(protocol, deviceId)
                .map(new Function<UpDeviceResult<UpDeviceInfo>, UpDeviceResult<UpDevice>>() {
                    @Override
                    public UpDeviceResult<UpDevice> apply(UpDeviceResult<UpDeviceInfo> result) throws Exception {
                        if (!result.isSuccessful()) {
                            throw new UpDeviceException(result.getExtraCode(), result.getExtraInfo());
                        }

                        UpDevice upDevice = createDevice(result.getExtraData());

                        synchronized (orderList) {
                            String uniqueId = upDevice.uniqueId();
                            // A known id keeps its position; a new one goes to the end, so its
                            // device sorts after those from the last full list update.
                            if (!orderList.contains(uniqueId)) {
                                orderList.add(uniqueId);
                            }
                        }

                        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, upDevice);
                    }
                })
                .doAfterNext(new Consumer<UpDeviceResult<UpDevice>>() {
                    @Override
                    public void accept(UpDeviceResult<UpDevice> result) {
                        UpDeviceLog.logger().debug("getDeviceInfo result={}", result.toString());
                        if (result.isSuccessful()) {
                            connectRemoteDevices();
                        }
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        notifyDeviceListChange();
                    }
                });
    }

    /**
     * 追加事件监听
     * @param listener 监听器
     * @param immediate true 返回所有的设备 false 不返回设备列表
     */
    @Override
    public void attach(Listener listener, boolean immediate) {
        // A null listener is ignored, and the LinkedHashSet ignores a listener that is already
        // attached while keeping attach order for later notifications.
        if (listener == null) {
            return;
        }
        synchronized (listenerSet) {
            listenerSet.add(listener);
        }
        // The current sorted list goes only to the new listener, posted through callOnUI like
        // every other list notification.
        if (immediate) {
            notifyDeviceListChange(getDeviceList(), UpDeviceHelper.asList(listener));
        }
    }

    /**
     * 移除事件监听
     * @param listener 监听器
     */
    @SuppressWarnings("unused")
    @Override
    public void detach(Listener listener) {
        // Null is ignored. A notification already snapshotted in notifyDeviceListChange may still
        // reach this listener after removal.
        if (listener == null) {
            return;
        }
        synchronized (listenerSet) {
            listenerSet.remove(listener);
        }
    }

    /**
     *new 设备对象
     * @param deviceInfo 设备基本信息
     * @return  设备对象
     */
    @Override
    public synchronized UpDevice createDevice(UpDeviceInfo deviceInfo) {
        // Synchronized so that two concurrent calls for the same unique id cannot both miss the
        // daemon lookup and create two objects. An existing device object is always reused and its
        // info updated in place, so callers keep a stable identity across updates.
        String protocol = deviceInfo.protocol();
        String did = deviceInfo.deviceId();

        // The key combines protocol and device id, so the same device id under two protocols
        // yields two separate devices.
        String uniqueId = UpDeviceHelper.genUniqueId(protocol, did);

        UpDevice target = deviceDaemon.get(uniqueId);
        if (target == null) {
            // Falls back to dummyBroker when no broker is registered for the protocol, so a device
            // is still created.
            final UpDeviceBroker broker = selectBrokerByProtocol(protocol);
            target = creator.create(uniqueId, deviceInfo, broker, creator, getScheduler());
            UpDeviceLog.logger().debug("创建设备子类对象, uniqueId={}, deviceInfo = {}, deviceId={}, device = {}"
                    , uniqueId
                    , deviceInfo
                    , deviceInfo.deviceId()
                    , target);

            deviceDaemon.put(uniqueId, target);
        } else {
            UpDeviceLog.logger().debug("设备子类对象已经存在，更新设备信息uniqueId={},deviceId={}", uniqueId, deviceInfo.deviceId());
            // 型号发生改变：重置、更新信息、重新加入
            if (deviceModChanged(target, deviceInfo)) {
                if (target instanceof UpDeviceBase) {
                    UpDeviceLog.logger().debug("设备型号变化，重置configStatus状态，uniqueId={},deviceId={}", uniqueId, deviceInfo.deviceId());
                    ((UpDeviceBase) target).resetLogicEngineConfigState();
                } else {
                    UpDeviceLog.logger().debug("设备型号变化，没有重置configStatus状态，uniqueId={},deviceId={}", uniqueId, deviceInfo.deviceId());
                }

                UpDeviceLog.logger().debug("设备型号变化，重新加入准备队列，uniqueId={},deviceId={}", uniqueId, deviceInfo.deviceId());
                target.getInfo().updateInfo(deviceInfo);
                deviceDaemon.put(uniqueId, target);
            } else {
                UpDeviceLog.logger().debug("设备型号没有变化，uniqueId={},deviceId={}", uniqueId, deviceInfo.deviceId());
                target.getInfo().updateInfo(deviceInfo);
            }
        }
        return target;
    }

    /**
     * 设备型号是否发生改变
     * @param target 设备对象
     * @param newDeviceInfo 设备信息基类
     * @return  true 发生改变  false 没有变化
     */
    private boolean deviceModChanged(UpDevice target, UpDeviceInfo newDeviceInfo) {
        // A device without info counts as changed. TextUtils.equals treats two null models as
        // equal. Example: old model X1 and new model X2 gives isEquals false, so this returns
        // true.
        if (target.getInfo() != null) {
            boolean isEquals = TextUtils.equals(newDeviceInfo.model(), target.getInfo().model());
            UpDeviceLog.logger().debug("检查设备型号是否变化，deviceId={},isEquals={},old model={},new model={}", target.deviceId(), isEquals, target.getInfo().model(), newDeviceInfo.model());
            return !isEquals;
        } else {
            UpDeviceLog.logger().debug("设备型号变化，deviceId={},device.getInfo() ===== null");
            return true;
        }
    }

    /**
     * Never returns null, which createDevice depends on when it passes the broker to the creator.
     */
    private UpDeviceBroker selectBrokerByProtocol(String protocol) {
        UpDeviceBroker broker = getAdapter().getBroker(protocol);
        return broker == null ? dummyBroker : broker;
    }

    /**
     * 销毁设备 移除管理
     * @param protocol 协议
     * @param deviceId 设备ID
     * @return UpDevice 设备对象
     */
    @Override
    public UpDevice destroyDevice(String protocol, String deviceId) {
        // Removes the device from the daemon only; orderList keeps its id, so a device recreated
        // later sorts back into its old position until the next full list update.
        String uniqueId = UpDeviceHelper.genUniqueId(protocol, deviceId);

        UpDeviceLog.logger().debug("destroyDevice uniqueId={}", uniqueId);
        UpDevice target = deviceDaemon.remove(uniqueId);
        return target;
    }

    /**
     * 设备查询
     * @param protocol 协议
     * @param deviceId 设备Id
     * @return 设备对象
     */
    @Override
    public UpDevice getDevice(String protocol, String deviceId) {
        // A pure lookup: it never creates a device, so it is non-null only after createDevice or
        // an update has stored one.
        String uniqueId = UpDeviceHelper.genUniqueId(protocol, deviceId);
        return deviceDaemon.get(uniqueId);
    }

    /**
     * 获取设备列表
     * @return 设备列表
     */
    @Override
    public List<UpDevice> getDeviceList() { return getDeviceList(null); }

    /**
     * 获取经过过滤的设备列表
     * @param filter 设备过滤条件
     * @return  设备列表
     */
    @Override
    public List<UpDevice> getDeviceList(UpDeviceFilter filter) {
        // Sorting is done in place on the list the daemon returns; with no custom comparator, the
        // order follows orderList.
        List<UpDevice> upDeviceList = deviceDaemon.list(filter);

        sortDeviceList(upDeviceList);

        return upDeviceList;
    }

    /**
     * 清空设备列表
     */
    @Override
    public void clearDeviceList() {
        UpDeviceLog.logger().debug("clearDeviceList at {}", System.currentTimeMillis());
        // Iterates a sorted snapshot, so removing from the daemon inside the loop is fine. No
        // listener is notified and orderList is left unchanged.
        List<UpDevice> devices = getDeviceList();
        for(UpDevice device : devices) {
            destroyDevice(device.protocol(), device.deviceId());
        }
    }

    /**
     * 刷新设备列表
     */
    private void tryRefreshUsdkDeviceList() {
        // Fire-and-forget: work runs on the io scheduler, results are logged on the main thread,
        // and errors are printed and logged instead of reaching any caller.
        refreshUsdkDeviceList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) throws Exception {
                        UpDeviceLog.logger().debug("usdk设备列表刷新成功，result={}", result.toString());
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        UpDeviceLog.logger().info("usdk设备列表刷新异常，throwable={}", throwable);
                    }
                });
    }

    /**
     * Protocols go into a HashMap, so toolkit order is not the order of the protocol array; a null
     * array produces an empty stream that completes.
     */
    private Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        UpDeviceLog.logger().debug("=====refreshUsdkDeviceList=====");
        return checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<Map.Entry<String, UpDeviceToolkit>>>() {
                    @Override
                    public ObservableSource<Map.Entry<String, UpDeviceToolkit>> apply(UpDeviceAdapter adapter) {
                        Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
                        final String[] protocols = adapter.getSupportProtocols();
                        if (protocols != null) {
                            for (String protocol : protocols) {
                                UpDeviceToolkit toolkit = adapter.getToolkit(protocol);
                                toolkitMap.put(protocol, toolkit);
                            }
                        }
                        return Observable.fromIterable(toolkitMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) {
                        final String protocol = entry.getKey();
                        final UpDeviceToolkit toolkit = entry.getValue();
                        UpDeviceLog.logger().debug("refreshUsdkDeviceList protocol = {}", protocol);
                        // A missing toolkit, or one whose protocol differs, yields an INVALID
                        // result with code 100001 rather than a stream error, so the other
                        // protocols still run.
                        if (toolkit == null || !UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'");
                            return Observable.just(result);
                        }
                        UpDeviceLog.logger().debug("refreshUsdkDeviceList start, protocol = {}", protocol);
                        return toolkit.refreshUsdkDeviceList();
                    }
                });
    }

    /**
     * 链接远程设备
     */
    public void connectRemoteDevices() {
        // Connects every protocol's toolkit with that protocol's gateway parameters, working on
        // the daemon scheduler and handling results on the UI scheduler. Trace with the flag true:
        // the connect fails, disconnectRemoteDevices runs with retry true, its first result clears
        // the flag and connects again; if that second connect fails, the flag is now false and no
        // further logout happens.
        UpDeviceLog.logger().info("===========connectRemoteDevices===========");
        UpDeviceScheduler deviceScheduler = getScheduler();
        checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<Map.Entry<String, UpDeviceToolkit>>>() {
                    @Override
                    public ObservableSource<Map.Entry<String, UpDeviceToolkit>> apply(UpDeviceAdapter adapter) {
                        Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
                        final String[] protocols = adapter.getSupportProtocols();
                        if (protocols != null) {
                            for (String protocol : protocols) {
                                UpDeviceToolkit toolkit = adapter.getToolkit(protocol);
                                toolkitMap.put(protocol, toolkit);
                            }
                        }
                        return Observable.fromIterable(toolkitMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) {
                        final String protocol = entry.getKey();
                        final UpDeviceToolkit toolkit = entry.getValue();
                        // Gateway parameters come from the adapter for each protocol; only their
                        // keys are logged, not their values.
                        Map<String, Object> gatewayParams = getAdapter().getGatewayParams(protocol);
                        UpDeviceLog.logger().debug("connectRemoteDevices protocol = {}, gatewayParams = {}", protocol, gatewayParams == null ? null : gatewayParams.keySet());
                        if (toolkit == null || !UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'");
                            return Observable.just(result);
                        }
                        return toolkit.connectRemoteDevices(null, gatewayParams);
                    }
                })
                .subscribeOn(deviceScheduler.daemon())
                .observeOn(deviceScheduler.ui())
                .subscribe(new io.reactivex.functions.Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) {
                        UpDeviceLog.logger().debug("connectRemoteDevices: result = {}", result);
                        // Called for every result, failed or INVALID included, so the daemon is
                        // marked connected once any attempt has finished.
                        deviceDaemon.setConnected();
                        if(result.isSuccessful()){
                            UpDeviceLog.logger().debug("connectRemoteDevices: 设置reConnectGatewayRef=false！");
                            // Any one successful protocol clears the flag, so a later failure from
                            // another protocol starts no logout.
                            reConnectGatewayRef.set(false);
                        }else{
                            //连接失败且允许重连时，先远程登出，登出完成后再次连接
                            if(reConnectGatewayRef.get()){
                                UpDeviceLog.logger().debug("connectRemoteDevices: reConnectGatewayRef=true,调用远程登出！");
                                disconnectRemoteDevices();
                            }else{
                                UpDeviceLog.logger().debug("connectRemoteDevices: reConnectGatewayRef=false,不进行远程登出");
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        UpDeviceLog.logger().warn("connectRemoteDevices exception: error = {}", throwable);
                        // A stream error with the flag set goes straight to a logout and retry;
                        // the flag is not cleared here, and disconnectRemoteDevices consumes it.
                        if(reConnectGatewayRef.get()){
                            disconnectRemoteDevices();
                        }
                    }
                });
    }

    /**
     * Same per-protocol connect as connectRemoteDevices, but returned unsubscribed, with no
     * scheduler choice and no reconnect handling; the flag is never read or written here.
     */
    public Observable<UpDeviceResult<String>> conRemoteDevices() {
        UpDeviceLog.logger().info("===========connectRemoteDevices Observable===========");
        return checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<Map.Entry<String, UpDeviceToolkit>>>() {
                    @Override
                    public ObservableSource<Map.Entry<String, UpDeviceToolkit>> apply(UpDeviceAdapter adapter) {
                        Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
                        final String[] protocols = adapter.getSupportProtocols();
                        if (protocols != null) {
                            for (String protocol : protocols) {
                                UpDeviceToolkit toolkit = adapter.getToolkit(protocol);
                                toolkitMap.put(protocol, toolkit);
                            }
                        }
                        return Observable.fromIterable(toolkitMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) {
                        final String protocol = entry.getKey();
                        final UpDeviceToolkit toolkit = entry.getValue();
                        Map<String, Object> gatewayParams = getAdapter().getGatewayParams(protocol);
                        UpDeviceLog.logger().debug("connectRemoteDevices protocol = {}, gatewayParams = {}", protocol, gatewayParams == null ? null : gatewayParams.keySet());
                        if (toolkit == null || !UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'");
                            return Observable.just(result);
                        }
                        return toolkit.connectRemoteDevices(null, gatewayParams);
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) throws Exception {
                        // Marks the daemon connected for every emitted result, matching
                        // connectRemoteDevices.
                        deviceDaemon.setConnected();
                    }
                });
    }

    /**
     * Returned unsubscribed. Each result, success or failure, triggers clearToken, and the
     * reconnect flag is left untouched.
     */
    public Observable<UpDeviceResult<String>> disconRemoteDevices() {
        UpDeviceLog.logger().info("===========disconRemoteDevices Observable===========");
        return checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<Map.Entry<String, UpDeviceToolkit>>>() {
                    @Override
                    public ObservableSource<Map.Entry<String, UpDeviceToolkit>> apply(UpDeviceAdapter adapter) {
                        Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
                        final String[] protocols = adapter.getSupportProtocols();
                        if (protocols != null) {
                            for (String protocol : protocols) {
                                UpDeviceToolkit toolkit = adapter.getToolkit(protocol);
                                toolkitMap.put(protocol, toolkit);
                            }
                        }
                        return Observable.fromIterable(toolkitMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) {
                        final String protocol = entry.getKey();
                        final UpDeviceToolkit toolkit = entry.getValue();
                        // The same unsupported-protocol INVALID result as the connect paths; it
                        // still reaches doOnNext and so still clears the token.
                        if (toolkit == null || !UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'");
                            return Observable.just(result);
                        }
                        return toolkit.disconnectRemoteDevices();
                    }
                }).doOnNext(new io.reactivex.functions.Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) throws Exception {
                        clearToken();
                    }
                });
    }

    /**
     * 断开远程设备的链接
     */
    public void disconnectRemoteDevices() {
        UpDeviceScheduler deviceScheduler = getScheduler();
        UpDeviceLog.logger().info("===========disconnectRemoteDevices===========");
        // Captured at call time, so flag changes made while the disconnect runs do not change
        // which branch the results take.
        final boolean retry = reConnectGatewayRef.get();
        checkAdapter()
                .flatMap(new Function<UpDeviceAdapter, ObservableSource<Map.Entry<String, UpDeviceToolkit>>>() {
                    @Override
                    public ObservableSource<Map.Entry<String, UpDeviceToolkit>> apply(UpDeviceAdapter adapter) {
                        Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
                        final String[] protocols = adapter.getSupportProtocols();
                        if (protocols != null) {
                            for (String protocol : protocols) {
                                UpDeviceToolkit toolkit = adapter.getToolkit(protocol);
                                toolkitMap.put(protocol, toolkit);
                            }
                        }
                        return Observable.fromIterable(toolkitMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) {
                        final String protocol = entry.getKey();
                        final UpDeviceToolkit toolkit = entry.getValue();
                        if (toolkit == null || !UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'");
                            return Observable.just(result);
                        }
                        return toolkit.disconnectRemoteDevices();
                    }
                })
                .subscribeOn(deviceScheduler.daemon())
                .observeOn(deviceScheduler.ui())
                .subscribe(new io.reactivex.functions.Consumer<UpDeviceResult<String>>() {
                    @Override
                    public void accept(UpDeviceResult<String> result) {
                        UpDeviceLog.logger().debug("disconnectRemoteDevices: result={}", result);
                        // With the flag set when this disconnect started, it is the retry step, so
                        // the first result clears the flag before reconnecting and the reconnect
                        // gets one attempt only. With the flag clear at that time, this is a plain
                        // logout, so the flag is re-armed for the next connect and the stored
                        // token is blanked.
                        if(retry){
                            // compareAndSet lets only one result across all protocols start the
                            // reconnect; results that arrive later find the flag already false.
                            if(reConnectGatewayRef.compareAndSet(true, false)){
                                UpDeviceLog.logger().debug("disconnectRemoteDevices: reConnectGatewayRef=true,重新远程登陆！");
                                connectRemoteDevices();
                            }
                        }else{
                            UpDeviceLog.logger().debug("disconnectRemoteDevices: reConnectGatewayRef=false,清空token！");
                            reConnectGatewayRef.set(true);
                            clearToken();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error clears the flag and does not reconnect, so the next failed
                        // connect will not start another logout.
                        reConnectGatewayRef.set(false);
                        throwable.printStackTrace();
                        UpDeviceLog.logger().info("disconnectRemoteDevices exception: error = {}", throwable.getMessage());
                    }
                });
    }

    /**
     * Writes the user-id and access-token gateway keys with empty values to the broker of the
     * adapter's default protocol only; brokers of other protocols are not changed here.
     */
    private void clearToken(){
        UpDeviceLog.logger().info("===========clearToken===========");
        Map<String, Object> map = new HashMap<>();
        map.put("usdk-user-id", "");
        map.put("usdk-access-token", "");
        adapter.getBroker(adapter.getDefaultProtocol())
                .setGatewayParams(map);
    }

    /**
     * 将工具类状态监听追加到集合
     * @param listener 监听器
     */
    @SuppressWarnings({"unused"})
    public void appendToolkitListener(UpDeviceToolkitListener listener) {
        // Null is ignored; add and remove lock the same set that toolkitListener copies from.
        if (listener == null) {
            return;
        }
        synchronized (toolkitListenerSet) {
            toolkitListenerSet.add(listener);
        }
    }

    /**
     * 将工具类状态监听从集合中移除
     * @param listener 监听器
     */
    @SuppressWarnings("unused")
    public void removeToolkitListener(UpDeviceToolkitListener listener) {
        // Null is ignored; removal holds the same lock as the snapshot in toolkitListener.
        if (listener == null) {
            return;
        }
        synchronized (toolkitListenerSet) {
            toolkitListenerSet.remove(listener);
        }
    }

    /**
     * 将探测监听添加到集合中
     * @param listener 探测监听器
     */
    @SuppressWarnings("unused")
    public void appendDetectListener(UpDeviceDetectListener listener) {
        // Null is ignored; listeners receive find and lose events on the UI scheduler through
        // callOnUI.
        if (listener == null) {
            return;
        }
        synchronized (detectListenerSet) {
            detectListenerSet.add(listener);
        }
    }

    /**
     * 探测监听从集合中移除
     * @param listener 探测监听器
     */
    @SuppressWarnings("unused")
    public void removeDetectListener(UpDeviceDetectListener listener) {
        // Null is ignored; a notification whose snapshot was already taken may still reach the
        // removed listener.
        if (listener == null) {
            return;
        }
        synchronized (detectListenerSet) {
            detectListenerSet.remove(listener);
        }
    }

    /**
     *
     * @return 设备基本信息集合
     */
    @SuppressWarnings("unused")
    private Map<String, List<UpDeviceBaseInfo>> getBaseInfoMap() {
        // Groups the sorted devices' info by protocol, skipping blank protocols, and returns null
        // instead of an empty map when there are no devices. Example: devices (A,1), (B,2), (A,3)
        // in sorted order give A→[1,3] and B→[2].
        List<UpDevice> deviceList = getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            return null;
        }
        Map<String, List<UpDeviceBaseInfo>> map = new HashMap<>();
        for (UpDevice dev : deviceList) {
            UpDeviceInfo info = dev.getInfo();
            String protocol = info.protocol();
            if (UpDeviceHelper.isBlank(protocol)) {
                continue;
            }
            List<UpDeviceBaseInfo> infoList = map.get(protocol);
            if (infoList == null) {
                infoList = new ArrayList<>();
                map.put(protocol, infoList);
            }
            //noinspection ConstantConditions
            infoList.add(info);
        }
        return map;
    }

    /**
     * 检查适配器
     * @return UpDeviceAdapter 抛出空指针异常
     */
    private Observable<UpDeviceAdapter> checkAdapter() {
        // The adapter check is deferred to subscription; the NullPointerException thrown inside
        // create reaches subscribers through onError instead of being thrown to the caller.
        return Observable.create(emitter -> {
            final UpDeviceAdapter adapter = getAdapter();
            if (adapter == null) {
                //noinspection ConstantConditions
                throw new NullPointerException("UpDeviceAdapter is missing.");
            }
            emitter.onNext(adapter);
            emitter.onComplete();
        });
    }

    /**
     * 检查是否准备好
     * @return 检查是否准备好
     */
    @SuppressWarnings("unused")
    private Observable<Boolean> checkReady() {
        // Like checkAdapter, but a not-ready SDK becomes a NotReadyException delivered through
        // onError.
        return Observable.create(emitter -> {
            if (!isReady()) {
                throw new UpDeviceException.NotReadyException();
            }
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    /**
     * Waits five seconds and then calls updateDeviceList(true), which also refreshes toolkits,
     * re-arms the reconnect flag, connects and notifies listeners. Each call starts an independent
     * timer, so a burst of events leads to one update per event.
     */
    @SuppressWarnings("unchecked")
    private void autoUpdateDeviceList() {
        UpDeviceLog.logger().debug("autoUpdateDeviceList: start");
        Observable.just("1")
                .delay(5, TimeUnit.SECONDS)
                .flatMap(new io.reactivex.functions.Function<String, ObservableSource<UpDeviceResult<List<UpDevice>>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<List<UpDevice>>> apply(String tick) throws Exception {
                        UpDeviceLog.logger().debug("autoUpdateDeviceList: request");
                        return updateDeviceList(true);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<UpDeviceResult<List<UpDevice>>>() {
                    @Override
                    public void accept(UpDeviceResult<List<UpDevice>> result) throws Exception {
                        UpDeviceLog.logger().debug("autoUpdateDeviceList: {}", result.toString());
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors end here and are only logged; the next onDeviceListChanged event
                        // schedules a fresh attempt.
                        throwable.toString();
                        UpDeviceLog.logger().info("autoUpdateDeviceList: {}", throwable);
                    }
                });
    }

    /**
     * 准备队列循环队列
     * @param findList 搜索到设备结果集
     */
    private void notifyOnFind(final List<UpDeviceBaseInfo> findList) {
        UpDeviceLog.logger().debug("notifyOnFind: {}", findList);

        // The daemon's prepare loop runs on the calling thread before listeners are posted to the
        // UI scheduler.
        deviceDaemon.loopPrepareQueue();

        callOnUI(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                List<UpDeviceDetectListener> listeners;
                synchronized (detectListenerSet) {
                    listeners = new ArrayList<>(detectListenerSet);
                }
                for (UpDeviceDetectListener listener : listeners) {
                    listener.onFind(findList);
                }
            }
        });
    }

    /**
     * 释放队列循环
     * @param lossList 丢失的设备
     */
    private void notifyOnLose(final List<UpDeviceBaseInfo> lossList) {
        UpDeviceLog.logger().debug("notifyOnLose: {}", lossList);

        // The release loop runs on the calling thread before the lose listeners are posted to the
        // UI scheduler.
        deviceDaemon.loopReleaseQueue();

        callOnUI(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                List<UpDeviceDetectListener> listeners;
                synchronized (detectListenerSet) {
                    listeners = new ArrayList<>(detectListenerSet);
                }
                for (UpDeviceDetectListener listener : listeners) {
                    listener.onLose(lossList);
                }
            }
        });
    }

    /**
     * 排序设备列表
     * @param list 设备列表
     */
    private void sortDeviceList(List<UpDevice> list) {
        // Reads the field once, so a single sort uses one comparator even if setDeviceComparator
        // runs at the same time.
        Comparator<UpDevice> comparator = deviceComparator;
        sortDeviceList(list, comparator == null ? defaultComparator : comparator);
    }

    /**
     * 使用指定比较器排序设备列表
     * @param list 设备队列
     * @param comparator 设备比较器
     */
    private void sortDeviceList(List<UpDevice> list, Comparator<UpDevice> comparator) {
        // Null and empty lists are left as they are, so callers may pass whatever the daemon
        // returned.
        if (isEmpty(list)) {
            return;
        }
        // Collections.sort is stable, so devices with equal indices, such as two ids missing from
        // orderList, keep the daemon's order.
        Collections.sort(list, comparator);
    }

    /**
     * 默认比较器。只比较UpDeviceManager.orderList中的顺序。
     */
    private Comparator<UpDevice> defaultComparator = new Comparator<UpDevice>() {
        @Override
        public int compare(UpDevice o1, UpDevice o2) {
            // Example: orderList [a, b] gives a→0 and b→1, and an unknown id c gives MAX_VALUE; a
            // against c returns 0 − MAX_VALUE, a negative number, so a comes first. Indices are
            // never negative, so the subtraction cannot overflow.
            int index1 = getDeviceIndex(o1.uniqueId());
            int index2 = getDeviceIndex(o2.uniqueId());
            return index1 - index2;
        }
    };

    /**
     * @param uniqueId uniqueId
     * @return deviceIndex
     */
    private int getDeviceIndex(String uniqueId) {
        int index;
        synchronized (orderList) {
            index = orderList.indexOf(uniqueId);
        }
        // Unknown ids map to MAX_VALUE, so devices not yet placed in orderList sort after all
        // known ones.
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /**
     * Device list and listener set are taken on the calling thread, and delivery happens later on
     * the UI scheduler, so listeners see the list as it was when this ran.
     */
    private void notifyDeviceListChange() {
        UpDeviceLog.logger().debug("notifyDeviceListChange");
        List<UpDevice> devices = getDeviceList();
        List<Listener> listeners;
        synchronized (listenerSet) {
            listeners = new ArrayList<>(listenerSet);
        }
        notifyDeviceListChange(devices, listeners);
    }

    /**
     * 循环设备队列
     * @param devices 设备队列
     * @param listeners 设备监听
     */
    private void notifyDeviceListChange(final List<UpDevice> devices, final List<Listener> listeners) {
        callOnUI(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                // The list may be empty or contain nulls; the guards below skip those instead of
                // failing on the UI thread.
                if (isEmpty(listeners)) {
                    return;
                }
                for (Listener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onDeviceListChange(devices);
                }
            }
        });
    }

    /**
     * Posts the action to the scheduler's UI thread through just plus observeOn. Because the
     * action runs inside the subscriber's success callback, anything it throws goes to the error
     * consumer and is logged as a warning; it is not passed back to the caller.
     */
    private void callOnUI(final io.reactivex.functions.Action action) {
        UpDeviceScheduler deviceScheduler = getScheduler();
        Observable.just(System.currentTimeMillis())
                .observeOn(deviceScheduler.ui())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long at) throws Exception {
                        UpDeviceLog.logger().trace("callOnUI: {}, action={}", at, action);
                        if (action != null) {
                            action.run();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        UpDeviceLog.logger().warn(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * Null counts as empty, so sortDeviceList and notifyDeviceListChange can be given a null
     * collection.
     */
    private boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
