package com.galdarix.uhome.updevice.common;

/**
 * A result whose data is a text.
 */
public class UpStringResult extends UpDeviceResult<String> {

    public UpStringResult(ErrorCode errorCode, String extraData) {
        super(errorCode, extraData);
    }

    public UpStringResult(ErrorCode errorCode, String extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }

    /**
     * Success with no data; the text goes to extraInfo.
     */
    public static class UpSuccessResult<T> extends UpDeviceResult<T> {
        public UpSuccessResult(String info) {
            super(ErrorCode.SUCCESS, null, "SUCCESS", info);
        }
    }

    /**
     * Failure with no data; the text goes to extraInfo.
     */
    public static class UpFailureResult<T> extends UpDeviceResult<T> {
        public UpFailureResult(String info) {
            super(ErrorCode.FAILURE, null, "FAILURE", info);
        }
    }
}
