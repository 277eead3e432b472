/*
 * Eagerly created singleton that answers whether every given permission is held, stopping at the
 * first one that is missing.
 */
package com.galdarix.library.common.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks runtime permissions of this process.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public PermissionResult isPermissionGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            // checkCallingOrSelfPermission also accepts a permission held by the calling process
            // during an IPC call.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return new PermissionResult(false);
            }
        }
        // With no permissions passed, the loop never runs and the result is granted.
        return new PermissionResult(true);
    }
}
