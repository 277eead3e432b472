package com.galdarix.uhome.upcloud.common;

/**
 * An envelope that carries its payload in "data".
 */
public class CommonDataResponse<T> extends CommonResponse {

    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + ", data=" + data;
    }
}
