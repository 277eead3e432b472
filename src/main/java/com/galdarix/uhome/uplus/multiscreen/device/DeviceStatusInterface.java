/*
 * Contract for objects that report their current status as an UpDeviceStatus.
 */
package com.galdarix.uhome.uplus.multiscreen.device;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;

public interface DeviceStatusInterface {
  /**
   * 获取当前设备状态
   *
   * @return UpDeviceStatus
   */
  UpDeviceStatus getCurrentDeviceStatus();
}
