/*
 * Supplies a device configuration from one file path held in the instance. loadConfig opens and
 * parses that file with DefaultConfigParser when subscribed; findConfig simply hands back the
 * path. Both signal an error while the path is blank, so setConfigPath must be called first.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.parser.ConfigParser;
import com.galdarix.uhome.uplus.logic.parser.DefaultConfigParser;
import com.galdarix.uhome.uplus.logic.source.ConfigDataSource;

import io.reactivex.Observable;

import java.io.FileInputStream;

public class UpEngineDataSource implements ConfigDataSource {
    /**
     * Read and written only through the synchronized accessors, so loadConfig and findConfig see
     * the latest value set.
     */
    private String configPath;

    public synchronized String getConfigPath() {
        return configPath;
    }

    public synchronized void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    @Override
    public Observable<DeviceConfig> loadConfig(final UpDeviceBaseInfo deviceBaseInfo) {
        // The path is read inside the emitter, so the path used is the one current at subscription
        // time, not when loadConfig was called.
        return Observable.create(emitter -> {
            DeviceConfig config = null;
            String path = getConfigPath();
            if (UpDeviceHelper.isNotBlank(path)) {
                ConfigParser parser = new DefaultConfigParser();
                FileInputStream inputStream = null;

                try {
                    inputStream = new FileInputStream(path);
                    config = parser.parse(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    UpDeviceHelper.closeQuietly(inputStream);
                }
            }

            if (config == null) {
                emitter.onError(new RuntimeException(
                        "Cannot load device config from '" + path + "' for deivceBaseInfo=" + deviceBaseInfo + "."));
            } else {
                emitter.onNext(config);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<String> findConfig(String model, String typeId, String code) {
        // model, typeId and code play no part in the lookup; they only appear in the error
        // message.
        String path = getConfigPath();
        if (UpDeviceHelper.isBlank(path)) {
            return Observable.error(new RuntimeException("Cannot find config by model='" + model + "', typeId='" + typeId + "', prodNo='" + code + "'"));
        }
        Log.logger().debug("findConfig path={}", path);
        return Observable.just(path);
    }
}
