package com.galdarix.uhome.uplustv.seasia.data;

/**
 * 异常枚举类
 */

public enum ErrorType {
    /**
     * OK marks success. Every other constant names where a failure came from.
     */
    OK,

    //参数校验失败
    VALIDATION_ERROR,

    //后台接口返回错误码
    UHOME_PROTOCOL_ERROR,

    //网络错误
    HTTP_ERROR,

    //登录状态异常
    LOGIN_STATUS_ERROR,

    //数据库异常
    DATABASE_ERROR,

}
