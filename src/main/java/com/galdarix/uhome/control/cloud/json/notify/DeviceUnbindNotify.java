/*
 * Extends BasicDeviceNotify with the token from the unbind message and returns a new
 * DeviceUnbindHandler on each getNotifyHandler call.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceUnbindHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

/**
 * device_unbind_notify: a device was unbound from the user.
 */
public class DeviceUnbindNotify extends BasicDeviceNotify {
    /**
     * There is no toString override, so logs show only what the parent prints.
     */
    @JsonField(name = "token")
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceUnbindHandler();
    }
}
