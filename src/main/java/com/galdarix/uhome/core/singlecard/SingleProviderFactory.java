/*
 * Builds the device-card provider for a DeviceInfo whose device is an UpCompatDevice, and returns
 * null for any other device. A washing-machine type id gets a WashMachineSingleProvider directly.
 * Any other type id is looked up in a map from type id to provider class, which is instantiated
 * reflectively through a constructor taking only a Context. The chosen provider is then bound to
 * the DeviceInfo before it is returned.
 */
package com.galdarix.uhome.core.singlecard;

import android.content.Context;

import com.galdarix.uhome.core.DeviceUtils;
import com.galdarix.uhome.core.singlecard.singleprovider.BaseSingleProvider;
import com.galdarix.uhome.core.singlecard.singleprovider.WashMachineSingleProvider;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProvierFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SingleProviderFactory implements ProvierFactoryInterface {


    /**
     * Maps a device type id to a BaseSingleProvider subclass; each class needs a public
     * constructor with a single Context parameter for the reflective path in create to work.
     */
    private Map<String, Class> mSingleBuilders;
    private Context context;

    public SingleProviderFactory(Context mContext) {
        this.context = mContext;
        mSingleBuilders = new HashMap<>();
    }

    @Override
    public DevProvider create(DeviceInfo deviceInfo) {
        DevProvider provider = null;
        BaseSingleProvider singleProvider = null;
        UpDevice ui = deviceInfo.getDevice();
        if (ui instanceof UpCompatDevice) {
            String type = deviceInfo.getTypeId();
            //判断是否为洗衣机类型
            if (DeviceUtils.isWashMachineByTypeId(type)) {
                singleProvider = new WashMachineSingleProvider(context, type);
            }
            // Reflective fallback: if no class is registered for the type, or construction fails,
            // the exception is printed and swallowed, so create returns null rather than throwing.
            if (null == singleProvider) {
                try {
                    Class aClass = mSingleBuilders.get(type);
                    Constructor constructor = aClass.getConstructor(new Class[]{Context.class});
                    singleProvider = (BaseSingleProvider) constructor.newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The provider gets its DeviceInfo here, after construction, because neither
            // constructor path receives it.
            if (null != singleProvider && singleProvider instanceof BaseSingleProvider) {
                singleProvider.setDeviceInfo(deviceInfo);
            }
            provider = singleProvider;
            return provider;
        }
        return provider;
    }
}
