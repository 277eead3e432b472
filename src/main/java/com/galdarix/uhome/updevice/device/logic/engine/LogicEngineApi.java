package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Set;

public interface LogicEngineApi {
    /**
     * These three values are the only states the ConfigState annotation stands for; compare
     * against the constants, not their raw numbers.
     */
    int CONFIG_STATE_UNKNOWN = -335544320;
    int CONFIG_STATE_SUPPORT = -335544304;
    int CONFIG_STATE_NOT_SUPPORT = -335544319;

    /**
     * Source retention drops the annotation at compile time, so nothing at runtime checks that a
     * returned int is one of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigState {
    }

    @ConfigState
    int getConfigState();

    void attachEngineDevice(UpEngineDeviceListener listener);

    void detachEngineDevice(UpEngineDeviceListener listener);

    /**
     * 返回默认的属性列表
     *
     * @return list of attribute
     */
    List<Attribute> getEngineInitAttributeList();

    /**
     * 返回属性列表，作为外部的命令转换时候的入参
     *
     * @return list of attribute
     */
    List<Attribute> getEngineAttributeList();

    /**
     * 根据name返回属性值
     *
     * @param name 属性名
     * @return 属性值
     */
    Attribute getEngineAttributeByName(String name);

    /**
     * 返回报错列表
     *
     * @return list of caution
     */
    List<Caution> getEngineCautionList();

    /**
     * 判断是否有报错
     *
     * @return ture: has caution; false: no caution
     */
    boolean isEngineWarning();

    /**
     * 获取LogicEngine实例
     *
     * @return LogicEngine Instance
     */
    LogicEngine getLogicEngine();

    /**
     * 设置资源管理器
     */
    void setResourceManager(UpResourceManager upResourceManager);

    /**
     * 计算命令值
     *
     * @param command {@link Command}
     * @return observable of uplus result and attributeSet
     */
    Observable<UpDeviceResult<Set<Attribute>>> calculateEngineCommand(Command command, boolean isOperator);

    /**
     * 操作命令
     */
    Observable<UpDeviceResult<String>> operateEngineCommand();

    /**
     * 操作命令
     *
     * @param command {@link Command}
     * @return observable of uplus result and string
     */
    Observable<UpDeviceResult<String>> operateEngineCommand(Command command, boolean isOperator);
}
