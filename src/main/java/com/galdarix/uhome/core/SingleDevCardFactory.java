/*
 * Follows the same card-building flow as DevCardFactory, but accepts devices that extend
 * UpcompatDeviceExtend and takes providers from SingleProviderFactory. Any other device yields a
 * null card.
 */
package com.galdarix.uhome.core;

import android.content.Context;

import com.galdarix.uhome.core.devices.base.UpcompatDeviceExtend;
import com.galdarix.uhome.core.singlecard.SingleProviderFactory;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.CardFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProvierFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public class SingleDevCardFactory implements CardFactoryInterface {
    /**
     * Set in the constructor. There is no setter, so it cannot be replaced later.
     */
    private ProvierFactoryInterface providerFactory;

    public SingleDevCardFactory(Context context){
            providerFactory = new SingleProviderFactory(context);
    }

    /**
     * 根据传进来的DeviceInfo，根据条件创建对应的DevCard
     *
     * @param deviceInfo 设备信息
     */
    @Override
    public DevCard create(DeviceInfo deviceInfo) {
        DevCard devCard = null;
        //判断是否UpcompatDeviceExtend设备，若是，就创建卡片
        if (deviceInfo.getDevice() instanceof UpcompatDeviceExtend) {
            devCard = new DevCard(deviceInfo);
        }
        if (devCard != null) {
            // The provider is requested only after the type check has produced a card.
            devCard.setProvider(providerFactory.create(deviceInfo));
        }
        return devCard;
    }
}
