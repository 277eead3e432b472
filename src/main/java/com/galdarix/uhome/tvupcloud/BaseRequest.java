package com.galdarix.uhome.tvupcloud;

/**
 * @描述 BaseRequest:请求
 */

public class BaseRequest extends BaseBean {
}
