/*
 * Carries a server's result code and text, which IAccountListener receives on refusal or HTTP
 * error.
 */
package com.galdarix.uhome.account.model;

/**
 * A server's result code and text; "00000" is success.
 */
public class RespCommonModel {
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

    @Override
    public String toString() {
        // String concatenation prints a null code or text as "null".
        return "RespCommonModel{retCode=" + retCode + ", retInfo=" + retInfo + '}';
    }
}
