package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

/**
 * A place device configs are kept: loads one for a device, saves one, and finds a config file's
 * path.
 */
public interface ConfigStore {

    UpDeviceResult<DeviceConfig> loadConfig(UpDeviceBaseInfo deviceBaseInfo);

    UpDeviceResult<String> saveConfig(UpDeviceBaseInfo deviceBaseInfo, DeviceConfig config);

    UpDeviceResult<String> findConfig(String model, String typeId, String prodNo);
}
