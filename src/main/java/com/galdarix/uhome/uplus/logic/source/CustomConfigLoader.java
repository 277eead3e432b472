/*
 * Loads a configuration from a file path with the injected parser. The outcome is reported as an
 * UpDeviceResult instead of being thrown.
 */
package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.parser.ConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 自定义配置文件加载器.
 */
public class CustomConfigLoader {

    private final ConfigParser configParser;

    public CustomConfigLoader(ConfigParser configParser) {
        this.configParser = configParser;
    }

    /**
     * Called by ConfigRepository. A null path gives INVALID, and only a parsed config gives
     * SUCCESS. Any exception while opening or parsing (a missing file, bad JSON, or, with the
     * default parser, a signature mismatch while checking is on) is logged and gives FAILURE.
     */
    UpDeviceResult<DeviceConfig> loadConfigByPath(String path) {
        UpDeviceResult<DeviceConfig> result;

        if (path == null) {
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null);
            return result;
        }

        InputStream fis = null;

        try {
            File localConfigFile = new File(path);
            fis = new FileInputStream(localConfigFile);
            DeviceConfig config = configParser.parse(fis);
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, config);
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
            result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
        } finally {
            // Runs on every exit from the try, including when opening failed and fis is still
            // null.
            CommonHelper.closeQuietly(fis);
        }

        return result;
    }
}
