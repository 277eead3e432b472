/*
 * Builds a DevCard only for a DeviceInfo whose device implements LogicEngineApi and attaches a
 * provider from the provider factory; any other device yields null. The factory is either the
 * default ProviderFactory or one that is injected, and it can be swapped with setProviderFactory,
 * which affects later create calls.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.factory;

import android.content.Context;

import com.galdarix.uhome.updevice.device.logic.engine.LogicEngineApi;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.CardFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProvierFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

/**
 * 卡片工厂实现
 */
public class DevCardFactory implements CardFactoryInterface {

    private ProvierFactoryInterface providerFactory;
    private final Context context;

    public DevCardFactory(Context context) {
        this.context = context;
        providerFactory = new ProviderFactory(context);
    }

    public DevCardFactory(Context context, ProvierFactoryInterface providerFactory) {
        this.context = context;
        this.providerFactory = providerFactory;
    }

    public void setProviderFactory(ProvierFactoryInterface providerFactory) {
        this.providerFactory = providerFactory;
    }

    @Override
    public DevCard create(DeviceInfo deviceInfo) {
        DevCard devCard = null;
        // Devices that are not LogicEngineApi get no card, so callers must handle a null return.
        if (deviceInfo.getDevice() instanceof LogicEngineApi) {
            devCard = new DevCard(deviceInfo);
        }
        if (devCard != null) {
            // With the default ProviderFactory this can be null for a device that is not an
            // UpEngineDevice, leaving the card with a null provider.
            devCard.setProvider(providerFactory.create(deviceInfo));
        }
        return devCard;
    }
}
