package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.updevice.exception.UpDeviceException;

/**
 * An error of the uSDK toolkit.
 */
public class WifiDeviceException extends UpDeviceException {

    public static final String CODE_NOT_EXISTS = "200001", INFO_NOT_EXISTS = "Device does not exist";

    public WifiDeviceException(String extraCode, String extraInfo) {
        super(extraCode, extraInfo);
    }

    /**
     * The uSDK device manager has no device of that id.
     */
    public static class NotExistsException extends WifiDeviceException {
        public NotExistsException(String deviceId) {
            super(CODE_NOT_EXISTS, INFO_NOT_EXISTS + ": '" + deviceId + "'");
        }
    }
}
