package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.parser.ConfigParser;
import com.galdarix.uhome.uplus.logic.parser.DefaultConfigParser;

import io.reactivex.n;
import io.reactivex.p;
import io.reactivex.q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置信息管理者.
 *
 * <p>管理自定义配置和预置配置, 并提供给外部访问接口.</p>
 */
public class ConfigRepository implements ConfigDataSource {

    private final List<ConfigStore> configStoreList = new ArrayList<>();

    private final Map<String, String> customConfigMap = new HashMap<>();

    private final CustomConfigLoader customConfigLoader;

    public ConfigRepository(ConfigParser configParser, ConfigStore... sources) {
        if (sources != null) {
            for (ConfigStore source : sources) {
                if (source != null) {
                    this.configStoreList.add(source);
                }
            }
        }
        this.customConfigLoader = new CustomConfigLoader(configParser);
    }

    public ConfigRepository(ConfigStore... sources) {
        this(new DefaultConfigParser(), sources);
    }

    @Override
    public n<DeviceConfig> loadConfig(final UpDeviceBaseInfo deviceBaseInfo) {
        return n.create(new q<DeviceConfig>() {

            @Override
            public void subscribe(p<DeviceConfig> emitter) throws Exception {
                if (deviceBaseInfo == null) {
                    throw new IllegalArgumentException("DeviceBaseInfo cannot be NULL.");
                }
                DeviceConfig deviceConfig = loadCustomConfigById(deviceBaseInfo.deviceId());
                if (deviceConfig == null) {
                    synchronized (configStoreList) {
                        for (ConfigStore source : configStoreList) {
                            UpDeviceResult<DeviceConfig> result = source.loadConfig(deviceBaseInfo);
                            if (result != null && result.isSuccessful()) {
                                deviceConfig = result.getExtraData();
                                break;
                            }
                        }
                    }
                }
                if (deviceConfig == null) {
                    emitter.a(new RuntimeException("Cannot load device config for '" + deviceBaseInfo + "'."));
                } else {
                    emitter.a(deviceConfig);
                    emitter.a();
                }
            }
        });
    }

    @Override
    public n<String> findConfig(final String model, final String typeId, final String prodNo) {
        return n.create(new q<String>() {

            @Override
            public void subscribe(p<String> emitter) throws Exception {
                String configPath = null;
                synchronized (configStoreList) {
                    for (ConfigStore source : configStoreList) {
                        UpDeviceResult<String> result = source.findConfig(model, typeId, prodNo);
                        if (result != null && result.isSuccessful()
                                && !CommonHelper.isBlank(result.getExtraData())) {
                            configPath = result.getExtraData();
                            break;
                        }
                    }
                }
                if (CommonHelper.isBlank(configPath)) {
                    throw new RuntimeException("Cannot find config by model='" + model + "'" +
                            ", typeId='" + typeId + "'");
                }
                emitter.a(configPath);
                emitter.a();
            }
        });
    }

    private DeviceConfig loadCustomConfigById(String deviceId) {
        String configPath;
        synchronized (customConfigMap) {
            configPath = customConfigMap.get(deviceId);
        }
        DeviceConfig deviceConfig = null;
        if (configPath != null) {
            UpDeviceResult<DeviceConfig> result = customConfigLoader.loadConfigByPath(configPath);
            if (result != null && result.isSuccessful()) {
                deviceConfig = result.getExtraData();
            }
        }
        return deviceConfig;
    }

    public void putCustomConfig(String deviceId, String configPath) {
        if (deviceId == null || configPath == null) {
            return;
        }
        synchronized (customConfigMap) {
            customConfigMap.put(deviceId, configPath);
        }
    }

    public void removeCustomConfig(String deviceId) {
        if (deviceId == null) {
            return;
        }
        synchronized (customConfigMap) {
            customConfigMap.remove(deviceId);
        }
    }

    public void addConfigStore(ConfigStore configStore) {
        if (configStore == null) {
            return;
        }
        synchronized (configStoreList) {
            if (!configStoreList.contains(configStore)) {
                configStoreList.add(configStore);
            }
        }
    }

    public void removeConfigStore(ConfigStore configStore) {
        if (configStore == null) {
            return;
        }
        synchronized (configStoreList) {
            configStoreList.remove(configStore);
        }
    }

    public void clearConfigStores() {
        synchronized (configStoreList) {
            configStoreList.clear();
        }
    }
}
