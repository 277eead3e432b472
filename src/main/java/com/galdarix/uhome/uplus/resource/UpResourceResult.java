/*
 * Immutable outcome value; the two-argument constructor passes a null extraInfo. isSuccessful
 * checks for SUCCESS alone, so FAILURE, INVALID, CANCEL and TIMEOUT all count as unsuccessful.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * The outcome of a resource operation: an error code, the data it concerns and a text for the log.
 */
public class UpResourceResult<ExtraData> {

    public enum ErrorCode {
        SUCCESS, FAILURE, INVALID, CANCEL, TIMEOUT
    }

    /**
     * Neither constructor checks it, so it may be null, and isSuccessful then returns false.
     */
    private final ErrorCode errorCode;
    private final ExtraData extraData;
    private final String extraInfo;

    public UpResourceResult(ErrorCode errorCode, ExtraData extraData) {
        this(errorCode, extraData, null);
    }

    public UpResourceResult(ErrorCode errorCode, ExtraData extraData, String extraInfo) {
        this.errorCode = errorCode;
        this.extraData = extraData;
        this.extraInfo = extraInfo;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Comparing by identity is enough because enum constants are singletons.
     */
    public boolean isSuccessful() {
        return errorCode == ErrorCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "UpResourceResult{errorCode=" + errorCode + ", extraData=" + extraData + ", extraInfo='" + extraInfo + "'}";
    }
}
