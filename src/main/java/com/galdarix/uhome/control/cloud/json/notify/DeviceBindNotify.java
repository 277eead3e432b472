/*
 * Notification for a device binding that adds a typeId and a token to the device fields of
 * BasicDeviceNotify, and whose handler hook yields a DeviceBindHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceBindHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

public class DeviceBindNotify extends BasicDeviceNotify {
    @JsonField(name = "typeId")
    private String typeId;

    @JsonField(name = "token")
    private String token;

    protected DeviceBindNotify() {
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        // TextUtils.isEmpty treats null and "" alike, so both throw IllegalArgumentException and
        // leave the previous typeId in place.
        if (TextUtils.isEmpty(typeId)) {
            throw new IllegalArgumentException("typeId should not be null");
        }
        this.typeId = typeId;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceBindHandler();
    }

    @Override
    public String toString() {
        // The token is left out of this text, and devId comes from the parent's getter.
        return "DeviceBindNotify{" +
                "devId=" + getDevId() +
                ", typeId=" + typeId +
                '}';
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
