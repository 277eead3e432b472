/*
 * Turns a response's error number and reason into a uSDKError, or returns null for a null
 * response.
 */
package com.galdarix.uhome.usdk.base.util;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * 错误描述
 */
public class RespErrorUtils {

    /**
     * 将返回值转化成uSDKError
     */
    public static uSDKError toError(BasicResp resp) {
        if (resp == null) {
            uSDKLogger.w("resp2Error param resp is null");
            return null;
        }

        ErrorConst errorConst = ErrorConst.getErrorConstById(resp.getErrNo());
        uSDKError error;
        // For ERR_INTERNAL the response's own errNo is kept as the code, and only the description
        // comes from the constant.
        if (errorConst == ErrorConst.ERR_INTERNAL) {
            error = new uSDKError(resp.getErrNo());
            error.setDescription(ErrorConst.ERR_INTERNAL.getErrorInfo());
        } else {
            error = errorConst.toError();
        }
        // A reason of 0 means none and leaves the failure reason null; any other value, such as
        // 12, is stored as the string "12".
        error.setFailureReason(resp.getReason() == 0 ? null : "" + resp.getReason());
        return error;
    }

}
