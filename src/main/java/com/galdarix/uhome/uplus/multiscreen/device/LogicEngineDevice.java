/*
 * An engine device that derives a coarse status from its readiness, its engine warning state and
 * its on/off attributes. getCurrentDeviceStatus delegates to getDeviceStatus. That method calls
 * isPowerOn only after the readiness and warning checks have passed.
 */
package com.galdarix.uhome.uplus.multiscreen.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.logic.model.Attribute;

public class LogicEngineDevice extends UpEngineDevice implements DeviceStatusInterface {

  private UpDeviceStatus deviceStatus;

  public LogicEngineDevice(String identify, UpDeviceInfo deviceInfo, UpDeviceBroker deviceBroker,
      UpDeviceFactory deviceFactory, UpDeviceScheduler scheduler) {
    super(identify, deviceInfo, deviceBroker, deviceFactory, scheduler);
  }

  public void setDeviceStatus(UpDeviceStatus deviceStatus) {
    this.deviceStatus = deviceStatus;
  }

  /**
   * The order of checks decides which status wins. A device that is not ready is OFFLINE even
   * while a warning is active, and a warning reports ALARM whether or not the power is on.
   */
  public UpDeviceStatus getDeviceStatus() {
    if (!this.isReady()) {
      return UpDeviceStatus.OFFLINE;
    } else if (isEngineWarning()) {
      return UpDeviceStatus.ALARM;
    } else if (isPowerOn()) {
      return UpDeviceStatus.RUNNING;
    } else {
      return UpDeviceStatus.STANDBY;
    }
  }

  /**
   * Checks three attributes in order, and the first one that reads as on returns true. For
   * example, onOffStatus "false" with onOffStatus@publish "3" gives true. If none of the three
   * attributes exists, the result follows isReady(), so a ready device without them reports
   * RUNNING.
   */
  private boolean isPowerOn() {
    Attribute onOffStatus = this.getEngineAttributeByName("onOffStatus");
    Attribute publishOnOffStatus = this.getEngineAttributeByName("onOffStatus@publish");
    Attribute readOnOffStatus = this.getEngineAttributeByName("onOffStatusRead");
    if (onOffStatus == null && publishOnOffStatus == null && readOnOffStatus == null) {
      return isReady();
    }
    boolean isPowerOn = false;
    if (onOffStatus != null) {
      isPowerOn = "true".equals(onOffStatus.getValue());
    }
    if (!isPowerOn && publishOnOffStatus != null) {
      isPowerOn =
          "true".equals(publishOnOffStatus.getValue()) || "3".equals(publishOnOffStatus.getValue());
    }
    if (!isPowerOn && readOnOffStatus != null) {
      isPowerOn = "true".equals(readOnOffStatus.getValue());
    }
    return isPowerOn;
  }

  @Override
  public UpDeviceStatus getCurrentDeviceStatus() {
    return getDeviceStatus();
  }
}
