/*
 * Chooses which UpDevice implementation to build for a typeId and gives the resource manager to
 * extended devices. The order is: a builder registered for the exact typeId, then the wash-machine
 * class, then a generic UpCommonDevice for typeIds that are not supported.
 */
package com.galdarix.uhome.core;

import android.content.Context;

import com.galdarix.uhome.core.devices.AllDeviceWashMachine;
import com.galdarix.uhome.core.devices.base.UpcompatDeviceExtend;
import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpCommonDevice;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建设备
 * Facotry默认创建公模，特殊设备请在mSpecialDeviceBuilders map中注册 好自己定制的设备builder Builder
 * 步骤: 1. 实现UpDeviceFactory 2. key 为 设备类型, value 为实现的UpDeviceFactory 3.
 * 将 2 注册到 mSpecialDeviceBuilders中
 */

public class DeviceFactory implements UpDeviceFactory {
    private Context mContext;
    /**
     * Keyed by the full typeId. It starts empty and nothing in this class adds entries, so lookups
     * miss until entries are added.
     */
    private Map<String, UpDeviceFactory> mSpecialDeviceBuilders;
    private final UpResourceManager resourceManager;

    public DeviceFactory(Context context, UpResourceManager resourceManager) {
        this.mContext = context;
        mSpecialDeviceBuilders = new HashMap<String, UpDeviceFactory>();
        this.resourceManager = resourceManager;
    }

    @Override
    public UpDevice create(String s, UpDeviceInfo upDeviceInfo, UpDeviceBroker upDeviceBroker, UpDeviceFactory upDeviceFactory, UpDeviceScheduler upDeviceScheduler) {
        UpDevice device = null;
        // Matches the whole typeId string, not a prefix.
        UpDeviceFactory factory = mSpecialDeviceBuilders.get(upDeviceInfo.typeId());
        if (factory != null) {
            device = factory.create(s, upDeviceInfo, upDeviceBroker, upDeviceFactory, upDeviceScheduler);
        } else if (DeviceUtils.isWashMachineByTypeId(upDeviceInfo.typeId())) {
            Log.logger().debug("typeId = {}, is WashMachine, return new AllDeviceWashMachine", upDeviceInfo.typeId());
            device = new AllDeviceWashMachine(mContext, s, upDeviceInfo, upDeviceBroker, upDeviceFactory, upDeviceScheduler);
        }
        //添加设备资源管理控制
        if(device instanceof UpcompatDeviceExtend){
            ((UpcompatDeviceExtend)device).setResourceManager(resourceManager);
        }else if(!DeviceUtils.isSupportDevice(upDeviceInfo.typeId())){//非公模定制的设备,创建公模控制
            // Reached when the device is not an UpcompatDeviceExtend and the typeId is not
            // supported. This also replaces any such device that a special builder returned. The
            // resource-manager check must come first so that an extended wash machine is kept.
            device = new UpCommonDevice(s, upDeviceInfo, upDeviceBroker, upDeviceFactory, upDeviceScheduler);
        }
        // Can be null. For a supported typeId with no special builder that is not a wash machine,
        // device stays null, fails the instanceof check and skips the fallback because
        // isSupportDevice returns true.
        return device;
    }
}
