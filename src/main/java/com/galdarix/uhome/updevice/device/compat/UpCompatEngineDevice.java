/*
 * Adapts a logic-engine device to an older compatibility API. Most device calls are forwarded to a
 * wrapped UpEngineDevice that the constructor builds. Connection, alarm and attribute data are
 * pulled on demand from the broker's toolkit and then passed to the analysis hooks
 * analysisAttributeData, analysisAlarmData and analysisDeviceStatus. prepare and release run
 * onPrepared or onReleased after a successful result, which attach or detach one shared callback
 * wrapper holding the change callbacks registered through the subscribe methods. Refresh methods
 * and the synchronous command block on the toolkit Observable, while the callback-based operations
 * deliver their results on the Android main thread or the scheduler's UI thread.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.UpCommonCallback;
import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceBase;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.UpDeviceReceiver;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.device.UpExtendDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpCompatInformationProxy;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceChangeCallback;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.compat.api.UpSubDevChangeCallback;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDeviceListener;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 引擎模型相关继承类
 * 新代码编写和老代码的兼容继承用基类
 */
public abstract class UpCompatEngineDevice implements UpExtendDevice<UpCompatEngineApi>, UpCompatEngineApi {

    /**
     * Holds the status last stored through setDeviceStatus and is null until then. The
     * AtomicReference lets a write from one thread be seen by reads on another without extra
     * locking.
     */
    private final AtomicReference<UpDeviceStatus> deviceStatusRef = new AtomicReference<>();

    /**
     * Owns the real state, connection, attributes, cautions and sub-devices. The getters below
     * read straight from it, so this class keeps no second copy of that data that could drift out
     * of sync.
     */
    private final UpEngineDevice engineDevice;

    /**
     * Optional source for name and IP address. While it is null, getName falls back to uniqueId,
     * getDeviceIp returns null, and both setters only log and do nothing.
     */
    private UpCompatInformationProxy informationProxy;

    /**
     * One listener instance is attached to the engine device after a successful prepare and
     * detached after a successful release. Because it is the same object, detach removes exactly
     * what attach added. It also stores the callbacks added by the subscribe methods.
     */
    private final UpCompatCallbackWrapper callbackWrapper = new UpCompatCallbackWrapper(this);

    /**
     * Used by execDeviceOperation, both for the command operation itself and for delivering the
     * not-found failure on its io and ui schedulers.
     */
    private final UpDeviceScheduler scheduler;

    /**
     * The engine device receives the same scheduler, so engine work and the compat command
     * operations share one set of threads.
     */
    public UpCompatEngineDevice(String protocol, UpDeviceInfo deviceInfo, UpDeviceBroker deviceBroker, UpDeviceFactory deviceFactory, UpDeviceScheduler scheduler) {
            this.scheduler = scheduler;
            engineDevice = new UpEngineDevice(protocol, deviceInfo, deviceBroker, deviceFactory, scheduler);
    }

    /**
     * Searches only this device and its direct sub-devices, not deeper levels. It returns this
     * when the own id matches, otherwise the first sub-device whose id matches, otherwise null.
     * getConnectionStatus, setConnectionStatus, getCompatSubDev and execDeviceOperation all
     * resolve their targets through this lookup.
     */
    public UpDevice getDeviceById(String deviceId) {
            if (UpDeviceHelper.equals(getInfo().deviceId(), deviceId)) {
                return this;
            } else {
                for (UpDevice device : getSubDevList()) {
                    if (UpDeviceHelper.equals(device.getInfo().deviceId(), deviceId)) {
                        return device;
                    }
                }
                return null;
            }
    }

    /**
     * The Observable is cold: no work happens until subscription, and each subscription reads the
     * broker's current toolkit again. A missing broker or a missing toolkit throws
     * NotSupportException carrying the protocol, which Observable.create turns into onError. That
     * error then reaches every flatMap chain built on this method.
     */
    public Observable<UpDeviceToolkit> getToolkit() {
        return Observable.create(emitter -> {
            String protocol = protocol();
            UpDeviceBroker broker = getBroker();
            UpDeviceToolkit toolkit = broker != null ? broker.getToolkit() : null;
            if (toolkit == null) {
                throw new UpDeviceException.NotSupportException(protocol);
            }
            emitter.onNext(toolkit);
            emitter.onComplete();
        });
    }

    public UpCompatInformationProxy getInformationProxy() {
                return informationProxy;
    }

    public void setInformationProxy(UpCompatInformationProxy informationProxy) {
            this.informationProxy = informationProxy;
    }

    @Override
    public boolean isEngineApiReady() {
            return engineDevice.isExtApiPrepared();
    }

    @Override
    public boolean isEngineSupported() {
            // The engine counts as supported unless the engine device reports exactly this config
            // state; any other value counts as supported. getConfigState returns the same raw
            // value.
            return engineDevice.getConfigState() != -335544319;
    }

    /**
     * 仅当兼容接口准备好且引擎准备好时，扩展接口才可用
     * 特殊情况：不支持引擎时，兼容接口准备好即可用
     *
     * @return
     */
    @Override
    public boolean isExtApiPrepared() {
            // Example: if the engine is unsupported, the result equals isCompatApiReady, which is
            // true in this class. If it is supported and the engine's extension API is not yet
            // prepared, the result is false whatever the compat readiness is.
            return isEngineSupported() ? (isCompatApiReady() && isEngineApiReady()) : isCompatApiReady();
    }

    /**
     * 重新加载设备
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> reload() {
            return engineDevice.reload();
    }

    /**
     * 加载扩展接口
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> onPrepareExtApi() {
            return engineDevice.onPrepareExtApi();
    }

    /**
     * 释放扩展接口
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> onReleaseExtApi() {
            return engineDevice.onReleaseExtApi();
    }


    /**
     * 重新加载扩展接口
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> onReloadExtApi() {
            return engineDevice.onReloadExtApi();
    }


    /**
     * 唯一ID
     *
     * @return
     */
    @Override
    public String uniqueId() {
            return engineDevice.uniqueId();
    }

    /**
     * 协议
     *
     * @return
     */
    @Override
    public String protocol() {
            return engineDevice.protocol();
    }

    /**
     * 设备ID
     *
     * @return
     */
    @Override
    public String deviceId() {
            return engineDevice.deviceId();
    }

    /**
     * 是否准备好(可接受控制)
     *
     * @return
     */
    @Override
    public boolean isReady() {
            // The state must be PREPARED in both branches. With sub-devices the required
            // connection is CONNECTED, so a connection of either CONNECTED or READY passes.
            // Without sub-devices only READY passes. Example: a gateway with children in state
            // PREPARED and connection CONNECTED is ready, while a single device with the same
            // values is not.
            UpDeviceConnection req = getRequiredConnectionStatus();
            UpDeviceConnection conn = engineDevice.getConnection();

            UpCompatDeviceLog.logger().debug("deviceId={}, requiredConnection={},connection={}", deviceId(), req, conn);
            UpCompatDeviceLog.logger().debug("deviceId={}, 逻辑引擎状态：engineDevice.getState()={}", deviceId(), engineDevice.getState());

            if (req != UpDeviceConnection.READY) {
                return engineDevice.getState() == UpDeviceState.PREPARED && (conn == UpDeviceConnection.READY || conn == req);
            } else {
                return engineDevice.getState() == UpDeviceState.PREPARED && (conn == UpDeviceConnection.READY);
            }
    }


    /**
     * 准备设备，成功后刷新并解析设备数据
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> prepare() {
            // doAfterNext runs only after the result has gone downstream, so subscribers see the
            // prepare result before the blocking refresh and analysis in onPrepared start. That
            // work runs on whatever thread emitted the result. Failed results skip it.
            return engineDevice.prepare().doAfterNext(result -> {
                UpCompatDeviceLog.logger().debug("deviceId={},prepare result={}", engineDevice.deviceId(), result);
                if (result.isSuccessful()) {
                    onPrepared();
                }
            });
    }


    /**
     * Order matters here. First its own attributes are refreshed and analysed, then each
     * UpCompatDevice child does the same, and only then is the device status analysed, so the
     * status sees fresh attribute data. Change events follow. Attaching the wrapper comes last,
     * after the initial notifications. Children of other types are skipped in both loops.
     */
    protected void onPrepared() {

        UpCompatDeviceLog.logger().debug("deviceId={},getState()={}", engineDevice.deviceId(), getState());
        // Re-checks the state because the successful result alone does not guarantee the engine is
        // still PREPARED. If it is not, nothing is refreshed and the wrapper is not attached.
        if (getState() != UpDeviceState.PREPARED) {
            return;
        }
        refreshAttributeData();
        UpCompatDeviceLog.logger().debug("deviceId={},设备属性解析！", engineDevice.deviceId());
        analysisAttributeData(getAttributeList());
        List<UpDevice> devList = engineDevice.getSubDevList();

        for (UpDevice device : devList) {
            if (device instanceof UpCompatDevice) {
                UpCompatDevice compatDevice = (UpCompatDevice) device;
                compatDevice.refreshAttributeData();
                compatDevice.analysisAttributeData(compatDevice.getAttributeList());
            }
        }
        UpCompatDeviceLog.logger().debug("deviceId={},设备状态解析！", engineDevice.deviceId());
        analysisDeviceStatus();
        // Notifications go to the parent first and then to each compat child, and only when
        // isNotifyDeviceChange allows it. Here that is always true.
        if (isNotifyDeviceChange()) {
            invokeDeviceChangeCallback();
            for (UpDevice device : devList) {
                if (device instanceof UpCompatDevice) {
                    UpCompatDevice compatDevice = (UpCompatDevice) device;
                    compatDevice.invokeDeviceChangeCallback();
                }
            }
        }
        attach(callbackWrapper);
    }


    /**
     * Detaches only when the engine really reports RELEASED. Otherwise the wrapper stays attached
     * and subscribed callbacks remain registered on the engine device.
     */
    protected void onReleased() {
            if (getState() != UpDeviceState.RELEASED) {
                return;
            }
            detach(callbackWrapper);
    }

    /**
     * 释放设备，成功后解除设备状态监听
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> release() {
            // Same pattern as prepare: onReleased runs after the result is emitted, and only for a
            // successful result.
            return engineDevice.release().doAfterNext(result -> {
                if (result.isSuccessful()) {
                    onReleased();
                }
            });
    }

    /**
     * 注册设备状态监听
     *
     * @param listener
     */
    @Override
    public void attach(UpDeviceListener listener) {
            UpCompatDeviceLog.logger().debug("deviceId={}，注册设备状态监听", engineDevice.deviceId());
            engineDevice.attach(listener);
            // Every attach switches UI reporting on for the engine device. detach never switches
            // it back off.
            engineDevice.setReportOnUI(true);
    }

    /**
     * 解除设备状态监听
     *
     * @param listener
     */
    @Override
    public void detach(UpDeviceListener listener) {
            UpCompatDeviceLog.logger().debug("deviceId={}，解除设备状态监听", engineDevice.deviceId());
            engineDevice.detach(listener);
    }

    /**
     * 注册资源监听
     *
     * @param listener
     */
    @Override
    public void attachReceiver(UpDeviceReceiver listener) {
            UpCompatDeviceLog.logger().debug("deviceId={}，注册设备资源监听", engineDevice.deviceId());
            engineDevice.attachReceiver(listener);
    }

    /**
     * 解除资源监听
     *
     * @param listener
     */
    @Override
    public void detachReceiver(UpDeviceReceiver listener) {
            UpCompatDeviceLog.logger().debug("deviceId={}，解除设备资源监听", engineDevice.deviceId());
            engineDevice.detachReceiver(listener);
    }

    /**
     * 执行设备控制命令
     *
     * @param command 控制命令信息
     * @param timeOut 超时时间
     * @return 执行结果
     */
    @Override
    public Observable<UpDeviceResult<String>> executeCommand(UpDeviceCommand command, int timeOut) {
            UpCompatDeviceLog.logger().debug("deviceId={}，executeCommand command={},timeout={}", engineDevice.deviceId(), command, timeOut);
            return engineDevice.executeCommand(command, timeOut);
    }

    /**
     * 返回设备对应的Broker
     *
     * @return
     */
    @Override
    public UpDeviceBroker getBroker() {
            return engineDevice.getBroker();
    }

    /**
     * 返回设备当前状态
     *
     * @return
     */
    @Override
    public UpDeviceState getState() {
            return engineDevice.getState();
    }

    /**
     * 返回设备信息
     *
     * @return
     */
    @Override
    public UpDeviceInfo getInfo() {
            return engineDevice.getInfo();
    }

    /**
     * 返回设备连接
     *
     * @return
     */
    @Override
    public UpDeviceConnection getConnection() {
            return engineDevice.getConnection();
    }

    /**
     * 返回设备设备属性列表
     *
     * @return
     */
    @Override
    public List<UpDeviceAttribute> getAttributeList() {
            return engineDevice.getAttributeList();
    }

    /**
     * 返回对应属性名称的设备属性模型
     *
     * @return
     */
    @Override
    public UpDeviceAttribute getAttributeByName(String name) {
            return engineDevice.getAttributeByName(name);
    }

    @Override
    public List<UpDeviceCaution> getCautionList() {
            return engineDevice.getCautionList();
    }

    @Override
    public UpDeviceFotaStatusInfo getDeviceFotaStatusInfo() {
            return engineDevice.getDeviceFotaStatusInfo();
    }


    @Override
    public byte[] getBleRealtimeData() {
            return engineDevice.getBleRealtimeData();
    }


    @Override
    public DeviceBleHistoryInfo getBleHistoryInfo() {
            return engineDevice.getBleHistoryInfo();
    }

    /**
     * 获取父设备，对于子设备才有意义
     *
     * @return
     */
    @Override
    public UpDevice getParent() {
            return engineDevice.getParent();
    }

    /**
     * 设置父设备，对于子设备才有意义
     *
     * @param parent
     */
    @Override
    public void setParent(UpDevice parent) {
            engineDevice.setParent(parent);
    }

    /**
     * 获取子设备列表，仅限于父设备
     *
     * @return
     */
    @Override
    public List<UpDevice> getSubDevList() {
            return engineDevice.getSubDevList();
    }

    /**
     * 根据subDevNo获取子设备，仅限于父设备
     *
     * @param subDevNo
     * @return
     */
    @Override
    public UpDevice getSubDevByNo(String subDevNo) {
            return engineDevice.getSubDevByNo(subDevNo);
    }

    /**
     * 设备连接处理
     *
     * @param connection
     */
    @Override
    public void processConnection(UpDeviceConnection connection) {
            // The passed connection is only logged. The status is re-analysed from the engine
            // device's current data instead.
            UpCompatDeviceLog.logger().debug("deviceId={}，设备状态变化，connection={}", engineDevice.deviceId(), connection);
            analysisDeviceStatus();
    }

    /**
     * 设备属性处理
     *
     * @param attributes
     */
    @Override
    public void processAttributes(List<UpDeviceAttribute> attributes) {
            UpCompatDeviceLog.logger().debug("deviceId={}，设备属性变化，attribute list={}", engineDevice.deviceId(), attributes);
            // The status is analysed before the new attribute list is analysed, so the status step
            // works on engine data and not on the analysis result of this batch.
            analysisDeviceStatus();
            analysisAttributeData(attributes);
    }

    /**
     * 设备报警信息处理
     *
     * @param cautions
     */
    @Override
    public void processCautions(List<UpDeviceCaution> cautions) {
            UpCompatDeviceLog.logger().debug("deviceId={}，设备报警变化，Caution list={}", engineDevice.deviceId(), cautions);
            // Same order as processAttributes: status first, then the caution list.
            analysisDeviceStatus();
            analysisAlarmData(cautions);
    }

    /**
     * 设备信息处理，此处不做处理
     *
     * @param deviceInfo
     */
    @Override
    public void processDeviceInfo(UpDeviceInfo deviceInfo) {

    }

    /**
     * 子设备列表处理，此处不做处理
     *
     * @param devList
     */
    @Override
    public void processSubDevList(List<UpDevice> devList) {

    }

    /**
     * Raw messages received from the device are ignored in this class.
     */
    @Override
    public void processReceived(String msgType, byte[] data) {

    }


    /**
     * 获取逻辑连接
     * - 有子设备时使用CONNECTED，否则使用READY
     *
     * @return
     */
    @Override
    public UpDeviceConnection getRequiredConnectionStatus() {
            // Example: with one or more sub-devices the result is CONNECTED, with none it is
            // READY. isReady depends on this choice.
            return engineDevice.getSubDevList().isEmpty() ? UpDeviceConnection.READY : UpDeviceConnection.CONNECTED;
    }

    /**
     * 获取是否需要进行connectionChanged回调
     *
     * @return
     */
    @Override
    public boolean isNotifyDeviceChange() {
            // Because this returns true, onPrepared and refreshDevice always raise change events.
            // A subclass that overrides it to false silences both.
            return true;
    }


    @Override
    public void updateAttribute(UpDeviceAttribute attribute) {
            engineDevice.putAttributeByName(attribute);
    }

    @Override
    public void updateAttribute(List<UpDeviceAttribute> attributes) {
            // A null or empty list returns at once. Otherwise each attribute is written through
            // updateAttribute in list order, so a later duplicate name overwrites an earlier one
            // only if putAttributeByName replaces entries by name.
            if ((attributes == null) || attributes.isEmpty()) {
                return;
            }
            for (UpDeviceAttribute attribute : attributes) {
                    updateAttribute(attribute);
            }
    }

    @Override
    public List<UpDeviceAttribute> getCompatAttributeList() {
            // Returns the same engine list as getAttributeList; no separate compat copy is kept.
            return engineDevice.getAttributeList();
    }

    @Override
    public UpDeviceAttribute getCompatAttributeByName(String name) {
            return engineDevice.getAttributeByName(name);
    }

    /**
     * 获取设备告警
     *
     * @return
     */
    @Override
    public List<UpDeviceCaution> getAlarmList() {
            // Alarms are the engine device's cautions, the same list that refreshAlarmData
            // replaces.
            return engineDevice.getCautionList();
    }

    @Override
    public UpCompatSubDev getCompatSubDev(String deviceId) {
            // Each call builds a new wrapper. The result is null when no device matches or when
            // the match is not an UpCompatDevice.
            UpDevice device = getDeviceById(deviceId);
            if (device instanceof UpCompatDevice) {
                return new UpCompatSubDev((UpCompatDevice) device);
            }
            return null;
    }

    @Override
    public List<UpCompatSubDev> getCompatSubDevList() {
            // Always returns a new list, empty when the engine has no sub-devices. Children that
            // are not UpCompatDevice are left out, so the result can be shorter than
            // getSubDevList.
            List<UpCompatSubDev> subDevList = new ArrayList<>();
            List<UpDevice> devList = engineDevice.getSubDevList();
            if (devList != null) {
                for (UpDevice dev : devList) {
                    if (dev instanceof UpCompatDevice) {
                        subDevList.add(new UpCompatSubDev((UpCompatDevice) dev));
                    }
                }
            }
            return subDevList;
    }

    /**
     * 刷新设备数据，需要时通知设备变化
     */
    @Override
    public void refreshDevice() {
            // The change callback fires even when refreshDeviceData aborted because the connection
            // could not be refreshed.
            UpCompatDeviceLog.logger().debug("refreshDevice: " + deviceId());
            refreshDeviceData();
            if (isNotifyDeviceChange()) {
                invokeDeviceChangeCallback();
            }
    }


    @Override
    public void refreshDeviceData() {
            UpCompatDeviceLog.logger().debug("refreshDeviceData: " + deviceId());
            // Data is refreshed only when the toolkit returned a connection. Alarms and attributes
            // are then pulled and analysed, and the status is analysed last so it sees both fresh
            // lists.
            if (refreshConnectionStatus()) {
                // 如果设备连接状态被更新，则需要重新刷新并解析设备数据
                refreshAlarmData();
                refreshAttributeData();
                analysisAttributeData(getAttributeList());
                analysisAlarmData(getAlarmList());
                analysisDeviceStatus();
            } else {
                // 设备连接状态未能刷新，放弃刷新设备数据
                UpCompatDeviceLog.logger().info("refreshDeviceData: " + deviceId() + " -> Abort. Cannot update uSDK connection status.");
            }
    }

    /**
     * 刷新设备连接状态并返回连接状态是否被更新了的标记
     *
     * @return
     */
    @Override
    public boolean refreshConnectionStatus() {
        // Blocks the calling thread until the toolkit answers. Any exception, including the
        // NotSupportException for a missing toolkit, is logged and leads to false. The cached
        // connection is changed only on a successful result. The return value is what
        // refreshDeviceData uses to decide whether to continue.
        final String deviceId = deviceId();
        UpCompatDeviceLog.logger().debug("refreshConnectionStatus: {}", deviceId);
        UpDeviceResult<UpDeviceConnection> result = null;
        try {
            // blockingSingle requires exactly one emitted item; an error signal is rethrown and
            // handled by the catch below.
            result = getToolkit().flatMap(toolkit -> toolkit.getDeviceConnection(deviceId)).blockingSingle();
            if (result.isSuccessful()) {
                engineDevice.setConnection(result.getExtraData());
            }
        } catch (Exception e) {
            printError(e);
        }
        UpCompatDeviceLog.logger().debug("refreshConnectionStatus: " + deviceId + " ->" + getConnectionStatus(deviceId));
        return result != null && result.isSuccessful();
    }

    /**
     * 从uSDK刷新报警数据
     */
    @Override
    public void refreshAlarmData() {
        // Blocks like refreshConnectionStatus. A failed result or an exception leaves the cached
        // caution list unchanged and is only visible in the log.
        final String deviceId= deviceId();
        UpCompatDeviceLog.logger().debug("Device['{}'].refreshAlarmData.", deviceId);
        UpDeviceResult<List<UpDeviceCaution>> result = null;
        try {
            result = getToolkit().flatMap(toolkit -> toolkit.getDeviceCautionList(deviceId)).blockingSingle();
            if (result.isSuccessful()) {
                engineDevice.setCautionList(result.getExtraData());
            }
        } catch (Exception e) {
            printError(e);
        }

        UpCompatDeviceLog.logger().debug("Device['{}'].refreshAlarmData: {} => {}", deviceId,
                ((result != null) && result.isSuccessful()) ? "OK" : "FAILED");
    }

    /**
     * 从uSDK刷新属性数据
     */
    @Override
    public void refreshAttributeData() {
        // Same blocking pattern as refreshAlarmData. onPrepared and refreshDeviceData rely on it
        // to fill the engine's attribute list before analysis runs.
        final String deviceId= deviceId();
        UpCompatDeviceLog.logger().debug("Device['{}'].refreshAttributeData.", deviceId);
        UpDeviceResult<List<UpDeviceAttribute>> result = null;
        try {
            result = getToolkit().flatMap(toolkit -> toolkit.getDeviceAttributeList(deviceId)).blockingSingle();
            if (result.isSuccessful()) {
                engineDevice.setAttributeList(result.getExtraData());
            }
        } catch (Exception e) {
            printError(e);
        }

        UpCompatDeviceLog.logger().debug("Device['{}'].refreshAttributeData: {} => {}", deviceId,
                ((result != null) && result.isSuccessful()) ? "OK" : "FAILED");
    }

    @Override
    public String uplusId() {
        // The compat identifiers map onto engine fields: uplusId and getTypeId give the type id,
        // getId gives uniqueId, and getMac gives deviceId.
        return getInfo().typeId();
    }

    @Override
    public String getTypeId() {
        return uplusId();
    }

    @Override
    public String getId() {
        return uniqueId();
    }

    @Override
    public String getMac() {
        return deviceId();
    }

    @Override
    public String getName() {
        // The name lookup is keyed by this device's info. Without a proxy the unique id serves as
        // the name.
        return informationProxy != null ? informationProxy.getDeviceName(getInfo()) : uniqueId();
    }

    @Override
    public void setName(String name) {
            if (informationProxy != null) {
                informationProxy.setDeviceName(getInfo(), name);
            } else {
                UpCompatDeviceLog.logger().debug("Cannot set device name without a UpCompatInformationProxy. Abort.");
            }
    }

    @Override
    public String getDeviceIp() {
        return informationProxy != null ? informationProxy.getDeviceIp(getInfo()) : null;
    }

    @Override
    public void setDeviceIp(String deviceIp) {
            if (informationProxy != null) {
                informationProxy.setDeviceIp(getInfo(), deviceIp);
            } else {
                UpCompatDeviceLog.logger().debug("Cannot set device IP address without a UpCompatInformationProxy. Abort.");
            }
    }

    /**
     * Returns current connection of this device.
     *
     * @return Current connection of this device.
     * @see #getConnectionStatus(String)
     */
    @Override
    public UpDeviceConnection getConnectionStatus() {
        return getConnectionStatus(deviceId());
    }

    /**
     * Returns current connection of a device.
     * This searches for the device by using its 'deviceId', then if available, calls its 'getConnection'.
     *
     * @param deviceId The ID of the device to search and invoke its 'getConnection'.
     * @return Current connection of the device, or {@code null} if the device is not found.
     * @see #getConnectionStatus()
     */
    @Override
    public UpDeviceConnection getConnectionStatus(String deviceId) {
        // Works for this device and its direct children alone. Any other id yields null rather
        // than an error.
        final UpDevice property = getDeviceById(deviceId);
        return (property != null) ? property.getConnection() : null;
    }

    /**
     * Updates cached connection of this device.
     *
     * @param connection Cached connection to set.
     * @see #setConnectionStatus(String, UpDeviceConnection)
     */
    @Override
    public void setConnectionStatus(UpDeviceConnection connection) {
        setConnectionStatus(deviceId(), connection);
    }

    /**
     * Updates cached connection of a device.
     * This searches for the device by using its 'deviceId', then if available, calls its 'setConnection'.
     *
     * @param deviceId   The ID of the device to search and invoke its 'setConnection'.
     * @param connection Cached connection to set.
     * @see #setConnectionStatus(UpDeviceConnection)
     */
    @Override
    public void setConnectionStatus(String deviceId, UpDeviceConnection connection) {
        // Only an UpDeviceBase target can have its cached connection written. Unknown ids and
        // targets of any other type are silently ignored.
        final UpDevice property = getDeviceById(deviceId);
        if (property instanceof UpDeviceBase) {
            ((UpDeviceBase) property).setConnection(connection);
        }
    }

    /**
     * Returns the cached device status.
     *
     * @return Cached device status.
     * @see #setDeviceStatus(UpDeviceStatus)
     */
    @Override
    public UpDeviceStatus getDeviceStatus() {
        return deviceStatusRef.get();
    }

    /**
     * Updates the cached device status.
     *
     * @param status Device status to cache.
     * @see #getDeviceStatus()
     */
    @Override
    public void setDeviceStatus(UpDeviceStatus status) {
        this.deviceStatusRef.set(status);
    }

    /**
     * Registers a {@link UpDeviceChangeCallback}.
     *
     * @param callback The callback to subscribe.
     * @see #unsubscribeDeviceChange(UpDeviceChangeCallback)
     */
    @Override
    public void subscribeDeviceChange(UpDeviceChangeCallback callback) {
        // Callbacks are kept in the shared wrapper, which the engine device holds as a listener
        // only between a successful prepare and a successful release.
        callbackWrapper.addDeviceCallback(callback);
    }

    /**
     * Removes a registered {@link UpDeviceChangeCallback}.
     *
     * @param callback The callback to unsubscribe.
     * @see #subscribeDeviceChange(UpDeviceChangeCallback)
     */
    @Override
    public void unsubscribeDeviceChange(UpDeviceChangeCallback callback) {
        callbackWrapper.removeDeviceCallback(callback);
    }

    /**
     * Registers a {@link UpSubDevChangeCallback}.
     *
     * @param callback The callback to subscribe.
     * @see #unsubscribeSubDevChange(UpSubDevChangeCallback)
     */
    @Override
    public void subscribeSubDevChange(UpSubDevChangeCallback callback) {
        callbackWrapper.addSubDevCallback(callback);
    }

    /**
     * Removes a registered {@link UpSubDevChangeCallback}.
     *
     * @param callback The callback to unsubscribe.
     * @see #subscribeSubDevChange(UpSubDevChangeCallback)
     */
    @Override
    public void unsubscribeSubDevChange(UpSubDevChangeCallback callback) {
        callbackWrapper.removeSubDevCallback(callback);
    }

    /**
     * Notifies a device change event for this device.
     *
     * @see #subscribeDeviceChange(UpDeviceChangeCallback)
     */
    @Override
    public void invokeDeviceChangeCallback() {
        // Raises an attribute-change event on the engine device instead of calling the subscribed
        // callbacks directly, so delivery goes through the engine device's attached listeners.
        engineDevice.notifyDeviceEvent(UpDeviceListener.EVENT_ATTRIBUTES_CHANGE);
    }

    /**
     * Notifies a device alarm event for this device.
     */
    @Override
    public void invokeDeviceAlarmCallback() {
        // Same route as invokeDeviceChangeCallback, but with the caution event.
        engineDevice.notifyDeviceEvent(UpDeviceListener.EVENT_DEVICE_CAUTION);
    }


    /**
     * The overloads chain into one another. A missing timeout becomes 15, a missing expectMap
     * becomes null, and all of them target this device through the deviceId/command overload.
     */
    public void execDeviceOperation(String groupName, Map<String, String> attrMap, UpCommonCallback<String> callback) {
        execDeviceOperation(15, groupName, attrMap, callback);
    }

    public void execDeviceOperation(int timeout, String groupName, Map<String, String> attrMap, UpCommonCallback<String> callback) {
        execDeviceOperation(timeout, groupName, attrMap, null, callback);
    }

    public void execDeviceOperation(String groupName, Map<String, String> attrMap, Map<String, String> expectMap, UpCommonCallback<String> callback) {
        execDeviceOperation(15, groupName, attrMap, expectMap, callback);
    }

    /**
     * The command is built with the unclamped timeout; the clamping happens in the overload below.
     */
    public void execDeviceOperation(int timeout, String groupName, Map<String, String> attrMap, Map<String, String> expectMap, UpCommonCallback<String> callback) {
        String deviceId = deviceId();
        UpCompatCommand command = new UpCompatCommand(groupName, attrMap, expectMap, timeout);
        execDeviceOperation(deviceId, command, callback);
    }

    @Override
    public void execDeviceOperation(String deviceId, UpCompatCommand command, UpCommonCallback<String> callback) {
        UpCompatDeviceLog.logger().debug("Device['{}'].execDeviceOperation: command={}, attrMap={}", deviceId(), command);
        // 超时时间限制在5到60之间
        int timeout = Math.max(command.getTimeout(), 5);
        timeout = Math.min(timeout, 60);
        // The target may be this device or one direct sub-device. UpCommandOperation receives the
        // clamped timeout and is responsible for invoking the callback.
        UpDevice property = getDeviceById(deviceId);
        if (property != null) {
            UpCommandOperation opera = new UpCommandOperation(property, deviceId, timeout,
                    command.getGroupName(), command.getAttributes(), command.getExpectAttributes(), scheduler);
            opera.operate(callback);
        } else {
            // When the id is unknown, a failure result naming the id is emitted on the io
            // scheduler and delivered on the ui scheduler. A null callback is skipped.
            Observable.just(new UpStringResult.UpFailureResult("Cannot find device by '" + deviceId + "'"))
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe(result -> {
                        if (callback != null) callback.invoke(result);
                    }, e -> {
                        printError(e);
                        if (callback != null) callback.invoke(throwable2DeviceResult(e));
                    });
        }
    }

    @Override
    public UpDeviceResult<String> execDeviceOperation(String groupName, Map<String, String> attrMap) {
        UpCompatDeviceLog.logger().debug("Device['{}'].execDeviceOperation: groupName='{}', attrMap={}", deviceId(), groupName, attrMap);
        UpDeviceResult<String> result;
        try {
            UpDeviceCommand command = new DeviceCommand(groupName, attrMap);
            result = getToolkit().flatMap(toolkit -> toolkit.executeDeviceCommand(deviceId(), command, 15)).blockingSingle();
        } catch (Exception e) {
            printError(e);
            result = throwable2DeviceResult(e);
        }
        return result;
    }

    @Override
    public void getBindInfo(String accessToken, UpCommonCallback<String> callback) {

        // Subscribes immediately on the calling thread. The toolkit's generic execute call
        // receives the device id and the access token, and both success and error end in the
        // callback on the Android main thread.
        getToolkit().flatMap(toolkit -> {
            Map<String, ? super Object> params = paramsOfDeviceId(deviceId());
            params.put("usdk-access-token", accessToken);
            return toolkit.<String>execute("getBindInfo", params);
        }).subscribe(result -> invokeCallbackOnMainThread(result, callback), e -> invokeCallbackByThrowable(e, callback));

    }

    @Override
    public void readAttribute(String name, UpCommonCallback<UpDeviceAttribute> callback) {
        readAttribute(deviceId(), name, callback);
    }

    @Override
    public void readAttribute(String deviceId, String name, UpCommonCallback<UpDeviceAttribute> callback) {
        // The timeout is fixed at 15. Both a result and an error reach the callback on the main
        // thread, and a null callback is ignored.
        getToolkit().flatMap(toolkit -> toolkit.getDeviceAttributeByName(deviceId, name, 15))
                .subscribe(result -> invokeCallbackOnMainThread(result, callback), e -> invokeCallbackByThrowable(e, callback));
    }

    /**
     * This accessor and the engine methods below forward to the wrapped engine device unchanged.
     */
    @Override
    public int getConfigState() {
        return engineDevice.getConfigState();
    }

    @Override
    public void setResourceManager(UpResourceManager resourceManager) {
        engineDevice.setResourceManager(resourceManager);
    }

    @Override
    public LogicEngine getLogicEngine() {
        return engineDevice.getLogicEngine();
    }

    @Override
    public boolean isEngineWarning() {
        return engineDevice.isEngineWarning();
    }

    @Override
    public void attachEngineDevice(UpEngineDeviceListener listener) {
        engineDevice.attachEngineDevice(listener);
    }

    @Override
    public void detachEngineDevice(UpEngineDeviceListener listener) {
        engineDevice.detachEngineDevice(listener);
    }

    @Override
    public List<Attribute> getEngineInitAttributeList() {
        return engineDevice.getEngineInitAttributeList();
    }

    @Override
    public List<Attribute> getEngineAttributeList() {
        return engineDevice.getEngineAttributeList();
    }

    @Override
    public Attribute getEngineAttributeByName(String name) {
        return engineDevice.getEngineAttributeByName(name);
    }

    @Override
    public List<Caution> getEngineCautionList() {
        return engineDevice.getEngineCautionList();
    }

    @Override
    public Observable<UpDeviceResult<Set<Attribute>>> calculateEngineCommand(Command command, boolean withEval) {
        return engineDevice.calculateEngineCommand(command, withEval);
    }

    @Override
    public Observable<UpDeviceResult<String>> operateEngineCommand() {
        return engineDevice.operateEngineCommand();
    }

    @Override
    public Observable<UpDeviceResult<String>> operateEngineCommand(Command command, boolean withEval) {
        return engineDevice.operateEngineCommand(command, withEval);
    }

    private Map<String, ? super Object> paramsOfDeviceId(String deviceId) {
        // Capacity 2 fits the device id plus one extra entry, such as the access token that
        // getBindInfo adds.
        Map<String, ? super Object> params = new HashMap<>(2);
        params.put("usdk-device-id", deviceId);
        return params;
    }

    private <ExtraData> void invokeCallbackByThrowable(Throwable e, UpCommonCallback<ExtraData> callback) {
        invokeCallbackOnMainThread(throwable2DeviceResult(e), callback);
    }

    /**
     * An UpDeviceException keeps its error code, extra code and extra info. Any other throwable
     * becomes FAILURE with its message as extra info. The data part is null in both cases.
     */
    private <ExtraData> UpDeviceResult<ExtraData> throwable2DeviceResult(Throwable e) {
        UpDeviceResult<ExtraData> result;
        if (e instanceof UpDeviceException) {
            UpDeviceException deviceEx = (UpDeviceException) e;
            result = new UpDeviceResult<>(deviceEx.getErrorCode(), null, deviceEx.getExtraCode(), deviceEx.getExtraInfo());
        } else {
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null, (String) null, e.getMessage());
        }
        return result;
    }

    /**
     * Moves delivery to the Android main thread. A null callback is skipped, and an exception
     * thrown by the callback is only logged, never rethrown.
     */
    private <ExtraData> void invokeCallbackOnMainThread(UpDeviceResult<ExtraData> result, UpCommonCallback<ExtraData> callback) {
        Observable.just(result)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (callback != null) callback.invoke(res);
                }, e -> UpCompatDeviceLog.logger().debug("Invoke callback FAILED. CB={}", callback));
    }

    /**
     * Only the message is logged, at debug level, without a stack trace.
     */
    private void printError(Throwable e) {
        UpCompatDeviceLog.logger().debug(e.getMessage());
    }

    /**
     * This method and the FOTA, OTA, BLE and binding calls below share one pattern: nothing is
     * sent until subscription, each call passes this device's id to the toolkit, and a missing
     * toolkit surfaces as onError.
     */
    @Override
    public Observable<UpDeviceResult<String>> startBoardFota() {
        UpCompatDeviceLog.logger().debug("startBoardFota, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.startBoardFota(deviceId()));
    }

    /**
     * 检测主板升级是否成功
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess() {
        UpCompatDeviceLog.logger().debug("checkBoardFotaInfoSuccess, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.checkBoardFotaInfoSuccess(deviceId()));
    }

    /**
     * 主板fota状态
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess() {
        UpCompatDeviceLog.logger().debug("fetchBoardFotaStatusSuccess, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.fetchBoardFotaStatusSuccess(deviceId()));
    }

    /**
     * 查询模块是否需要OTA升级
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta() {
        UpCompatDeviceLog.logger().debug("isModuleNeedOta, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.isModuleNeedOta(deviceId()));
    }

    /**
     * 发起模块OTA升级
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA() {
        UpCompatDeviceLog.logger().debug("moduleOTA, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.moduleOTA(deviceId()));
    }

    /**
     * 获取ble设备的历史数据
     *
     * @return
     */
    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData() {
        UpCompatDeviceLog.logger().debug("fetchBLEHistoryData, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.fetchBLEHistoryData(deviceId()));
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData() {
        UpCompatDeviceLog.logger().debug("cancelBLEHistoryData, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.cancelFetchBLEHistoryData(deviceId()));
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound() {
        UpCompatDeviceLog.logger().debug("isBound, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> toolkit.isBound(deviceId()));
    }

    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo() {
        // The device id is captured when the method is called, but the broker and its gateway
        // params are read only at subscription. A null broker sends null params.
        String deviceId = deviceId();
        UpCompatDeviceLog.logger().debug("getDeviceBindInfo, deviceId = {}", deviceId());
        return getToolkit().flatMap(toolkit -> {
            UpDeviceBroker deviceBroker = getBroker();
            return toolkit.getDeviceBindInfo(deviceId, (deviceBroker != null) ? deviceBroker.getGatewayParams() : null);
        });
    }

    @Override
    public UpCompatEngineApi getExtApi() {
        // The class implements the extension API itself, so the same instance serves as its own
        // extension.
        return this;
    }

    @Override
    public boolean isCompatApiReady() {
        // Because this is always true here, isExtApiPrepared depends only on engine readiness
        // whenever the engine is supported.
        return true;
    }

}
