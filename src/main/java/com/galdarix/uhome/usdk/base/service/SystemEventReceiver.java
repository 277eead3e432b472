/*
 * Receives screen-on and screen-off broadcasts, records the latest state in an atomic flag read by
 * isScreenOn, and forwards each change to every non-null ForegroundListener that ApiFacade
 * returns. Any other action is logged and changes neither the flag nor any listener.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ForegroundListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class SystemEventReceiver extends BroadcastReceiver {
    
    /**
     * Reports the screen as on until the first screen-off broadcast arrives.
     */
    private AtomicBoolean screenOn = new AtomicBoolean(true);
    
    public static SystemEventReceiver getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static SystemEventReceiver instance = new SystemEventReceiver();
    }

    // Prevent external clients from creating instance
    private SystemEventReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        uSDKLogger.d("SystemEventReceiver.onReceive " + action);

        // The flag is set before the loop, so isScreenOn is right even when no listener is
        // registered.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            this.screenOn.set(true);
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            this.screenOn.set(false);
        }

        // For other actions the loop runs but neither branch fires.
        for (ForegroundListener listener : ApiFacade.getInstance().getListeners()) {
            if (listener == null) {
                continue;
            }

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                this.screenOn.set(true);
                listener.onScreenStateChanged(true);
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                this.screenOn.set(false);
                listener.onScreenStateChanged(false);
            }
        }
    }
    
    public boolean isScreenOn() {
        return this.screenOn.get();
    }
}
