package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import io.reactivex.Observable;

/**
 * 装置配置数据源.
 */
public interface ConfigDataSource {

    /**
     * 加载装置配置.
     *
     * @param info 加载配置所需的信息.
     */
    Observable<DeviceConfig> loadConfig(UpDeviceBaseInfo info);

    /**
     * 查找装置配置文件.
     *
     * @param model  装置型号.
     * @param typeId 装置类型ID.
     * @param prodNo 产品编号.
     */
    Observable<String> findConfig(String model, String typeId, String prodNo);
}
