/*
 * Generic callback whose onResult receives one result typed as a UplusResult subclass.
 */
package com.galdarix.uhome.uplustv.seasia.data;

/**
 * 查询接口异步回调方法
 */
public interface UplusResultCallback<T extends UplusResult> {
    void onResult(T result);

}
