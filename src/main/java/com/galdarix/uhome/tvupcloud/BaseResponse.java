/*
 * Contract for response beans: whether the call succeeded, plus the server's code and message
 * text.
 */
package com.galdarix.uhome.tvupcloud;

/**
 * @描述 BaseResponse:请求返回
 *
 */

public abstract class BaseResponse extends BaseBean {

    private static final long serialVersionUID = -1081847487462410373L;

    /**
     * 判断返回是否成功
     *
     * @return ，true:成功返回，false:失败返回
     */
    abstract public boolean isSuccessResponse();

    abstract public String getResponseInfo();

    abstract public String getResponseCode();
}
