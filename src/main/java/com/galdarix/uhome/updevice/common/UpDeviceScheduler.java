package com.galdarix.uhome.updevice.common;

import io.reactivex.v;

/**
 * One v per kind of work. UpDeviceNotifier switches to ui() for UI notifications.
 */
public interface UpDeviceScheduler {
    v ui();
    v io();
    v computation();
    v daemon();
}
