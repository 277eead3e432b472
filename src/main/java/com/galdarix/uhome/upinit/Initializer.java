package com.galdarix.uhome.upinit;

import android.app.Application;

/**
 * The abstract interface for different initialization.
 */
public interface Initializer<T extends Injection> {
    /**
     * Initialize with the "android.app.Application".
     *
     * @param context the android.app.Application.
     */
    T initialize(Application context);
}
