/*
 * Picks a card and a fragment for the device id in the intent. The three fixed demo ids get a
 * virtual card from DeviceUtil by index 0 to 2, the last two with a room name, and their own demo
 * fragment. Any other id is looked up in DeviceManager, and the screen closes when none is found.
 * The fragment gets the card and this activity before it is committed into fragmentContainer.
 * Device reports re-lay it out on the UI thread, and onDestroy detaches from the card and drops
 * the fragment.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.os.Bundle;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.BaseDeviceFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyle1Fragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyle2Fragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyle3Fragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyle4Fragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyleDemoAirConditionFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyleDemoFridgeFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.device.DeviceStyleDemoWashMachineFragment;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;

/**
 * A device's detail and control screen: the card of the "device_mac" extra in the style its
 * attributes need (a demo card in its own style), refreshed on each report of the device.
 */
public class DeviceDetailActivity extends BaseActivity implements UpDeviceListener {
    private DevCard devCard;
    private BaseDeviceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        String deviceId = getIntent().getStringExtra("device_mac");
        if (DeviceUtil.DEFAULT_MAC_CONDITIONER.equals(deviceId)) {
            devCard = DeviceUtil.getVirtualDevCardByIndex(this, 0, null);
            fragment = DeviceStyleDemoAirConditionFragment.newInstance();
        } else if (DeviceUtil.DEFAULT_MAC_WASH_MACHINE.equals(deviceId)) {
            devCard = DeviceUtil.getVirtualDevCardByIndex(this, 1, getString(R.string.bath_room));
            fragment = DeviceStyleDemoWashMachineFragment.newInstance();
        } else if (DeviceUtil.DEFAULT_MAC_FRIDGE.equals(deviceId)) {
            devCard = DeviceUtil.getVirtualDevCardByIndex(this, 2, getString(R.string.kitchen));
            fragment = DeviceStyleDemoFridgeFragment.newInstance();
        } else {
            devCard = DeviceManager.getInstance().getDevCardByMac(deviceId);
            if (devCard == null) {
                finish();
                return;
            }
            // The provider may be null, and styleFragment then gives style 1.
            fragment = styleFragment(devCard.getProvider());
        }
        fragment.setDevCard(devCard);
        fragment.setFragmentActivity(this);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        // A card with no device or no provider is shown but never attached, so it gets no reports
        // and is never refreshed.
        if (devCard.getDeviceInfo().getDevice() != null && devCard.getProvider() != null) {
            devCard.attach(this);
        }
    }

    /** Adjustable values take style 3, modes style 2, more than five values style 4, else style 1. */
    private static BaseDeviceFragment styleFragment(DevProvider provider) {
        // The checks run in order, so the first match wins. A provider with both enum and switch
        // attributes gets style 3. With neither, six text attributes give style 4, and exactly
        // five give style 1.
        if (provider == null) {
            return DeviceStyle1Fragment.newInstance();
        } else if (!provider.getDevAttrEnumList().isEmpty()) {
            return DeviceStyle3Fragment.newInstance();
        } else if (!provider.getDevAttrSwitchList().isEmpty()) {
            return DeviceStyle2Fragment.newInstance();
        } else if (provider.getDevAttrTextList().size() > 5) {
            return DeviceStyle4Fragment.newInstance();
        }
        return DeviceStyle1Fragment.newInstance();
    }

    @Override
    public void onDeviceReport(int event, UpDevice device) {
        // No thread is assumed for the report, so the re-layout is posted to the UI thread. The
        // null check makes a report that is still queued after onDestroy do nothing.
        runOnUiThread(() -> {
            if (fragment != null) {
                fragment.refreshLayoutAfterInit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (devCard != null) {
            devCard.detach(this);
        }
        // Cleared before super.onDestroy so that any refresh still posted finds no fragment.
        fragment = null;
        super.onDestroy();
    }
}
