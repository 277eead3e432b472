/*
 * Carries an operation's outcome to callers and callbacks such as UpCommonCallback. The code, data
 * and extra code are fixed when it is built.
 */
package com.galdarix.uhome.updevice.common;

/**
 * The outcome of a device operation: an error code, the data it yields, and an extra code and text
 * for the caller and the log.
 */
public class UpDeviceResult<ExtraData> {

    public enum ErrorCode {
        SUCCESS, FAILURE, INVALID, TIMEOUT
    }

    private final ErrorCode errorCode;
    private final ExtraData extraData;
    private final String extraCode;
    /**
     * Not final, so setExtraInfo can change the text after the result is built.
     */
    private String extraInfo;

    /**
     * Leaves extraCode and extraInfo null.
     */
    public UpDeviceResult(ErrorCode errorCode, ExtraData extraData) {
        this(errorCode, extraData, null, null);
    }

    public UpDeviceResult(ErrorCode errorCode, ExtraData extraData, String extraCode, String extraInfo) {
        this.errorCode = errorCode;
        this.extraData = extraData;
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Only SUCCESS counts; FAILURE, INVALID, TIMEOUT and a null code all give false.
     */
    public boolean isSuccessful() {
        return errorCode == ErrorCode.SUCCESS;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", extraData=" + extraData
                + ", extraCode='" + extraCode + "', extraInfo='" + extraInfo + "'}";
    }
}
