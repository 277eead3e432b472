/*
 * Wraps one LogicCore per device in a prepare/release lifecycle: prepare builds the core from the
 * device config and a broker bound to this engine, and release drops the core and clears the
 * cached data. The data, query and command methods all lock engineState, throw a RuntimeException
 * unless the state is PREPARED, and then delegate to the core. Raw attributes are also kept in a
 * name-keyed map and cautions in a list. getAttributeByName, getAttributeList and getCautionList
 * hand out clones.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 逻辑引擎
 */
public class LogicEngineLite {

    /**
     * Sole identity of the engine: equals and hashCode compare only this, and it is embedded in
     * the log prefix.
     */
    private final String deviceId;

    private final String enginePrefix;

    private final DeviceConfig deviceConfig;

    private final LogicEngineBroker engineBroker;

    /**
     * Besides holding RELEASED or PREPARED, this object is the monitor that serializes release and
     * every core-touching method.
     */
    private final AtomicReference<LogicEngineState> engineState;

    /**
     * Last attribute snapshot from resetData, keyed by name; getDeviceAttribute reads it under
     * this map's own monitor.
     */
    private final Map<String, UpDeviceAttribute> deviceAttributeMap;

    private final List<UpDeviceCaution> deviceCautionList;

    /**
     * Set by prepare and nulled by release, so it is non-null only while the state is PREPARED.
     */
    private LogicCore logicCore;

    /**
     * 构造函数
     * @param deviceId 设备ID, 用于区分各个设备的逻辑引擎
     * @param deviceConfig 设备配置
     */
    public LogicEngineLite(String deviceId, DeviceConfig deviceConfig) {
        this.deviceId = deviceId;
        this.deviceConfig = deviceConfig;

        this.enginePrefix = "LogicEngineLite['" + deviceId + "']";
        // The broker receives this engine, and prepare passes this same broker to each new
        // LogicCore.
        this.engineBroker = new LogicEngineBrokerLite(this);
        // Starting RELEASED means every method that calls checkState throws until prepare has run.
        this.engineState = new AtomicReference<>(LogicEngineState.RELEASED);
        this.deviceAttributeMap = new HashMap<>();
        this.deviceCautionList = new ArrayList<>();
    }

    /**
     * get engine prefix, usually for log.
     *
     * @return prefix.
     */
    public String getEnginePrefix() {
        return enginePrefix;
    }

    /**
     * Returns null for an unknown name, and after release or clearData has emptied the map.
     */
    UpDeviceAttribute getDeviceAttribute(String attrName) {
        synchronized (this.deviceAttributeMap) {
            return this.deviceAttributeMap.get(attrName);
        }
    }

    /**
     * 准备
     */
    public OperationResult prepare() {
        // Only a released engine gets a new core; calling prepare while PREPARED keeps the
        // existing core and its data and still reports success.
        if (this.engineState.get() == LogicEngineState.RELEASED) {
            this.logicCore = new LogicCore(this.deviceConfig, this.engineBroker);
            this.engineState.set(LogicEngineState.PREPARED);
        }
        return new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, getEnginePrefix() + "已准备好。");
    }

    /**
     * 释放
     */
    public OperationResult release() {
        // Holding the same monitor as the data methods means the core cannot be nulled while one
        // of them is using it.
        synchronized (this.engineState) {
            if (this.engineState.get() == LogicEngineState.PREPARED) {
                // The old core is discarded; a later prepare builds a fresh one from deviceConfig.
                this.logicCore = null;
                synchronized (this.deviceAttributeMap) {
                    this.deviceAttributeMap.clear();
                }
                synchronized (this.deviceCautionList) {
                    this.deviceCautionList.clear();
                }
                this.engineState.set(LogicEngineState.RELEASED);
            }
        }
        // Success is also returned when the engine was already released, so repeated release calls
        // are harmless.
        return new OperationResult(UpDeviceResult.ErrorCode.SUCCESS, getEnginePrefix() + "已释放。");
    }

    /**
     * 检查状态, 若未准备好, 抛出RuntimeException.
     */
    private void checkState() {
        if (LogicEngineState.PREPARED == this.engineState.get()) {
            return;
        }
        throw new RuntimeException(getEnginePrefix() + "：未准备好，请先调用prepare()方法。");
    }

    /**
     * set device connection status
     *
     * @param connection device connection status.
     */
    public void setConnection(UpDeviceConnection connection) {
        // A null connection is treated as OFFLINE rather than passed to the core.
        if (connection == null) {
            connection = UpDeviceConnection.OFFLINE;
        }
        synchronized (this.engineState) {
            // Checking inside the lock keeps the state from changing between the check and the
            // core call.
            checkState();
            this.logicCore.updateConnection(connection);
        }
    }

    /**
     * 更新数据
     *
     * @param attributes 设备属性列表, 可为NULL
     * @param cautions 设备警告列表, 可为NULL
     */
    public void resetData(List<UpDeviceAttribute> attributes, List<UpDeviceCaution> cautions) {
        synchronized (this.engineState) {
            checkState();
            // Clearing first drops attributes missing from the new list; if two attributes share a
            // name the later one wins in the map, though the core still receives the full list.
            this.deviceAttributeMap.clear();
            // Null lists become empty ones, so passing null wipes the previous data instead of
            // keeping it.
            if (attributes == null) {
                attributes = new ArrayList<>(0);
            }
            for (UpDeviceAttribute attr : attributes) {
                this.deviceAttributeMap.put(attr.name(), attr);
            }

            this.deviceCautionList.clear();
            if (cautions == null) {
                cautions = new ArrayList<>(0);
            }
            this.deviceCautionList.addAll(cautions);

            this.logicCore.updateAttributes(attributes);
            this.logicCore.updateCautions(cautions);
        }
    }

    /**
     * clear all data.
     */
    public void clearData() {
        synchronized (this.engineState) {
            checkState();
            this.deviceAttributeMap.clear();
            this.deviceCautionList.clear();

            // The core is given empty lists, never null, just as resetData does for null
            // arguments.
            this.logicCore.updateAttributes(new ArrayList<>(0));
            this.logicCore.updateCautions(new ArrayList<>(0));
        }
    }

    /**
     * 获取初始属性列表
     */
    public List<Attribute> getInitialAttributeList() {
        synchronized (this.engineState) {
            checkState();
            // Unlike getAttributeList, this returns the core's list as is, without visibility
            // filtering or cloning.
            return this.logicCore.getInitAttrList();
        }
    }

    /**
     * 获取当前设备状态
     *
     * @return 设备状态
     */
    public UpDeviceConnection getConnection() {
        synchronized (this.engineState) {
            checkState();
            return this.logicCore.getConnection();
        }
    }

    /**
     * 获取指定属性
     *
     * @param name 属性名称
     * @return 属性实例, 若属性不存在或非可见属性, 则为NULL
     */
    public Attribute getAttributeByName(String name) {
        synchronized (this.engineState) {
            checkState();
            Attribute attr = this.logicCore.getAttributeByName(name);
            // Invisible attributes are reported exactly like missing ones, as null.
            if (attr != null && attr.isVisible()) {
                return cloneAttribute(attr);
            }
            return null;
        }
    }

    /**
     * 获取属性列表
     *
     * @return 属性列表(拷贝), 可能为空列表, 但不为NULL
     */
    public List<Attribute> getAttributeList() {
        synchronized (this.engineState) {
            checkState();
            List<Attribute> tmpList = new ArrayList<>();
            // Only visible attributes are kept, each passed through cloneAttribute, so the
            // returned list holds copies rather than the core's instances.
            for (Attribute attr : this.logicCore.getAttributeList()) {
                if (attr.isVisible()) {
                    tmpList.add(cloneAttribute(attr));
                }
            }
            return tmpList;
        }
    }

    /**
     * 获取警告列表
     *
     * @return 警告列表, 可能为空, 但不为NULL
     */
    public List<Caution> getCautionList() {
        synchronized (this.engineState) {
            checkState();
            List<Caution> tmpList = new ArrayList<>();
            for (Caution caution : this.logicCore.getCautionList()) {
                tmpList.add(cloneCaution(caution));
            }
            return tmpList;
        }
    }

    /**
     * 是否存在警告
     *
     * @return true: 存在警告
     */
    public boolean isWarning() {
        synchronized (this.engineState) {
            checkState();
            return this.logicCore.isWarning();
        }
    }

    /**
     * Copies through Attribute.clone; on CloneNotSupportedException it logs an error naming the
     * attribute and returns null.
     */
    private Attribute cloneAttribute(Attribute attr) {
        try {
            return attr.clone();
        } catch (CloneNotSupportedException e) {
            Log.logger().error("Attribute['" + attr.getName() + "'] clone failed. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same as cloneAttribute, for cautions.
     */
    private Caution cloneCaution(Caution caution) {
        try {
            return caution.clone();
        } catch (CloneNotSupportedException e) {
            Log.logger().error("Caution['" + caution.getName() + "'] clone failed. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 缓存命令
     */
    public boolean cacheCommands(Command cmd, boolean isLocal) {
        // Wraps the single command in a one-element list so both overloads share the locked path
        // below.
        return cacheCommands(Collections.singletonList(cmd), isLocal);
    }
    /**
     * 缓存命令
     */
    public boolean cacheCommands(List<Command> cmdList, boolean isLocal) {
        synchronized (this.engineState) {
            checkState();
            return this.logicCore.cacheCommands(cmdList, isLocal);
        }
    }

    /**
     * 准备待发送的全部命令, 并清空已缓存的命令
     */
    public Queue<DeviceCommand> prepareCommandQueue() {
        synchronized (this.engineState) {
            checkState();
            // Building the queue before clearing, with both calls under the lock that
            // cacheCommands also takes, means no command cached in between can be cleared without
            // being returned.
            Queue<DeviceCommand> deviceCommands = this.logicCore.prepareDeviceCommand();
            this.logicCore.clearDeviceCommand();
            return deviceCommands;
        }
    }

    @Override
    public String toString() {
        return "LogicEngineLite{" +
                "deviceId='" + deviceId + '\'' +
                '}';
    }

    /**
     * Equality rests on deviceId alone, so two engines for the same device are equal even if their
     * configs or states differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LogicEngineLite that = (LogicEngineLite) obj;
        return Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId);
    }
}
