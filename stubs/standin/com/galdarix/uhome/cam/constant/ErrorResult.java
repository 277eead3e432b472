package com.galdarix.uhome.cam.constant;

/** STAND-IN for the camera SDK's result: a code (SUCCESS's for success), its text and its data. */
public final class ErrorResult {
    public static final ErrorResult SUCCESS = new ErrorResult("00000", "success", null);

    private final String errorCode;
    private final String errorInfo;
    private final Object resultData;

    public ErrorResult(String errorCode, String errorInfo, Object resultData) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.resultData = resultData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Object getResultData() {
        return resultData;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorInfo;
    }
}
