/*
 * Turns a failed cloud result into an exception whose message is the result's response info and
 * whose code is its response code.
 */
package com.galdarix.uhome.tvupcloud;

public class UpCloudException extends Exception {

    private static final long serialVersionUID = 5819446219215247771L;
    private String code;

    public UpCloudException(BaseResponse result) {
        super(result.getResponseInfo());
        this.code = result.getResponseCode();
    }

    public String getCode() {
        return code;
    }
}
