package net.grandcentrix.tray.core;

import java.util.Collection;

/**
 * STAND-IN for Tray's change listener (see AppPreferences): told the keys that changed.
 */
public interface OnTrayPreferenceChangeListener {
    void onTrayPreferenceChanged(Collection<String> keys);
}
