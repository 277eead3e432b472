/*
 * Sends one analytics event carrying this box's MAC address, but only when NetManager reports a
 * network. The MAC is read from preferences under "os_mac". It is fetched from OSUtil and saved
 * only when the stored value is empty.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.analytics.Analytics;
import com.galdarix.uhome.uplustv.seasia.util.OSUtil;

import java.util.HashMap;

public class OSManager {
    private static final String TAG = OSManager.class.getSimpleName();

    private static OSManager osManager;

    private Context mContext;

    private OSManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Lazily created singleton guarded by double-checked locking. Only the first caller's
     * application context is kept.
     */
    public static OSManager getInstance(Context context) {
        if(osManager == null) {
            synchronized (OSManager.class) {
                if(osManager == null) {
                    osManager = new OSManager(context);
                }
            }
        }
        return osManager;
    }

    public void uploadDeviceInfo() {
        if(NetManager.getInstance(mContext).getNetworkState()
                == NetManager.NETWORK_NONE) {
            Log.e(TAG, "uploadDeviceInfo no network return");
            return;
        }

        String mac = PreferencesUtils.getInstance().getString("os_mac", "");

        // An empty result from OSUtil is still saved. Because an empty stored value triggers
        // another lookup, the next call tries again.
        if(TextUtils.isEmpty(mac)) {
            mac = OSUtil.getMac();
            PreferencesUtils.getInstance().putString("os_mac", mac);
        }

        if(TextUtils.isEmpty(mac)) {
            Log.e(TAG, "uploadDeviceInfo mac isEmpty return");
            return;
        }

        // The event is "haier_os" with three fixed keys. data_3 carries the MAC, so an upload
        // happens only when one was found.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("data_1", "OS_Start");
        map.put("data_2", "UHomeOS_App_TV");
        map.put("data_3", mac);
        Analytics.onEvent(mContext, "haier_os", map);

    }
}
