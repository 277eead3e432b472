/*
 * Manages one device behind a lifecycle state held in an atomic reference, moving between
 * RELEASED, PREPARING, PREPARED and RELEASING. prepare reads the device's base info, loads its
 * config through the data source, attaches the inner device listener and builds a LogicCore that
 * then holds the computed connection, attributes and cautions; release detaches the listener and
 * drops that core. Device callbacks update raw attribute and caution caches, feed the core, and
 * pass the visible results to engine listeners, while numeric event codes go to event listeners.
 * Commands are cached in the core, turned into a device command queue and sent one by one while
 * holding the state reference's monitor, which release also takes before clearing the core.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.device.DeviceInterface;
import com.galdarix.uhome.uplus.logic.device.DeviceListener;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.model.GroupCommand;
import com.galdarix.uhome.uplus.logic.source.ConfigDataSource;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The public operations return Observables built with Observable.create, so no work happens until
 * a subscriber arrives, and each subscription repeats the work on the subscribing thread unless a
 * scheduler is added.
 */
public class LogicEngine {
    public static final String VERSION = "3.0.1";
    private final String deviceId;
    private final ConfigDataSource configDataSource;
    private final LogicEngineBroker engineBroker;
    /**
     * Set by tryPrepare and tryReloadDeviceConfig, and set to null by release and reload; the
     * public getters reach it only after isPrepared reports PREPARED.
     */
    private LogicCore logicCore;
    private final DeviceInterface deviceInterface;
    /**
     * Label built once from the device id and put in front of the result messages and many log
     * lines, so output from several engines can be told apart.
     */
    private final String enginePrefix;
    /**
     * Current lifecycle state, starting at RELEASED; the reference object itself is also the
     * monitor that operate, calculate and tryRelease synchronize on.
     */
    private final AtomicReference<LogicEngineState> engineState;
    /**
     * Filled by attach and emptied by detach; the LinkedHashSet keeps each listener once and in
     * insertion order, and each access synchronizes on the set, including while callbacks run.
     */
    private final Set<LogicEngineListener> logicEngineListeners;
    /**
     * Receives the numeric event codes from reportLogicEngineEvent; guarded by synchronizing on
     * the set, like the listener set above.
     */
    private final Set<LogicEngineEventListener> logicEngineEventListeners;
    /**
     * Base info cached by initData, cleared by release and reload, and filled lazily by
     * getBaseInfo when empty.
     */
    private final AtomicReference<UpDeviceBaseInfo> deviceBaseInfoRef;
    /**
     * Raw attributes as last received from the device, keyed by name, so a later value with the
     * same name replaces the earlier one; guarded by synchronizing on the map.
     */
    private final Map<String, UpDeviceAttribute> deviceAttributeMap;
    /**
     * Raw cautions from the last caution batch; each batch replaces the whole list rather than
     * adding to it.
     */
    private final List<UpDeviceCaution> deviceCautionList;
    /**
     * Claimed false-to-true by notifyOnAttachDevice before the attribute query is sent, then set
     * to the query's success, so a failed query lets a later attach try again.
     */
    private AtomicBoolean queryAttributeDone;
    /**
     * Same claim-and-record cycle as queryAttributeDone, for the caution query.
     */
    private AtomicBoolean queryCautionDone;
    /**
     * Second-resolution timestamp used only as a tag tying together the debug lines of one
     * callback; Locale.US keeps the digits independent of the default locale.
     */
    private final SimpleDateFormat notifyFormat;
    /**
     * The same instance is handed to attachDevice by tryPrepare; each of its callbacks drops
     * anything that arrives while the engine is not PREPARED.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onConnectionChange(UpDeviceConnection connection) {
            Log.logger().debug("onConnectionChange: {}", connection);
            // Callbacks arriving while tryPrepare or a reload is still PREPARING are dropped here;
            // initData reads the current connection itself, so nothing is missed while seeding.
            if (!LogicEngine.this.isPrepared()) {
                Log.logger().info("onConnectionChange: {} is not prepared, ignore.", LogicEngine.this.deviceId);
                return;
            }
            if (LogicEngine.this.logicCore != null) {
                // The core keeps the connection that getConnection returns and that
                // executeCommandQuietly checks before sending a query.
                LogicEngine.this.logicCore.updateConnection(connection);
            }
            // Event listeners hear of the change before engine listeners receive the new
            // connection.
            LogicEngine.this.reportLogicEngineEvent(4097);
            // Holding the set's lock while calling out means attach and detach on other threads
            // wait until every listener has been called.
            synchronized (LogicEngine.this.logicEngineListeners) {
                for (LogicEngineListener listener : LogicEngine.this.logicEngineListeners) {
                    listener.onConnectionChange(connection);
                }
            }
        }

        @Override
        public void onAttributesChange(List<UpDeviceAttribute> attributes) {
            String tag = LogicEngine.this.notifyFormat.format(new Date());
            Log.logger().debug("onAttributesChange: {}, {}", tag, attributes);
            if (!LogicEngine.this.isPrepared()) {
                Log.logger().info("onAttributesChange: {}, {} is not prepared, ignore.", tag, LogicEngine.this.deviceId);
                return;
            }
            // The raw cache is updated before the core, so getDeviceAttribute shows the new values
            // even when the core's update fails.
            LogicEngine.this.putDeviceAttributeList(attributes);
            List<Attribute> newAttributes = null;
            boolean needNotifyAttr = false;
            if (LogicEngine.this.logicCore != null) {
                // The core merges the raw values and reports which computed attributes changed and
                // how many visible ones are involved.
                CalcLogicResult updateResult = LogicEngine.this.logicCore.updateAttributes(attributes);
                Log.logger().debug("updateAttributes: {}, info={}, data={}", tag, updateResult.getErrorCode(), updateResult.getExtraData());
                Set<Attribute> attrSet = updateResult.getChangedAttrSet();
                if (attrSet != null) {
                    for (Attribute attribute : attrSet) {
                        Log.logger().debug("updateAttributes: {}, attr={}", tag, attribute);
                    }
                }
                // Listeners are told only when the core succeeded, the engine is still PREPARED
                // and the visible count is positive; for example, a count of 0 still updates the
                // cache and core but sends no event or callback.
                if (updateResult.isSuccessful() && LogicEngine.this.engineState.get() == LogicEngineState.PREPARED) {
                    // Listeners get the full list of visible attributes as clones, not only the
                    // changed ones.
                    newAttributes = LogicEngine.this.getAttributeList();
                    if (updateResult.getVisibleAttrCount() > 0) {
                        needNotifyAttr = true;
                    }
                }
            }
            if (needNotifyAttr) {
                LogicEngine.this.reportLogicEngineEvent(4098);
                // getAttributeList rechecks the state and gives null if the engine left PREPARED
                // in between, in which case only the event is sent.
                if (newAttributes != null) {
                    synchronized (LogicEngine.this.logicEngineListeners) {
                        for (LogicEngineListener listener : LogicEngine.this.logicEngineListeners) {
                            listener.onAttributesChange(newAttributes);
                        }
                    }
                }
            }
        }

        @Override
        public void onDeviceCaution(List<UpDeviceCaution> uDevCautions) {
            String tag = LogicEngine.this.notifyFormat.format(new Date());
            Log.logger().debug("onDeviceCaution: {}, {}", tag, uDevCautions);
            if (!LogicEngine.this.isPrepared()) {
                Log.logger().info("onDeviceCaution: {}, {} is not prepared, ignore.", tag, LogicEngine.this.deviceId);
                return;
            }
            // Clearing first makes each batch replace the cache; a null or empty batch leaves it
            // empty because addDeviceCautionList ignores it.
            LogicEngine.this.clearDeviceCautionList();
            LogicEngine.this.addDeviceCautionList(uDevCautions);
            List<Caution> newCautions = null;
            boolean needNotifyAttr = false;
            List<Attribute> newAttributes = null;
            if (LogicEngine.this.logicCore != null) {
                CalcLogicResult updateResult = LogicEngine.this.logicCore.updateCautions(uDevCautions);
                Log.logger().debug("updateCautions: {}, info={}, data={}", tag, updateResult.getErrorCode(), updateResult.getExtraData());
                List<Caution> transCautions = updateResult.getCautionList();
                if (transCautions != null) {
                    for (Caution caution : transCautions) {
                        Log.logger().debug("updateCautions: {}, caution={}", tag, caution);
                    }
                }
                // Cautions go out on every successful update in PREPARED state, even if none
                // changed; attributes follow only when the caution update changed some attribute
                // and the visible count is positive.
                if (updateResult.isSuccessful() && LogicEngine.this.engineState.get() == LogicEngineState.PREPARED) {
                    newCautions = LogicEngine.this.getCautionList();
                    if (updateResult.getChangedAttrSet() != null && !updateResult.getChangedAttrSet().isEmpty()) {
                        newAttributes = LogicEngine.this.getAttributeList();
                        if (updateResult.getVisibleAttrCount() > 0) {
                            needNotifyAttr = true;
                        }
                    }
                }
            }
            // Called on every caution callback that passed the prepared check, including one whose
            // core update failed, so the caution event is always reported.
            notifyOnCaution(newCautions, newAttributes, needNotifyAttr);
        }

        // Reports event 4099 first even when changedCautions is null; the cautions go to listeners
        // before the attribute event 4098 and the attribute callbacks, so listeners see cautions
        // ahead of the attributes they changed.
        private void notifyOnCaution(List<Caution> changedCautions, List<Attribute> newAttributes, boolean needNotifyAttr) {
            LogicEngine.this.reportLogicEngineEvent(4099);
            if (changedCautions != null) {
                synchronized (LogicEngine.this.logicEngineListeners) {
                    for (LogicEngineListener listener : LogicEngine.this.logicEngineListeners) {
                        listener.onDeviceCaution(changedCautions);
                    }
                }
            }
            if (needNotifyAttr) {
                LogicEngine.this.reportLogicEngineEvent(4098);
                if (newAttributes != null) {
                    synchronized (LogicEngine.this.logicEngineListeners) {
                        for (LogicEngineListener listener2 : LogicEngine.this.logicEngineListeners) {
                            listener2.onAttributesChange(newAttributes);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads through logicCore without any state check, so callers must only use it while the
     * engine is prepared.
     */
    DeviceConfig getDeviceConfig() {
        return this.logicCore.getDeviceConfig();
    }

    /**
     * Returns the raw value last received from the device, not the computed Attribute held by the
     * core.
     */
    UpDeviceAttribute getDeviceAttribute(String attrName) {
        UpDeviceAttribute uDevAttr;
        synchronized (this.deviceAttributeMap) {
            uDevAttr = this.deviceAttributeMap.get(attrName);
        }
        return uDevAttr;
    }

    /**
     * A null attribute is ignored; an existing entry with the same name is replaced.
     */
    void putDeviceAttribute(UpDeviceAttribute uDevAttr) {
        if (uDevAttr == null) {
            return;
        }
        synchronized (this.deviceAttributeMap) {
            this.deviceAttributeMap.put(uDevAttr.name(), uDevAttr);
        }
    }

    /**
     * Returns a copy made under the lock, so the caller can iterate it without holding the lock;
     * order follows the HashMap and is unspecified.
     */
    List<UpDeviceAttribute> getDeviceAttributeList() {
        List<UpDeviceAttribute> attrList = new ArrayList<>();
        synchronized (this.deviceAttributeMap) {
            attrList.addAll(this.deviceAttributeMap.values());
        }
        return attrList;
    }

    /**
     * A null or empty list does nothing; each element must be non-null because its name is read as
     * the key.
     */
    void putDeviceAttributeList(List<UpDeviceAttribute> uDevAttrList) {
        if (uDevAttrList == null || uDevAttrList.isEmpty()) {
            return;
        }
        synchronized (this.deviceAttributeMap) {
            for (UpDeviceAttribute one : uDevAttrList) {
                this.deviceAttributeMap.put(one.name(), one);
            }
        }
    }

    /**
     * Copy taken under the lock, so later caution batches do not change the returned list.
     */
    List<UpDeviceCaution> getDeviceCautionList() {
        List<UpDeviceCaution> cautionList = new ArrayList<>();
        synchronized (this.deviceCautionList) {
            cautionList.addAll(this.deviceCautionList);
        }
        return cautionList;
    }

    /**
     * Appends in the given order; a null or empty list does nothing.
     */
    void addDeviceCautionList(List<UpDeviceCaution> uDevCautions) {
        if (uDevCautions == null || uDevCautions.isEmpty()) {
            return;
        }
        synchronized (this.deviceCautionList) {
            this.deviceCautionList.addAll(uDevCautions);
        }
    }

    void clearDeviceCautionList() {
        synchronized (this.deviceCautionList) {
            this.deviceCautionList.clear();
        }
    }

    /**
     * Returns the listener instance that tryPrepare passes to attachDevice.
     */
    DeviceListener getDeviceListener() {
        return this.deviceListener;
    }

    /**
     * All three arguments are required; the engine starts RELEASED, so prepare must succeed before
     * any getter returns data or any command is sent.
     */
    public LogicEngine(String deviceId, DeviceInterface deviceInterface, ConfigDataSource configDataSource) {
        // The message concatenates all three values, so the null one shows as "null" in the text.
        if (!CommonHelper.noneNull(deviceId, deviceInterface, configDataSource)) {
            throw new NullPointerException("LogicEngine is missing parameters. " + deviceId + ", " + deviceInterface + ", " + configDataSource);
        }
        this.deviceId = deviceId;
        this.enginePrefix = "逻辑引擎['" + deviceId + "']";
        this.deviceInterface = deviceInterface;
        this.configDataSource = configDataSource;
        // The broker is created once with a reference back to this engine and handed to every
        // LogicCore this engine builds.
        this.engineBroker = new LogicEngineBrokerImpl(this);
        this.engineState = new AtomicReference<>(LogicEngineState.RELEASED);
        this.logicEngineListeners = new LinkedHashSet<>();
        this.logicEngineEventListeners = new LinkedHashSet<>();
        this.deviceBaseInfoRef = new AtomicReference<>();
        this.deviceAttributeMap = new HashMap<>();
        this.deviceCautionList = new ArrayList<>();
        this.queryAttributeDone = new AtomicBoolean();
        this.queryCautionDone = new AtomicBoolean();
        this.notifyFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    }

    public String getEnginePrefix() {
        return this.enginePrefix;
    }

    /**
     * Null is ignored and a listener already present is not added a second time.
     */
    public void registerEventListener(LogicEngineEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.logicEngineEventListeners) {
            if (!this.logicEngineEventListeners.contains(listener)) {
                this.logicEngineEventListeners.add(listener);
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that was never registered changes nothing.
     */
    public void unregisterEventListener(LogicEngineEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.logicEngineEventListeners) {
            this.logicEngineEventListeners.remove(listener);
        }
    }

    /**
     * Calls every event listener with this engine as the source while holding the set's lock, on
     * the thread that triggered the event.
     */
    private void reportLogicEngineEvent(int eventType) {
        synchronized (this.logicEngineEventListeners) {
            for (LogicEngineEventListener eventListener : this.logicEngineEventListeners) {
                eventListener.onReport(this, eventType);
            }
        }
    }

    /**
     * From PREPARED it emits SUCCESS without work; while PREPARING or RELEASING it emits INVALID;
     * from any other state, such as RELEASED, it runs tryPrepare. Each path emits one result, and
     * doAfterNext then reports event 4096, which its log line calls EVENT_STATE_CHANGE, after the
     * subscriber has received that result.
     */
    public Observable<OperationResult> prepare() {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                OperationResult result;
                LogicEngineState state = (LogicEngineState) LogicEngine.this.engineState.get();
                if (state != LogicEngineState.PREPARING && state != LogicEngineState.RELEASING) {
                    if (state == LogicEngineState.PREPARED) {
                        Log.logger().debug("prepare," + LogicEngine.this.getEnginePrefix() + "已准备好。");
                        emitter.onNext(new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, LogicEngine.this.getEnginePrefix() + "已准备好。"));
                        // The SUCCESS result was already emitted above, so null keeps the shared
                        // emit step below from sending a second one.
                        result = null;
                    } else {
                        Log.logger().debug("prepare," + LogicEngine.this.getEnginePrefix() + "正处于'" + state + "'状态，tryPrepare()");
                        result = LogicEngine.this.tryPrepare();
                    }
                } else {
                    Log.logger().debug("prepare," + LogicEngine.this.getEnginePrefix() + "正处于'" + state + "'状态，不能执行准备操作。");
                    result = new OperationResult(UpDeviceResult.ErrorCode.INVALID, LogicEngine.this.getEnginePrefix() + "正处于'" + state + "'状态，不能执行准备操作。");
                }
                if (result != null) {
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        }).doAfterNext(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                Log.logger().debug("AfterPrepare: {}, report EVENT_STATE_CHANGE.", operationResult);
                LogicEngine.this.reportLogicEngineEvent(4096);
            }
        });
    }

    /**
     * Moving to PREPARING first makes device callbacks and commands get refused while setup runs.
     * Three steps must succeed in order: base info, device config, and attaching the listener; any
     * failure sets RELEASED again and returns, so no half-built core is kept. PREPARED is set only
     * after initData has seeded the new core.
     */
    private OperationResult tryPrepare() {
        this.engineState.set(LogicEngineState.PREPARING);
        UpDeviceResult<UpDeviceBaseInfo> deviceBaseInfo = this.deviceInterface.getBaseInfo(this.deviceId);
        UpDeviceBaseInfo baseInfo = null;
        // A null result and an unsuccessful one are both treated as missing base info.
        if (deviceBaseInfo != null && deviceBaseInfo.isSuccessful()) {
            baseInfo = deviceBaseInfo.getExtraData();
        }
        if (baseInfo == null) {
            Log.logger().debug("tryPrepare," + getEnginePrefix() + "：获取DeviceBaseInfo失败，无法进行准备操作。");
            this.engineState.set(LogicEngineState.RELEASED);
            return new OperationResult(UpDeviceResult.ErrorCode.FAILURE, getEnginePrefix() + "：获取DeviceBaseInfo失败，无法进行准备操作。");
        }
        DeviceConfig deviceConfig = null;
        try {
            // blockingSingle waits on the data source's Observable on this thread; an error, or a
            // stream that does not emit exactly one item, throws and is logged here, leaving
            // deviceConfig null.
            deviceConfig = (DeviceConfig) this.configDataSource.loadConfig(baseInfo).blockingSingle();
        } catch (Exception e) {
            Log.logger().debug("tryPrepare," + getEnginePrefix() + "：loadConfig失败异常。");
            Log.logger().error(e.getMessage(), e);
        }
        if (deviceConfig == null) {
            this.engineState.set(LogicEngineState.RELEASED);
            Log.logger().debug("tryPrepare," + getEnginePrefix() + "：获取DeviceConfig失败，无法进行准备操作。");
            return new OperationResult(UpDeviceResult.ErrorCode.FAILURE, getEnginePrefix() + "：获取DeviceConfig失败，无法进行准备操作。");
        }
        // Attaching only after the config has loaded means a config failure never leaves the
        // listener registered on the device.
        UpDeviceResult<String> attachResult = this.deviceInterface.attachDevice(this.deviceId, this.deviceListener);
        if (!attachResult.isSuccessful()) {
            this.engineState.set(LogicEngineState.RELEASED);
            Log.logger().debug("tryPrepare," + getEnginePrefix() + "：连接设备失败，无法进行准备操作。连接结果：" + attachResult.getExtraData());
            // The attach error code is passed through as it is, rather than replaced by FAILURE.
            return new OperationResult(attachResult.getErrorCode(), getEnginePrefix() + "：连接设备失败，无法进行准备操作。连接结果：" + attachResult.getExtraData());
        }
        // The core is built only after attach succeeded, with the shared broker.
        this.logicCore = new LogicCore(deviceConfig, this.engineBroker);
        Log.logger().debug("tryPrepare," + getEnginePrefix() + ":LogicCore。");
        initData(baseInfo);
        this.engineState.set(LogicEngineState.PREPARED);
        Log.logger().debug("tryPrepare," + getEnginePrefix() + "已准备好。");
        return new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, getEnginePrefix() + "已准备好。");
    }

    /**
     * Seeds the core with the current connection, attribute list and caution list read from the
     * device interface, and fills the raw caches the same way. A null or failed attribute or
     * caution read is skipped, leaving that part of the core as LogicCore starts it. It runs while
     * the state is PREPARING, so live callbacks are dropped until it finishes.
     */
    private void initData(UpDeviceBaseInfo deviceBaseInfo) {
        this.deviceBaseInfoRef.set(deviceBaseInfo);
        // optConnection gives null when the read fails, and that null is handed to the core as is.
        UpDeviceConnection connection = optConnection();
        this.logicCore.updateConnection(connection);
        if (LogicEngineConfig.isDebugEnabled()) {
            Log.logger().debug("LogicEngineDebug['{}'].initConnection: {}", this.deviceId, this.logicCore.getConnection());
        }
        UpDeviceResult<List<UpDeviceAttribute>> attributeList = this.deviceInterface.getAttributeList(this.deviceId);
        if (attributeList != null && attributeList.isSuccessful()) {
            List<UpDeviceAttribute> deviceAttributes = attributeList.getExtraData();
            // Null or empty lists leave the raw cache unchanged, but the core below still receives
            // the list either way.
            putDeviceAttributeList(deviceAttributes);
            if (deviceAttributes == null || deviceAttributes.size() == 0) {
                Log.logger().debug("initData," + getEnginePrefix() + "：deviceAttributes = null!");
            } else {
                Log.logger().debug("initData," + getEnginePrefix() + "：deviceAttributes has values，size={}", Integer.valueOf(deviceAttributes.size()));
            }
            CalcLogicResult updateResult = this.logicCore.updateAttributes(deviceAttributes);
            if (LogicEngineConfig.isDebugEnabled()) {
                Log.logger().debug("LogicEngineDebug['{}'].initAttrList: {}", this.deviceId, updateResult);
            }
        }
        UpDeviceResult<List<UpDeviceCaution>> cautionList = this.deviceInterface.getCautionList(this.deviceId);
        if (cautionList != null && cautionList.isSuccessful()) {
            List<UpDeviceCaution> deviceCautions = cautionList.getExtraData();
            // Clearing before adding makes the seed replace any cautions left in the cache, as in
            // the caution callback.
            clearDeviceCautionList();
            addDeviceCautionList(deviceCautions);
            CalcLogicResult updateResult2 = this.logicCore.updateCautions(deviceCautions);
            if (LogicEngineConfig.isDebugEnabled()) {
                Log.logger().debug("LogicEngineDebug['{}'].initCautions: {}", this.deviceId, updateResult2);
            }
        }
        Log.logger().debug("initData," + getEnginePrefix() + "：finished。");
    }

    /**
     * Mirrors prepare: RELEASED emits SUCCESS at once, PREPARING or RELEASING emits INVALID, and
     * any other state runs tryRelease; event 4096 follows the emitted result.
     */
    public Observable<OperationResult> release() {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                OperationResult result;
                LogicEngineState state = (LogicEngineState) LogicEngine.this.engineState.get();
                if (state != LogicEngineState.PREPARING && state != LogicEngineState.RELEASING) {
                    if (state == LogicEngineState.RELEASED) {
                        result = new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, LogicEngine.this.getEnginePrefix() + "已释放。");
                    } else {
                        result = LogicEngine.this.tryRelease();
                    }
                } else {
                    result = new OperationResult(UpDeviceResult.ErrorCode.INVALID, LogicEngine.this.getEnginePrefix() + "正处于'" + state + "'状态，不能执行释放操作。");
                }
                if (result != null) {
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        }).doAfterNext(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                Log.logger().debug("AfterRelease: {}, report EVENT_STATE_CHANGE.", operationResult);
                LogicEngine.this.reportLogicEngineEvent(4096);
            }
        });
    }

    /**
     * Enters RELEASING, then detaches the device listener. If detach fails the engine goes back to
     * PREPARED with the core and caches intact and the device's error code is returned; on success
     * the core, both raw caches and the base info are dropped.
     */
    private OperationResult tryRelease() {
        OperationResult operationResult;
        this.engineState.set(LogicEngineState.RELEASING);
        UpDeviceResult<String> detachResult = this.deviceInterface.detachDevice(this.deviceId);
        if (!detachResult.isSuccessful()) {
            this.engineState.set(LogicEngineState.PREPARED);
            operationResult = new OperationResult(detachResult.getErrorCode(), getEnginePrefix() + "：断开设备失败，无法进行准备操作。断开结果：" + detachResult.getExtraData());
        } else {
            // The core is cleared under the engineState lock, so an operate or calculate that holds
            // it keeps its core to the end. The query flags are not reset here;
            // resetQueryCommands does that.
            synchronized (this.engineState) {
                this.logicCore = null;
            }
            synchronized (this.deviceAttributeMap) {
                this.deviceAttributeMap.clear();
            }
            synchronized (this.deviceCautionList) {
                this.deviceCautionList.clear();
            }
            this.deviceBaseInfoRef.set(null);
            // RELEASED is set only after everything is cleared, so a prepare arriving meanwhile
            // still sees RELEASING and is refused with INVALID.
            this.engineState.set(LogicEngineState.RELEASED);
            operationResult = new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, getEnginePrefix() + "已释放。");
        }
        return operationResult;
    }

    /**
     * From PREPARED it swaps in a fresh config; from other non-transition states it runs a full
     * tryPrepare, so a reload on a released engine also prepares it. Event 4096 follows the
     * result.
     */
    public Observable<OperationResult> reloadDeviceConfig() {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                OperationResult result;
                LogicEngineState state = (LogicEngineState) LogicEngine.this.engineState.get();
                if (state != LogicEngineState.PREPARING && state != LogicEngineState.RELEASING) {
                    if (state == LogicEngineState.PREPARED) {
                        result = LogicEngine.this.tryReloadDeviceConfig();
                    } else {
                        result = LogicEngine.this.tryPrepare();
                    }
                } else {
                    result = new OperationResult(UpDeviceResult.ErrorCode.INVALID, LogicEngine.this.getEnginePrefix() + "正处于'" + state + "'状态，不能执行重新加载配置操作。");
                }
                if (result != null) {
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        }).doAfterNext(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                Log.logger().debug("AfterReload: {}, report EVENT_STATE_CHANGE.", operationResult);
                LogicEngine.this.reportLogicEngineEvent(4096);
            }
        });
    }

    /**
     * Base info and config are loaded while the state is still PREPARED, so a failure there
     * returns FAILURE and leaves the current core in use. Only then does compareAndSet move
     * PREPARED to PREPARING; if the state changed meanwhile nothing is replaced and FAILURE
     * reports the state seen. The device listener stays attached throughout, and callbacks are
     * dropped while PREPARING.
     */
    private OperationResult tryReloadDeviceConfig() {
        OperationResult operationResult;
        UpDeviceResult<UpDeviceBaseInfo> deviceBaseInfo = this.deviceInterface.getBaseInfo(this.deviceId);
        UpDeviceBaseInfo baseInfo = null;
        if (deviceBaseInfo != null && deviceBaseInfo.isSuccessful()) {
            baseInfo = deviceBaseInfo.getExtraData();
        }
        if (baseInfo == null) {
            return new OperationResult(UpDeviceResult.ErrorCode.FAILURE, getEnginePrefix() + "：获取DeviceBaseInfo失败，无法进行重新加载操作。");
        }
        DeviceConfig deviceConfig = null;
        try {
            deviceConfig = (DeviceConfig) this.configDataSource.loadConfig(baseInfo).blockingSingle();
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
        }
        if (deviceConfig == null) {
            return new OperationResult(UpDeviceResult.ErrorCode.FAILURE, getEnginePrefix() + "：加载DeviceConfig失败，无法进行重新加载操作。");
        }
        // The second state check is atomic, so of two reloads that both reached this point only
        // one gets to replace the core.
        if (this.engineState.compareAndSet(LogicEngineState.PREPARED, LogicEngineState.PREPARING)) {
            this.logicCore = null;
            synchronized (this.deviceAttributeMap) {
                this.deviceAttributeMap.clear();
            }
            synchronized (this.deviceCautionList) {
                this.deviceCautionList.clear();
            }
            this.deviceBaseInfoRef.set(null);
            // The new core is seeded by initData from fresh device reads, not from the caches just
            // cleared.
            this.logicCore = new LogicCore(deviceConfig, this.engineBroker);
            initData(baseInfo);
            this.engineState.set(LogicEngineState.PREPARED);
            operationResult = new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, getEnginePrefix() + "已重新加载配置。");
        } else {
            operationResult = new OperationResult(UpDeviceResult.ErrorCode.FAILURE, getEnginePrefix() + "再次检查状态，正处于'" + String.valueOf(this.engineState.get()) + "'状态，不能执行重新加载配置操作。");
        }
        return operationResult;
    }

    /**
     * Adds the listener and emits SUCCESS, also when it is already present; a null listener ends
     * the stream with IllegalArgumentException instead. The engine state is not checked: on an
     * unprepared engine the snapshot pushed on completion carries OFFLINE and null lists.
     */
    public Observable<OperationResult> attach(final LogicEngineListener listener) {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                if (listener == null) {
                    emitter.onError(new IllegalArgumentException(LogicEngine.this.getEnginePrefix() + "：监听器不能为空。"));
                    return;
                }
                String tip = "";
                synchronized (LogicEngine.this.logicEngineListeners) {
                    if (!LogicEngine.this.logicEngineListeners.contains(listener)) {
                        LogicEngine.this.logicEngineListeners.add(listener);
                        tip = "：监听设备成功。";
                    } else {
                        tip = "：监听器已存在，监听设备成功。";
                    }
                }
                String str = LogicEngine.this.getEnginePrefix() + tip;
                emitter.onNext(new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, str));
                emitter.onComplete();
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                LogicEngine.this.notifyOnAttachDevice(listener);
            }
        });
    }

    /**
     * When query commands are enabled, compareAndSet makes each query go out once until its flag
     * is reset; if executeCommandQuietly returns early the flag stays claimed, so later attaches
     * skip that query until resetQueryCommands. The three data events are then reported, and the
     * listener receives connection, attributes and cautions in that order.
     */
    private void notifyOnAttachDevice(LogicEngineListener listener) {
        if (LogicEngineConfig.isQueryCommandEnabled()) {
            if (this.queryAttributeDone.compareAndSet(false, true)) {
                executeCommandQuietly(LogicEngineConfig.getQueryAttributeName(), this.queryAttributeDone);
            }
            if (this.queryCautionDone.compareAndSet(false, true)) {
                executeCommandQuietly(LogicEngineConfig.getQueryCautionName(), this.queryCautionDone);
            }
        }
        reportLogicEngineEvent(4097);
        reportLogicEngineEvent(4098);
        reportLogicEngineEvent(4099);
        // attach rejects null before this point, so the check only matters for other callers.
        if (listener != null) {
            UpDeviceConnection connection = getConnection();
            listener.onConnectionChange(connection);
            List<Attribute> attributeList = getAttributeList();
            listener.onAttributesChange(attributeList);
            List<Caution> cautionList = getCautionList();
            listener.onDeviceCaution(cautionList);
        }
    }

    /**
     * Removing a listener that was never attached still emits SUCCESS; null ends the stream with
     * IllegalArgumentException. The device stays attached, and only release detaches it.
     */
    public Observable<OperationResult> detach(final LogicEngineListener listener) {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                if (listener == null) {
                    emitter.onError(new IllegalArgumentException(LogicEngine.this.getEnginePrefix() + "：监听器不能为空。"));
                    return;
                }
                String tip = "";
                synchronized (LogicEngine.this.logicEngineListeners) {
                    if (LogicEngine.this.logicEngineListeners.contains(listener)) {
                        LogicEngine.this.logicEngineListeners.remove(listener);
                        tip = "：断开设备成功。";
                    } else {
                        tip = "：监听器不存在，断开设备成功。";
                    }
                }
                String str = LogicEngine.this.getEnginePrefix() + tip;
                emitter.onNext(new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, str));
                emitter.onComplete();
            }
        });
    }

    /**
     * attach runs only when prepare emitted a successful result; otherwise that result is passed
     * on, so the subscriber receives one result either way.
     */
    public Observable<OperationResult> prepareAndAttach(final LogicEngineListener listener) {
        return prepare().flatMap(new Function<OperationResult, ObservableSource<OperationResult>>() {
            @Override
            public ObservableSource<OperationResult> apply(OperationResult result) throws Exception {
                return result.isSuccessful() ? LogicEngine.this.attach(listener) : Observable.just(result);
            }
        });
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public LogicEngineState getState() {
        return this.engineState.get();
    }

    public LogicEngineBroker getBroker() {
        return this.engineBroker;
    }

    /**
     * Falls back to a live read when the cache is empty, such as before prepare or after release,
     * and caches that answer even when the engine is RELEASED.
     */
    public UpDeviceBaseInfo getBaseInfo() {
        UpDeviceBaseInfo baseInfo = this.deviceBaseInfoRef.get();
        if (baseInfo == null && (baseInfo = optBaseInfo()) != null) {
            this.deviceBaseInfoRef.set(baseInfo);
        }
        return baseInfo;
    }

    /**
     * Asks the device interface directly and gives null on failure, whereas getConnection reads
     * the core and gives OFFLINE when not prepared.
     */
    public UpDeviceConnection optConnection() {
        UpDeviceConnection connection = null;
        UpDeviceResult<UpDeviceConnection> deviceConnection = this.deviceInterface.getConnection(this.deviceId);
        if (deviceConnection != null && deviceConnection.isSuccessful()) {
            connection = deviceConnection.getExtraData();
        }
        return connection;
    }

    /**
     * Live read with no caching; getBaseInfo uses it to fill the cache.
     */
    public UpDeviceBaseInfo optBaseInfo() {
        UpDeviceBaseInfo baseInfo = null;
        UpDeviceResult<UpDeviceBaseInfo> deviceBaseInfo = this.deviceInterface.getBaseInfo(this.deviceId);
        if (deviceBaseInfo != null && deviceBaseInfo.isSuccessful()) {
            baseInfo = deviceBaseInfo.getExtraData();
        }
        return baseInfo;
    }

    /**
     * Returns the connection the core holds, kept current by the connection callback, rather than
     * asking the device.
     */
    public UpDeviceConnection getConnection() {
        if (isPrepared()) {
            return this.logicCore.getConnection();
        }
        Log.logger().info("{}: 未准备好，不能获取连接状态，默认OFFLINE！", getEnginePrefix());
        return UpDeviceConnection.OFFLINE;
    }

    /**
     * Hidden attributes, unknown names and an unprepared engine all give null; a found attribute
     * is returned as a clone, so callers cannot change the core's copy.
     */
    public Attribute getAttributeByName(String attrName) {
        Attribute attr = null;
        if (isPrepared()) {
            Attribute result = this.logicCore.getAttributeByName(attrName);
            if (result != null) {
                if (result.isVisible()) {
                    attr = cloneAttribute(result);
                } else {
                    Log.logger().debug("Attribute['{}'] is not readable.", attrName);
                }
            } else {
                Log.logger().debug("Attribute['{}'] is not exists.", attrName);
            }
        } else {
            Log.logger().info("{}: 未准备好，不能获取属性'{}'！", getEnginePrefix(), attrName);
        }
        return attr;
    }

    /**
     * Null when not prepared; an empty list when prepared but nothing is visible. Order follows
     * the core's list, with hidden attributes skipped.
     */
    public List<Attribute> getAttributeList() {
        List<Attribute> attributeList = null;
        if (isPrepared()) {
            attributeList = new ArrayList<>();
            List<Attribute> listAll = this.logicCore.getAttributeList();
            for (Attribute one : listAll) {
                if (one.isVisible()) {
                    attributeList.add(cloneAttribute(one));
                }
            }
        } else {
            Log.logger().info("{}: 未准备好，不能获取属性列表！", getEnginePrefix());
        }
        return attributeList;
    }

    /**
     * Unlike attributes there is no visibility filter: every caution in the core is cloned into
     * the result.
     */
    public List<Caution> getCautionList() {
        List<Caution> cautionList = null;
        if (isPrepared()) {
            cautionList = new ArrayList<>();
            List<Caution> listAll = this.logicCore.getCautionList();
            for (Caution one : listAll) {
                cautionList.add(cloneCaution(one));
            }
        } else {
            Log.logger().info("{}: 未准备好，不能获取告警列表！", getEnginePrefix());
        }
        return cautionList;
    }

    /**
     * Not prepared is reported as not warning, rather than as an error.
     */
    public boolean isWarning() {
        if (isPrepared()) {
            return this.logicCore.isWarning();
        }
        Log.logger().info("{}: 未准备好，不能获取告警状态，默认未告警！", getEnginePrefix());
        return false;
    }

    /**
     * Wraps the single command so it takes the same path as a list.
     */
    public Observable<OperationResult> operate(Command command) {
        return operate(Collections.singletonList(command));
    }

    /**
     * The cache step runs inside operateCached's lock; a false return from cacheCommands gives
     * FAILURE and nothing is sent.
     */
    public Observable<OperationResult> operate(final List<Command> commands) {
        return operateCached(() -> LogicEngine.this.logicCore.cacheCommands(commands, true), commands);
    }

    /**
     * Sends the command that calculate has built up, and clears it.
     */
    public Observable<OperationResult> operate() {
        // The cache step is a constant true, so only what is already pending in the core is
        // prepared and sent.
        return operateCached(() -> true, null);
    }

    /**
     * Calculates a command against the pending one without sending anything; the pending command
     * is cleared first when clearFirst is set. The result lists the attributes as they would
     * become.
     */
    public Observable<CalcLogicResult> calculate(final Command command, final boolean clearFirst) {
        // Holding the engineState monitor keeps release from clearing the core mid-calculation;
        // when not prepared, the RuntimeException from checkStateOrThrow is thrown inside create
        // and reaches the subscriber as onError.
        return Observable.create(emitter -> {
            synchronized (LogicEngine.this.engineState) {
                LogicEngine.this.checkStateOrThrow();
                emitter.onNext(LogicEngine.this.logicCore.calculate(command, clearFirst));
            }
            emitter.onComplete();
        });
    }

    /**
     * Under the engineState monitor it checks PREPARED, runs the cache step, then sends each
     * queued device command in order, passing 15 as the last argument. The first failing command
     * stops the loop and its result is emitted; otherwise the last command's result is. An empty
     * queue gives INVALID, and an exception from caching or sending gives FAILURE with its
     * message.
     */
    private Observable<OperationResult> operateCached(final java.util.concurrent.Callable<Boolean> cache, final List<Command> commands) {
        return Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                OperationResult result;
                synchronized (LogicEngine.this.engineState) {
                    // Thrown outside the try, so an unprepared engine ends the stream with onError
                    // and the finally block below does not run.
                    LogicEngine.this.checkStateOrThrow();
                    try {
                        if (cache.call()) {
                            Queue<DeviceCommand> commandQueue = LogicEngine.this.logicCore.prepareDeviceCommand();
                            UpDeviceResult<String> deviceResult = null;
                            for (DeviceCommand command : commandQueue) {
                                if (LogicEngineConfig.isDebugEnabled()) {
                                    Log.logger().debug("LogicEngineDebug['{}'].operate: {}", LogicEngine.this.deviceId, command);
                                }
                                // Each command is first passed through handleQueryCommand, so a
                                // command naming a query group is sent as that group command.
                                DeviceCommand realCommand = LogicEngine.this.handleQueryCommand(command);
                                // The monitor is held for the whole blocking send, so other
                                // operate or calculate calls, and release before it clears the
                                // core, wait here.
                                deviceResult = LogicEngine.this.deviceInterface.executeCommand(LogicEngine.this.deviceId, realCommand, 15);
                                if (!deviceResult.isSuccessful()) {
                                    break;
                                }
                            }
                            // For example, in a queue of three where the second command fails, the
                            // second's code and text are emitted and the third is never sent.
                            result = deviceResult == null ? new OperationResult(UpDeviceResult.ErrorCode.INVALID, LogicEngine.this.getEnginePrefix() + "下发指令队列无效： queue=" + commandQueue) : new OperationResult(deviceResult.getErrorCode(), LogicEngine.this.getEnginePrefix() + "：下发操作结果，uSDK返回->" + deviceResult.getExtraData());
                        } else {
                            result = new OperationResult(UpDeviceResult.ErrorCode.FAILURE, LogicEngine.this.getEnginePrefix() + "下发指令无效： commands=" + String.valueOf(commands));
                        }
                    } catch (Exception e) {
                        Log.logger().error(e.getMessage(), e);
                        result = new OperationResult(UpDeviceResult.ErrorCode.FAILURE, LogicEngine.this.getEnginePrefix() + "：下发操作异常->" + e.getMessage());
                    } finally {
                        // The pending command is cleared whatever happened, so a failed send is
                        // not sent again by a later operate().
                        LogicEngine.this.logicCore.clearDeviceCommand();
                    }
                }
                // The result is emitted after the monitor is released, so subscriber code does not
                // run under it.
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * Clearing both flags lets the next attach send the two query commands again; release leaves
     * them as they are.
     */
    public void resetQueryCommands() {
        this.queryAttributeDone.set(false);
        this.queryCautionDone.set(false);
    }

    public List<Attribute> getInitialAttributeList() {
        if (isPrepared()) {
            // The core's list is returned as is, without the cloning or visibility filter that
            // getAttributeList applies.
            return this.logicCore.getInitAttrList();
        }
        Log.logger().info("{}: 未准备好，不能获取初始属性列表！", getEnginePrefix());
        return null;
    }

    public List<Caution> getInitialCautionList() {
        if (isPrepared()) {
            // Returned as the core gives it, without cloning.
            return this.logicCore.getInitCautionList();
        }
        Log.logger().info("{}: 未准备好，不能获取初始告警列表！", getEnginePrefix());
        return null;
    }

    public List<GroupCommand> getInitialGroupCommands() {
        if (isPrepared()) {
            // Returned as the core gives it; null when not prepared.
            return this.logicCore.getInitGroupCommands();
        }
        Log.logger().info("{}: 未准备好，不能获取初始组命令列表！", getEnginePrefix());
        return null;
    }

    /**
     * Only PREPARED counts; PREPARING and RELEASING are treated as not prepared.
     */
    public boolean isPrepared() {
        return this.engineState.get() == LogicEngineState.PREPARED;
    }

    /**
     * Used by operate and calculate; the exception becomes onError on their Observables.
     */
    private void checkStateOrThrow() {
        if (!isPrepared()) {
            throw new RuntimeException(getEnginePrefix() + "：未准备好，请稍后重试或调用prepare()方法。");
        }
    }

    /**
     * A failed clone is logged and gives null, which the callers pass on as they receive it.
     */
    private Attribute cloneAttribute(Attribute origin) {
        try {
            Attribute clone = origin.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            Log.logger().error("Attribute['" + origin.getName() + "'] clone failed. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same as cloneAttribute, for cautions.
     */
    private Caution cloneCaution(Caution origin) {
        try {
            Caution clone = origin.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            Log.logger().error("Caution['" + origin.getName() + "'] clone failed. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sends one query in the background on the io scheduler and returns at once. Nothing is sent,
     * and doneFlag keeps the value its caller set, when the engine is not PREPARED, the core's
     * connection is neither CONNECTED nor READY, or the core has no command for the name.
     * Otherwise doneFlag is later set to the query's success.
     */
    private void executeCommandQuietly(final String commandName, final AtomicBoolean doneFlag) {
        LogicEngineState curState = this.engineState.get();
        if (curState != LogicEngineState.PREPARED || this.logicCore == null) {
            Log.logger().info("逻辑引擎['{}']：正处于'{}'状态，不能下发查询指令'{}'。", this.deviceId, curState, commandName);
            return;
        }
        UpDeviceConnection connection = this.logicCore.getConnection();
        if (connection == null || (connection != UpDeviceConnection.CONNECTED && connection != UpDeviceConnection.READY)) {
            Log.logger().info("逻辑引擎['{}']：无法在当前状态'{}'下发查询指令'{}'。", this.deviceId, connection, commandName);
            return;
        }
        DeviceCommand queryCommand = this.logicCore.prepareQueryCommand(commandName, commandName);
        if (queryCommand == null) {
            Log.logger().info("逻辑引擎['{}']：无法获取属性'{}'的实际查询指令。", this.deviceId, commandName);
            return;
        }
        // The query goes through the same group rewrite as commands sent by operate.
        final DeviceCommand realCommand = handleQueryCommand(queryCommand);
        Observable.create(new ObservableOnSubscribe<OperationResult>() {
            @Override
            public void subscribe(ObservableEmitter<OperationResult> emitter) throws Exception {
                OperationResult result;
                // Exceptions from the send become a FAILURE result, so the success consumer still
                // runs and sets doneFlag to false.
                try {
                    UpDeviceResult<String> deviceResult = LogicEngine.this.deviceInterface.executeCommand(LogicEngine.this.deviceId, realCommand, 15);
                    result = new OperationResult(deviceResult.getErrorCode(), deviceResult.getExtraData());
                } catch (Exception e) {
                    Log.logger().error(e.getMessage(), e);
                    result = new OperationResult(UpDeviceResult.ErrorCode.FAILURE, LogicEngine.this.getEnginePrefix() + "：下发查询指令，uSDK返回结果->" + e.getMessage());
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult result) throws Exception {
                Log.logger().debug(LogicEngine.this.getEnginePrefix() + "：下发查询指令'{}'成功。", commandName);
                // Storing the success here, rather than always true, lets a later attach retry a
                // failed query.
                doneFlag.set(result.isSuccessful());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.logger().error(LogicEngine.this.getEnginePrefix() + "：下发查询指令'" + commandName + "'失败。", throwable);
            }
        });
    }

    // A command touching one of the known query groups is replaced by a command for that whole group.
    private DeviceCommand handleQueryCommand(DeviceCommand command) {
        // Names are checked in this order, so a command naming both getAllProperty and getAllAlarm
        // becomes a getAllProperty group command.
        String[] groupNames = {"getAllProperty", "getAllAlarm", "stopCurrentAlarm"};
        DeviceCommand outCommand = command;
        Set<String> attrNameSet = command.getAttrNameSet();
        // A command naming no attributes is returned unchanged.
        if (!attrNameSet.isEmpty()) {
            String groupName = null;
            int length = groupNames.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String one = groupNames[i];
                if (!attrNameSet.contains(one)) {
                    i++;
                } else {
                    groupName = one;
                    break;
                }
            }
            if (!CommonHelper.isBlank(groupName)) {
                // The new command carries only the group name; nothing else from the original
                // command is copied.
                outCommand = new DeviceCommand();
                outCommand.setGroupName(groupName);
            }
        }
        return outCommand;
    }
}
