/*
 * Response bean whose return code and message are filled by Gson from the retCode and retInfo
 * fields.
 */
package com.galdarix.uhome.tvupcloud;

import android.text.TextUtils;

/**
 *
 * @描述 BaseResult:请求结果 ( 统一的返回码 为0 表示成功，其他为错误码 )
 *
 */

public class BaseResult extends BaseResponse {

    private static final long serialVersionUID = 4404952056697621329L;
    protected String retCode;
    protected String retInfo;

    @Override
    public boolean isSuccessResponse() {
        // Success requires the exact string 00000, so a missing retCode, or 0, counts as failure.
        return TextUtils.equals(retCode, "00000");
    }

    @Override
    public String getResponseInfo() {
        if (retInfo != null) {
            return retInfo;
        } else {
            return null;
        }
    }

    @Override
    public String getResponseCode() {
        if (retCode != null) {
            return retCode;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return BaseResult.class.getSimpleName() + " [retCode=" + retCode + ", retInfo=" + retInfo + "]";
    }
}
