/*
 * Connects a device to a logic engine built from a device configuration resource, and records in
 * an atomic state code whether such a configuration exists. Preparing the engine creates it
 * lazily. A config path already held in the shared data source is reused; otherwise the resource
 * manager is searched by model and type codes, the match is installed when needed, and its path is
 * stored before the engine is built. Connection, attribute and caution updates reach the engine
 * through the listener it attaches via the inner DeviceInterface, and engine events go to attached
 * listeners through the reporter. A successful search result that arrives after its stream is
 * disposed schedules a delayed reload with the new path. Calculate, operate and reload return a
 * FAILURE result until a prepared engine exists.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceBase;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.device.DeviceInterface;
import com.galdarix.uhome.uplus.logic.device.DeviceListener;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import com.galdarix.uhome.updevice.device.UpDeviceListener;

public class UpEngineDevice extends UpDeviceBase<LogicEngineApi> implements LogicEngineApi, UpEngineReloadHandler {

    /**
     * Seconds tryReload waits before it compares the new config path with the current one and
     * decides whether to reload.
     */
    private static final int AUTO_UPGRADE_DELAY = 5;

    /**
     * Success result that attachDevice and detachDevice of the inner DeviceInterface return, since
     * recording the listener is all they do.
     */
    private final UpDeviceResult<String> dummyEngineResult = new UpStringResult.UpSuccessResult(
            "There is no need to implement this function."
    );
    /**
     * Returned as a successful result, not an error, whenever the state code rules the engine out,
     * so prepare, release and reload callers get a completed stream instead of a failure.
     */
    private final UpDeviceResult<String> notSupportEngineResult = new UpStringResult.UpSuccessResult(
            "LogicEngine doesn't support this device."
    );

    /**
     * Engine built by createEngine. It is null until the first prepare and again after
     * resetLogicEngineConfigState; while it is null, the accessors return null and the command
     * methods return FAILURE.
     */
    private final AtomicReference<LogicEngine> engineRef = new AtomicReference<>();
    /**
     * Listener the engine registers through EngineDeviceInterface.attachDevice; the process
     * callbacks drop events while it is null.
     */
    private final AtomicReference<DeviceListener> deviceListenerRef = new AtomicReference<>();
    /**
     * Pending delayed reload scheduled by tryReload. A non-null value means one is in flight, so
     * further results are skipped. It is cleared on completion, on error and in onReleaseExtApi.
     */
    private final AtomicReference<Disposable> upgradeDisposableRef = new AtomicReference<>();
    /**
     * Handed to each new LogicEngine as its view of this device.
     */
    private final DeviceInterface deviceInterface = new EngineDeviceInterface(this);
    /**
     * Starts at the default value. It becomes the value logged as CONFIG_STATE_SUPPORT once a
     * config path is known or a resource is found, and the value logged as
     * CONFIG_STATE_NOT_SUPPORT when the search reports no resource or no support.
     */
    private final AtomicInteger configStateCode = new AtomicInteger(-335544320);
    /**
     * Relays engine events to the UpEngineDeviceListeners added through attachEngineDevice.
     */
    private final UpEngineReporter engineReporter;

    /**
     * Must be set before the first search; without it searchAndInstallConfig returns an error
     * stream.
     */
    private UpResourceManager resourceManager;
    /**
     * Holds the config path the engine reads. resetLogicEngineConfigState does not clear it, so a
     * later createEngine with a path present skips the search and reuses that path.
     */
    private final UpEngineDataSource configDataSource;

    public UpEngineDevice(
            String deviceId, UpDeviceInfo deviceInfo, UpDeviceBroker deviceBroker,
            UpDeviceFactory deviceFactory, UpDeviceScheduler scheduler
    ) {
        super(deviceId, deviceInfo, deviceBroker, deviceFactory, scheduler);
        this.engineReporter = new UpEngineReporter(scheduler, this);
        this.configDataSource = new UpEngineDataSource();
    }

    @Override
    public void setResourceManager(UpResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void setReportOnUI(boolean reportOnUI) {
        super.setReportOnUI(reportOnUI);
        // Keeps the reporter's choice of notifying on the UI thread in step with the base class
        // setting.
        engineReporter.setNotifyOnUI(reportOnUI);
    }

    public boolean isEngineSupported() {
        // True only for the value logged as the support state; both the default state and the
        // not-supported state give false.
        return getConfigState() == -335544304;
    }

    /**
     * 重置配置状态，并清除已持有的引擎对象
     */
    @Override
    public void resetLogicEngineConfigState() {
        super.resetLogicEngineConfigState();
        configStateCode.set(-335544320);
        // Dropping the engine makes the next onPrepareExtApi build a new one through createEngine.
        engineRef.set(null);
    }

    /**
     * 获取引擎的流程
     * engineRef 为空，则需要调用 createEngine() 流程
     * engineRef 非空，则直接返回 engine 对象
     */
    private Observable<LogicEngine> obtainEngine() {
        LogicEngine engine = engineRef.get();
        return engine != null ? Observable.just(engine) : createEngine();
    }

    /**
     * 创建引擎的流程
     * 1. 需要先判断 configPath 是否已经存在，如果已经存在，则直接设置本地支持标记 configStateCode，并进行创建操作。
     * 2. 如果 configPath 不存在，则需要调用 searchAndInstallConfig() 进行云端配置检索及安装的流程。
     * 3. 流程执行完成后，则设置到 configDataSource 中，并进行创建操作。
     */
    private Observable<LogicEngine> createEngine() {
        Observable<UpEngineDataSource> configSource;
        // A path kept from an earlier install or from tryReload means a config exists, so the
        // state is set to support without searching again.
        if (UpDeviceHelper.isNotBlank(configDataSource.getConfigPath())) {
            Log.logger().debug("createEngine deviceId={},configPath={}", deviceId(), configDataSource.getConfigPath());
            configStateCode.set(-335544304);
            configSource = Observable.just(configDataSource);
        } else {
            Log.logger().debug("createEngine deviceId={},configPath=null", deviceId());
            // The emitted path is written into the shared data source, which the new engine then
            // reads.
            configSource = searchAndInstallConfig().flatMap(s -> {
                configDataSource.setConfigPath(s);
                return Observable.just(configDataSource);
            });
        }
        return configSource.flatMap(source -> {
            // The engine receives the shared configDataSource field, which is the same object that
            // both branches emit.
            LogicEngine engine = new LogicEngine(deviceId(), deviceInterface, configDataSource);
            Log.logger().info("createEngine deviceId={},registerEventListener", deviceId());
            // Engine events are forwarded to attached listeners through the reporter.
            engine.registerEventListener(engineReporter::notifyLogicEngineEvent);
            // Caches the engine so that later obtainEngine calls and the accessors reuse it
            // instead of creating a new one.
            engineRef.set(engine);
            return Observable.just(engine);
        });
    }

    /**
     * 检索并安装资源的流程
     * 1. 如果检索结果为空，设置本地不支持标记 configStateCode
     * 2. 其他异常，直接向上返回
     * 3. 流程执行完成后，则进行安装操作。
     */
    private Observable<String> searchAndInstallConfig() {
        Log.logger().info("searchAndInstallConfig: start devId={}, time={}", uniqueId(), System.currentTimeMillis());
        // Errors without touching the state code, because doOnError below reacts only to the
        // no-resource and not-supported exceptions.
        if (resourceManager == null) {
            return Observable.error(
                    new RuntimeException("Missing UpResourceManager for searching device config.")
            );
        }
        UpDeviceInfo deviceInfo = getInfo();
        String model = deviceInfo.model();
        String productId = deviceInfo.typeId();
        String deviceType = deviceInfo.prodNo();
        String subDeviceType = deviceInfo.typeCode();
        // The condition asks for a DEVICE_CONFIG resource, passing model, typeId, prodNo and
        // typeCode as model, product id, device type and sub-device type.
        UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(
                UpResourceType.DEVICE_CONFIG, model, productId, deviceType, subDeviceType
        );
        UpDeviceConfigSelector selector = new UpDeviceConfigSelector();
        // Runs on each subscription. The method handles both a cached hit returned synchronously
        // by getDeviceResource and a result delivered to the callback.
        Observable<UpResourceInfo> resourceNet = Observable.create(emitter -> {
            Log.logger().info("searchAndInstallConfig: getDeviceResource devId={}, time={}", uniqueId(), System.currentTimeMillis());
            // An empty model is treated as no resource, which the doOnError below turns into the
            // not-supported state.
            if (TextUtils.isEmpty(condition.getModel())) {
                Log.logger().info("searchAndInstallConfig: model is empty devId={}, time={}", uniqueId(), System.currentTimeMillis());
                emitter.onError(new UpResourceException.NoResourceException());
                return;
            }
            UpResourceInfo target = resourceManager.getDeviceResource(condition, selector, new UpResourceCallback() {

                @Override
                public void onPrompt(UpResourcePrompter.PromptAction action) {
                    handlePromptAction(action);
                }

                @Override
                public void onResult(UpResourceResult<UpResourceInfo> r) {
                    // While the stream is live, the callback completes it. Once it is disposed, a
                    // successful result goes to tryReload so a newer config can replace the
                    // current one. In RxJava an emitter also counts as disposed after it has
                    // completed, for example after a cached hit.
                    if (!emitter.isDisposed()) {
                        Log.logger().debug("searchAndInstallConfig: getDeviceResource isDisposed()=false devId={}, time={}, result: {}", uniqueId(), System.currentTimeMillis(), r);
                        if (!r.isSuccessful()) {
                            // A failure whose extra info contains either code counts as no
                            // resource and leads to the not-supported state. Any other failure
                            // propagates as a plain Throwable and leaves the state unchanged.
                            if (r.getExtraInfo().contains("100002") || r.getExtraInfo().contains("100001")) {
                                emitter.onError(new UpResourceException.NoResourceException());
                            } else {
                                emitter.onError(new Throwable(r.toString()));
                            }
                            return;
                        }
                        emitter.onNext(r.getExtraData());
                        emitter.onComplete();
                    } else {
                        Log.logger().debug("searchAndInstallConfig: getDeviceResource isDisposed()=true devId={}, time={}, result: {}", uniqueId(), System.currentTimeMillis(), r);
                        if (r.isSuccessful()) {
                            tryReload(r.getExtraData());
                        }
                    }
                }
            }, null);
            // 本地资源命中缓存
            if (target != null) {
                Log.logger().debug("searchAndInstallConfig: getDeviceResource cached devId={}, time={}, result: {}", uniqueId(), System.currentTimeMillis(), target);
                emitter.onNext(target);
                emitter.onComplete();
            }
        });
        // 没有支持资源的错误处理
        Observable<UpResourceInfo> resourceNet2 = resourceNet.doOnError(e -> {
            Log.logger().debug("getDeviceResource exception={}", e.getMessage());
            /* 如果检索结果为空，设置本地不支持标记 configStateCode */
            if (e instanceof UpResourceException.NotSupportException
                    || e instanceof UpResourceException.NoResourceException) {
                Log.logger().debug("set configStateCode={},CONFIG_STATE_NOT_SUPPORT", -335544319);
                configStateCode.set(-335544319);
                // Listeners are told the base info changed so they can reflect the not-supported
                // state.
                sendCustomNotfiDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE);
            }
        });
        // Each found resource then goes through installConfig, which either passes through an
        // existing local path or installs the resource first.
        return resourceNet2.flatMap(info -> installConfig(info));
    }

    /**
     * A non-null resource sets the support state before the install step starts.
     */
    private Observable<String> installConfig(UpResourceInfo info) {
        if (info == null) {
            Log.logger().debug("installConfig Missing UpResourceInfo to load.");
            // A null resource errors the stream and leaves the state code as it was.
            return Observable.error(new RuntimeException("Missing UpResourceInfo to load."));
        }
        Log.logger().debug("installConfig set configStateCode={},CONFIG_STATE_SUPPORT", -335544304);
        configStateCode.set(-335544304);
        String configPath = info.getPath();
        Log.logger().debug("installConfig resourceInfo={}", info.toString());
        Log.logger().debug("installConfig path={}", configPath);

        Observable<String> path;
        // A non-blank path means the resource is already installed locally, so install is skipped
        // and listeners are notified at once.
        if (UpDeviceHelper.isNotBlank(configPath)) {
            // 已经安装过了，路径可以获取，直接返回
            Log.logger().debug("installConfig 配置文件本地已存在, 调用UpDeviceBase.{}，更新UI", "sendCustomNotfiDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE)");
            sendCustomNotfiDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE);
            path = Observable.just(configPath);
        } else {
            // 首次安装资源
            path = Observable.create(emitter -> resourceManager.install(info, new UpResourceCallback() {
                @Override
                public void onPrompt(UpResourcePrompter.PromptAction action) {
                    handlePromptAction(action);
                }

                @Override
                public void onResult(UpResourceResult<UpResourceInfo> result) {
                    Log.logger().debug("installConfig result: {}", result);
                    if (!result.isSuccessful()) {
                        emitter.onError(new RuntimeException(result.toString()));
                        return;
                    }
                    UpResourceInfo resourceInfo = result.getExtraData();
                    Log.logger().debug("installConfig 配置文件首次安装成功, 调用UpDeviceBase.{}，更新UI", "sendCustomNotfiDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE)");
                    sendCustomNotfiDeviceChange(UpDeviceListener.EVENT_BASE_INFO_CHANGE);
                    emitter.onNext(resourceInfo.getPath());
                    emitter.onComplete();
                }

            }, null));
        }
        // 切换到守护线程
        return path.observeOn(getScheduler().daemon());
    }

    /**
     * Only the network_type_mismatch prompt lets the search or install task continue; every other
     * prompt cancels that task.
     */
    final void handlePromptAction(UpResourcePrompter.PromptAction action) {
        if (UpResourceHelper.equals(
                action.getName(), "network_type_mismatch")) {
            Log.logger().debug("action=network_type_mismatch");
            action.resume();
        } else {
            Log.logger().debug("action={},任务取消,", action.getName());
            action.cancel();
        }
    }

    /**
     * Reached only from the search callback when a successful result arrives after its stream was
     * disposed.
     */
    final void tryReload(UpResourceInfo cfgResInfo) {
        // Allows one delayed reload at a time; results arriving while one is pending are ignored.
        if (upgradeDisposableRef.get() != null) {
            Log.logger().debug("There is an upgrade task in progress, abort now!");
            return;
        }
        // Only an installed (active) resource is applied.
        if (!cfgResInfo.isActive()) {
            Log.logger().debug("The new CfgResInfo is not installed, abort now!");
            return;
        }
        UpDeviceScheduler scheduler = getScheduler();
        // After the delay, an unchanged path ends with a SUCCESS message and no reload. A
        // different path is stored in the data source and then reload() runs, so the next engine
        // creation also uses it.
        Disposable disposable = Observable.just(cfgResInfo.getPath())
                .delay(AUTO_UPGRADE_DELAY, TimeUnit.SECONDS)
                .flatMap(path -> {
                    if (UpDeviceHelper.equals(path, configDataSource.getConfigPath())) {
                        return Observable.just(
                                new UpStringResult(
                                        UpDeviceResult.ErrorCode.SUCCESS,
                                        "Device config is updated. Don't need to reload."
                                )
                        );
                    } else {
                        configDataSource.setConfigPath(path);
                        return reload();
                    }
                })
                .subscribeOn(scheduler.io())
                .subscribe(
                        result -> {
                            // Both the success and the error handler clear the pending marker, so
                            // a later result can schedule another reload.
                            Log.logger().debug("tryUpgradeAndReload: {}", result);
                            upgradeDisposableRef.set(null);
                        }, e -> {
                            Log.logger().debug("tryUpgradeAndReload failed: " + e.getMessage());
                            upgradeDisposableRef.set(null);
                        }
                );
        // Marks the reload as pending until one of the subscriber's handlers clears it.
        upgradeDisposableRef.set(disposable);
    }

    @Override
    public int getConfigState() {
        return configStateCode.get();
    }

    @Override
    public LogicEngine getLogicEngine() {
        return engineRef.get();
    }

    @Override
    public boolean isExtApiPrepared() {
        // Requires both an existing engine and the engine's own prepare to have completed.
        LogicEngine engine = engineRef.get();
        return engine != null && engine.isPrepared();
    }

    @Override
    public Observable<UpDeviceResult<String>> onPrepareExtApi() {
        // The not-supported state returns at once, without building an engine or calling the
        // resource manager.
        if (configStateCode.get() == -335544319) {
            Log.logger().debug("deviceId={},onPrepareExtApi,configStateCode={},CONFIG_STATE_NOT_SUPPORT", deviceId(), -335544319);
            return Observable.just(notSupportEngineResult);
        } else {
            // CONFIG_STATE_DEFAULT(默认) 和 CONFIG_STATE_SUPPORT 支持状态，都是走这个流程。
            // 默认状态，则通过 obtainEngine 接口，回去执行资源的安装流程
            Log.logger().debug("deviceId={},onPrepareExtApi,configStateCode={}", deviceId(), configStateCode.get());
            return obtainEngine().flatMap(LogicEngine::prepare);
        }
    }

    @Override
    public Observable<UpDeviceResult<String>> onReleaseExtApi() {
        // Release applies only in the support state; the default and not-supported states return
        // notSupportEngineResult without creating an engine.
        if (configStateCode.get() != -335544304) {
            return Observable.just(notSupportEngineResult);
        } else {
            // Cancels any pending delayed reload first, so it cannot reload the engine after
            // release.
            Disposable disposable = upgradeDisposableRef.getAndSet(null);
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            // obtainEngine returns the cached engine or builds a new one, and the engine's release
            // result is passed through.
            return obtainEngine().flatMap(LogicEngine::release);
        }
    }

    @Override
    public Observable<UpDeviceResult<String>> onReloadExtApi() {
        // Only the not-supported state is refused here. In the default state no prepared engine
        // exists, so handleReload returns FAILURE.
        if (configStateCode.get() == -335544319) {
            return Observable.just(notSupportEngineResult);
        } else {
            return handleReload();
        }
    }

    @Override
    public void processDeviceInfo(UpDeviceInfo deviceInfo) {
        /*
         * No need to implement this function.
         */
    }

    @Override
    public void processConnection(UpDeviceConnection connection) {
        // Notify DeviceListener
        DeviceListener deviceListener = deviceListenerRef.get();
        // Events are dropped until the engine has attached through EngineDeviceInterface.
        if (deviceListener != null) {
            deviceListener.onConnectionChange(connection);
        }
    }

    @Override
    public void processAttributes(List<UpDeviceAttribute> attributeList) {
        // Notify DeviceListener
        DeviceListener deviceListener = deviceListenerRef.get();
        if (deviceListener != null) {
            deviceListener.onAttributesChange(attributeList);
        }
    }

    @Override
    public void processCautions(List<UpDeviceCaution> cautionList) {
        // Notify DeviceListener
        DeviceListener deviceListener = deviceListenerRef.get();
        if (deviceListener != null) {
            deviceListener.onDeviceCaution(cautionList);
        }
    }

    @Override
    public boolean isEngineWarning() {
        LogicEngine engine = engineRef.get();
        // False while no engine exists.
        return engine != null && engine.isWarning();
    }

    @Override
    public void attachEngineDevice(UpEngineDeviceListener deviceListener) {
        // Listeners added here receive the engine events the reporter relays.
        engineReporter.add(deviceListener);
    }

    @Override
    public void detachEngineDevice(UpEngineDeviceListener deviceListener) {
        engineReporter.remove(deviceListener);
    }

    @Override
    public void processReceived(String topic, byte[] data) { /* No need to implement this function */ }

    @Override
    public void processSubDevList(List<UpDevice> subDevList) { /* No need to implement this function */ }

    @Override
    public List<Attribute> getEngineInitAttributeList() {
        LogicEngine engine = engineRef.get();
        // Both this and the other engine accessors return null, not an empty list, while there is
        // no engine.
        return engine != null ? engine.getInitialAttributeList() : null;
    }

    @Override
    public List<Attribute> getEngineAttributeList() {
        LogicEngine engine = engineRef.get();
        return engine != null ? engine.getAttributeList() : null;
    }

    @Override
    public Attribute getEngineAttributeByName(String attrName) {
        LogicEngine engine = engineRef.get();
        return engine != null ? engine.getAttributeByName(attrName) : null;
    }

    @Override
    public List<Caution> getEngineCautionList() {
        LogicEngine engine = engineRef.get();
        return engine != null ? engine.getCautionList() : null;
    }

    /**
     * Do not operate the real device
     */
    @Override
    public Observable<UpDeviceResult<Set<Attribute>>> calculateEngineCommand(final Command command, final boolean forcePush) {
        Log.logger().debug("deviceId={},calculateEngineCommand command={}", deviceId(), command);
        LogicEngine engine = engineRef.get();
        // An engine that exists but is not prepared is handled like a missing one: the result is
        // FAILURE with null data, and nothing is thrown.
        if (engine == null || !engine.isPrepared()) {
            Log.logger().debug("deviceId={},calculateEngineCommand engine == null || !engine.isPrepared()", deviceId());
            UpDeviceResult<Set<Attribute>> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
            return Observable.just(result);
        }
        // Keeps the engine's error code and the set of changed attributes; nothing is sent to the
        // device here.
        return engine.calculate(command, forcePush).map(result -> {
            Log.logger().debug("deviceId={},calculateEngineCommand result={}", deviceId(), result);
            return new UpDeviceResult<>(result.getErrorCode(), result.getChangedAttrSet());
        });
    }

    /**
     * Operate the real device
     */
    @Override
    public Observable<UpDeviceResult<String>> operateEngineCommand() {
        LogicEngine engine = engineRef.get();
        if (engine == null || !engine.isPrepared()) {
            Log.logger().debug("deviceId={},operateEngineCommand engine == null || !engine.isPrepared()", deviceId());
            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
            return Observable.just(result);
        }
        // Sends what the engine has already calculated and carries the engine's error code and
        // extra data over into the result.
        return engine.operate().map(result -> {
            Log.logger().debug("deviceId={},operateEngineCommand result={}", deviceId(), result);
            return new UpDeviceResult<>(result.getErrorCode(), result.getExtraData());
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> operateEngineCommand(final Command command, final boolean forcePush) {
        // Calculates first and sends only on success. A failed calculation becomes a string result
        // with null data that keeps its error code, extra code and extra info.
        return calculateEngineCommand(command, forcePush).flatMap(result -> {
            Log.logger().debug("deviceId={},operateEngineCommand Command={},result={}", deviceId(), command, result);
            return result.isSuccessful()
                    ? operateEngineCommand()
                    : Observable.just(
                    new UpStringResult(result.getErrorCode(), null, result.getExtraCode(), result.getExtraInfo())
            );
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> handleReload() {
        LogicEngine engine = engineRef.get();
        // Uses the same FAILURE shortcut as calculate and operate; onReloadExtApi relies on it for
        // the default state.
        if (engine == null || !engine.isPrepared()) {
            UpDeviceResult<String> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
            return Observable.just(result);
        }
        return engine.reloadDeviceConfig().map(result ->
                        new UpDeviceResult<>(result.getErrorCode(), result.getExtraData())
        );
    }

    @Override
    public LogicEngineApi getExtApi() {
        // The device itself serves as its LogicEngineApi.
        return this;
    }

    /**
     * The engine's view of this device. Attach and detach only record or clear the engine's
     * listener. The getters wrap the device's current info, connection, cautions and attributes in
     * SUCCESS results. Each method ignores its deviceId argument.
     */
    private class EngineDeviceInterface implements DeviceInterface {

        private final UpEngineDevice engineDevice;

        private EngineDeviceInterface(UpEngineDevice engineDevice) {
            this.engineDevice = engineDevice;
        }

        @Override
        public UpDeviceResult<String> attachDevice(String deviceId, DeviceListener listener) {
            // Replaces any earlier listener, since only one is kept.
            engineDevice.deviceListenerRef.set(listener);
            return dummyEngineResult;    // No need to implement
        }

        @Override
        public UpDeviceResult<String> detachDevice(String deviceId) {
            engineDevice.deviceListenerRef.set(null);
            return dummyEngineResult;    // No need to implement
        }

        @Override
        public UpDeviceResult<UpDeviceBaseInfo> getBaseInfo(String deviceId) {
            UpDeviceInfo deviceInfo = engineDevice.getInfo();
            return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, deviceInfo);
        }

        @Override
        public UpDeviceResult<UpDeviceConnection> getConnection(String deviceId) {
            return new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS,
                    engineDevice.getConnection()
            );
        }

        @Override
        public UpDeviceResult<List<UpDeviceCaution>> getCautionList(String deviceId) {
            return new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS,
                    engineDevice.getCautionList()
            );
        }

        @Override
        public UpDeviceResult<List<UpDeviceAttribute>> getAttributeList(String deviceId) {
            return new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS,
                    engineDevice.getAttributeList()
            );
        }

        @Override
        public UpDeviceResult<String> executeCommand(String deviceId, UpDeviceCommand command, int channel) {
            // Blocks the calling thread until the device command stream emits; RxJava's
            // blockingSingle throws if it emits nothing or more than one item.
            return engineDevice.executeCommand(command, channel).blockingSingle();
        }
    }
}
