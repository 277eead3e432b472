/*
 * Serves configurations from local files: a LocalConfigFinder maps a device's model and type id to
 * a file path, and the parser reads that file into a DeviceConfig. Results come back as
 * UpDeviceResult objects rather than exceptions, except for a null device info. The finder can be
 * swapped for a new root path or reloaded; both operations, like the device-info lookup, lock the
 * store instance.
 */
package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.parser.ConfigParser;
import com.galdarix.uhome.uplus.logic.parser.DefaultConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 本地配置文件数据源.
 */
public class LocalConfigStore implements ConfigStore {

    private final ConfigParser configParser;

    /**
     * Not final, because resetConfigRootPath replaces it with a finder for another root.
     */
    private DeviceConfigFinder deviceConfigFinder;

    public LocalConfigStore(String rootPath) {
        this(rootPath, new DefaultConfigParser());
    }

    public LocalConfigStore(String rootPath, ConfigParser configParser) {
        this.deviceConfigFinder = new LocalConfigFinder(rootPath);
        this.configParser = configParser;
    }

    @Override
    public UpDeviceResult<DeviceConfig> loadConfig(UpDeviceBaseInfo deviceBaseInfo) {
        // Thrown rather than returned as a result. Through ConfigRepository it reaches subscribers
        // as onError.
        if (deviceBaseInfo == null) {
            throw new IllegalArgumentException("Invalid. DeviceBaseInfo is NULL");
        }

        String path = findConfigFilePath(deviceBaseInfo);
        final DeviceConfig deviceConfig;
        // Both an unmatched path and a file that fails to open or parse end as FAILURE with no
        // extra data. Only the log differs between the two.
        if (!CommonHelper.isBlank(path)) {
            deviceConfig = tryLoadConfig(path);
        } else {
            deviceConfig = null;
            Log.logger().info("LocalConfigStore: cannot find config for '{}'", deviceBaseInfo);
        }

        UpDeviceResult<DeviceConfig> result;
        if (deviceConfig != null) {
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, deviceConfig);
        } else {
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
        }

        return result;
    }

    /**
     * Returns null instead of throwing. Any exception from opening or parsing, including a
     * signature mismatch while checking is on, is logged.
     */
    private DeviceConfig tryLoadConfig(String path) {
        DeviceConfig config = null;

        Log.logger().debug("LocalConfigStore: tryLoadConfig from '{}'", path);

        InputStream is = null;

        try {
            File localConfigFile = new File(path);
            is = new FileInputStream(localConfigFile);
            Log.logger().debug("LocalConfigStore: local config loaded: {}", path);
            config = configParser.parse(is);
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
        } finally {
            CommonHelper.closeQuietly(is);
        }

        return config;
    }

    @Override
    public UpDeviceResult<String> saveConfig(UpDeviceBaseInfo deviceBaseInfo, DeviceConfig config) {
        // Always INVALID, because this store doesn't write files.
        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null);
    }

    @Override
    public UpDeviceResult<String> findConfig(String model, String typeId, String prodNo) {
        // prodNo is not used. On failure, the result's extra data is a message string, which
        // ConfigRepository ignores because it checks isSuccessful first.
        String configPath = deviceConfigFinder.find(model, typeId);
        if (!CommonHelper.isBlank(configPath)) {
            return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, configPath);
        }
        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE,
                "LocalConfigStore: cannot find config with model='" + model + "', typeId='" + typeId + "'");
    }

    /**
     * Swaps in a new finder under the store lock, so findConfigFilePath and reload use either the
     * old finder or the new one, never a mix.
     */
    public synchronized void resetConfigRootPath(String rootPath) {
        deviceConfigFinder = new LocalConfigFinder(rootPath);
    }

    public synchronized void resetConfigRootPath(String prodDirPath, String tsmpDevicePath) {
        deviceConfigFinder = new LocalConfigFinder(prodDirPath, tsmpDevicePath);
    }

    public synchronized void reload() {
        deviceConfigFinder.reload();
    }

    private synchronized String findConfigFilePath(UpDeviceBaseInfo deviceBaseInfo) {
        return deviceConfigFinder.find(deviceBaseInfo);
    }
}
