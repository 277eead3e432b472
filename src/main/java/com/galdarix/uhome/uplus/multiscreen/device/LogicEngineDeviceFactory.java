/*
 * Creates LogicEngineDevice instances and gives each one the resource manager supplied to the
 * factory. The cast to LogicEngineApi succeeds only because LogicEngineDevice, through
 * UpEngineDevice, is usable as that type. Otherwise create would throw ClassCastException.
 */
package com.galdarix.uhome.uplus.multiscreen.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.LogicEngineApi;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

public class LogicEngineDeviceFactory implements UpDeviceFactory {

  /**
   * One instance, passed in at construction, is shared by every device this factory creates.
   */
  private final UpResourceManager resourceManager;

  public LogicEngineDeviceFactory(UpResourceManager resourceManager) {
    this.resourceManager = resourceManager;
  }

  @Override
  public UpDevice create(String identify, UpDeviceInfo deviceInfo, UpDeviceBroker deviceBroker,
      UpDeviceFactory deviceFactory, UpDeviceScheduler scheduler) {
    LogicEngineDevice device =
        new LogicEngineDevice(identify, deviceInfo, deviceBroker, deviceFactory, scheduler);
    LogicEngineApi engine = (LogicEngineApi) device;
    engine.setResourceManager(resourceManager);
    return device;
  }
}
