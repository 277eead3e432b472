package com.galdarix.uhome.usdk.base.api;

/**
 * Told of app foreground/background changes and screen on/off; subclasses override what they
 * need. A foreground change also reaches onForeground or onBackground.
 */
public abstract class ForegroundListener {

    public void onForegroundChanged(boolean foreground) {
        if (foreground) {
            onForeground(false);
        } else {
            onBackground(false);
        }
    }

    public void onForeground(boolean isLaunching) {
    }

    public void onBackground(boolean isTerminating) {
    }

    public void onScreenStateChanged(boolean screenOn) {
    }

    public void onNetworkStateChanged(boolean available) {
    }
}
