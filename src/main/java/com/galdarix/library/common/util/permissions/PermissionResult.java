package com.galdarix.library.common.util.permissions;

/**
 * Whether every permission asked about is granted.
 */
public class PermissionResult {
    public final boolean granted;

    PermissionResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
