/*
 * Holds the return code and message that a cloud answer carries, filled by the JSON parser or by
 * the setters.
 */
package com.galdarix.uhome.upcloud.common;

/**
 * The envelope every cloud answer shares; retCode "00000" means success.
 */
public class CommonResponse {

    public static final String SUCCESS_CODE = "00000";

    private String retCode;

    private String retInfo;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public boolean isSuccess() {
        // Null-safe: a missing retCode compares unequal, so the answer counts as a failure.
        return SUCCESS_CODE.equals(retCode);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{retCode='" + retCode + "', retInfo='" + retInfo + "'}";
    }
}
