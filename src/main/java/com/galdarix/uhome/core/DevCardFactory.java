/*
 * Builds a DevCard only for devices that are LogicEngineApi and attaches a provider made by a
 * replaceable provider factory. Any other device gets a null card, so callers must handle null.
 */
package com.galdarix.uhome.core;

import android.content.Context;

import com.galdarix.uhome.updevice.device.logic.engine.LogicEngineApi;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.CardFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProvierFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public class DevCardFactory implements CardFactoryInterface {
    private final Context context;
    private ProvierFactoryInterface providerFactory;

    public DevCardFactory(Context context) {
        this.context = context;
        // Defaults to ProviderFactory, which returns a provider only when the device is also an
        // UpEngineDevice and returns null otherwise.
        providerFactory = new ProviderFactory(context);
    }

    public DevCardFactory(Context context, ProvierFactoryInterface providerFactory) {
        this.context = context;
        this.providerFactory = providerFactory;
    }

    /**
     * Replacing the factory affects only cards created after this call.
     */
    public void setProviderFactory(ProvierFactoryInterface providerFactory) {
        this.providerFactory = providerFactory;
    }

    /**
     * 根据传进来的DeviceInfo，根据条件创建对应的DevCard
     *
     * @param deviceInfo 设备信息
     */
    @Override
    public DevCard create(DeviceInfo deviceInfo) {
        DevCard devCard = null;
        //判断是否loigcEngine设备，若是，就创建模板卡片
        if (deviceInfo.getDevice() instanceof LogicEngineApi) {
            devCard = new DevCard(deviceInfo);
        }
        if (devCard != null) {
            // Runs only when a card exists, so devices that are not engine devices never reach the
            // provider factory.
            devCard.setProvider(providerFactory.create(deviceInfo));
        }
        return devCard;
    }
}
