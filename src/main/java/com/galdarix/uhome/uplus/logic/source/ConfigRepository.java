/*
 * Resolves a device's configuration by first checking a per-device custom file path, registered
 * through putCustomConfig and loaded by CustomConfigLoader. If that yields nothing, it asks each
 * registered ConfigStore in order and takes the first successful result. findConfig asks the
 * stores in the same order for a config path. Both return cold Observables, so each lookup runs
 * anew on every subscription, on the subscribing thread, and failures reach subscribers as
 * onError. Stores and custom paths can change at any time, and each collection is guarded by its
 * own lock.
 */
package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.parser.ConfigParser;
import com.galdarix.uhome.uplus.logic.parser.DefaultConfigParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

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

    /**
     * Order matters here: earlier stores win. The constructor's argument order and
     * addConfigStore's appending set the lookup priority.
     */
    private final List<ConfigStore> configStoreList = new ArrayList<>();

    /**
     * Maps deviceId to a file path. It is consulted before any store, so an entry overrides every
     * store for that device.
     */
    private final Map<String, String> customConfigMap = new HashMap<>();

    private final CustomConfigLoader customConfigLoader;

    /**
     * Null stores are dropped. Unlike addConfigStore, this constructor keeps duplicates passed to
     * it.
     */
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
    public Observable<DeviceConfig> loadConfig(final UpDeviceBaseInfo deviceBaseInfo) {
        return Observable.create(new ObservableOnSubscribe<DeviceConfig>() {

            @Override
            public void subscribe(ObservableEmitter<DeviceConfig> emitter) throws Exception {
                // Observable.create turns an exception thrown inside subscribe into an onError
                // event instead of letting it escape to the caller.
                if (deviceBaseInfo == null) {
                    throw new IllegalArgumentException("DeviceBaseInfo cannot be NULL.");
                }
                DeviceConfig deviceConfig = loadCustomConfigById(deviceBaseInfo.deviceId());
                if (deviceConfig == null) {
                    // The lock is held while each store loads, so addConfigStore,
                    // removeConfigStore and clearConfigStores wait until this scan ends.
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
                // Reached with null when there is no custom path or it failed to load, and no
                // store succeeded.
                if (deviceConfig == null) {
                    emitter.onError(new RuntimeException("Cannot load device config for '" + deviceBaseInfo + "'."));
                } else {
                    emitter.onNext(deviceConfig);
                    emitter.onComplete();
                }
            }
        });
    }

    @Override
    public Observable<String> findConfig(final String model, final String typeId, final String prodNo) {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String configPath = null;
                synchronized (configStoreList) {
                    for (ConfigStore source : configStoreList) {
                        UpDeviceResult<String> result = source.findConfig(model, typeId, prodNo);
                        // A successful but blank path is skipped, which lets a later store answer.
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
                emitter.onNext(configPath);
                emitter.onComplete();
            }
        });
    }

    private DeviceConfig loadCustomConfigById(String deviceId) {
        String configPath;
        // Only the map read is locked; the file is loaded outside the lock. A concurrent put or
        // remove therefore takes effect on the next load.
        synchronized (customConfigMap) {
            configPath = customConfigMap.get(deviceId);
        }
        DeviceConfig deviceConfig = null;
        if (configPath != null) {
            // A custom file that fails to load falls back to the stores instead of failing the
            // request.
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
            // Uses equals, so a store added twice keeps its first position.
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
