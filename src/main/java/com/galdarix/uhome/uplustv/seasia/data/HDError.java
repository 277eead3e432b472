package com.galdarix.uhome.uplustv.seasia.data;

/**
 * A failure handed to ResultHandler.onFailure: where it came from, and the server's code and
 * message when the server answered with one.
 */
public class HDError {
    private ErrorType errorType;
    private String code;
    private String info;

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "HDError{errorType=" + errorType + ", code=" + code + ", info=" + info + "}";
    }
}
