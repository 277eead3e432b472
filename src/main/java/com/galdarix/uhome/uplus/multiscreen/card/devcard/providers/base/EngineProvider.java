/*
 * Config-backed provider that ProviderFactory creates with an asset file name. It inherits config
 * loading, filtering and device binding from BaseProvider and adds caution descriptions as its
 * alarm list.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base;

import android.content.Context;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.logic.model.Caution;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用设备数据源提供类
 */
public class EngineProvider extends BaseProvider {

    /**
     * Holds the last computed alarm list; if the device is absent or is not an engine device, the
     * previous value is returned unchanged.
     */
    private List<String> alarmList;

    public EngineProvider(Context context, String configName) {
        super(context, configName);
    }

    /**
     * Same caution handling as DefaultProvider. The list is null while the device reports no
     * caution and is rebuilt when it reports cautions.
     */
    @Override
    public List<String> getAlarmEnumList() {
        UpDevice device = getDevice();
        if (device != null && device instanceof UpEngineDevice) {
            List<Caution> cautions = ((UpEngineDevice) device).getEngineCautionList();
            if (cautions != null && cautions.size() > 0) {
                alarmList = new ArrayList<>();
                for (Caution caution : cautions) {
                    alarmList.add(caution.getDesc());
                }
            } else {
                alarmList = null;
            }
        }
        return alarmList;
    }

}
