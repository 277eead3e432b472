/*
 * Unchecked exception that carries only a message string.
 */
package com.galdarix.uhome.usdk.base.exception;

/**
 * SDK内部运行异常
 *
 */
public class SdkRuntimeException extends RuntimeException {
    public SdkRuntimeException(String msg) {
        super(msg);
    }
}
