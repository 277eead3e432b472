/*
 * Carries device errors as an ErrorCode plus a string extraCode and extraInfo. The nested
 * subclasses each pair a fixed CODE_ value with its INFO_ text, sometimes followed by the
 * offending value. Because they all use the two-string constructor, each one reports
 * ErrorCode.FAILURE.
 */
package com.galdarix.uhome.updevice.exception;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import java.util.Arrays;

public class UpDeviceException extends Exception {

    /**
     * Each CODE_/INFO_ pair supplies one subclass's extraCode and the start of its extraInfo; the
     * codes run from 100001 to 100006.
     */
    public static final String CODE_NOT_SUPPORT = "100001", INFO_NOT_SUPPORT = "不支持的协议";
    public static final String CODE_NOT_READY = "100002", INFO_NOT_READY = "未准备就绪";
    public static final String CODE_WRONG_STATE = "100003", INFO_WRONG_STATE = "设备状态错误，不能执行当前操作";
    public static final String CODE_UNKNOWN_ACTION = "100004", INFO_UNKNOWN_ACTION = "未知的操作";
    public static final String CODE_MISSING_PARAMS = "100005", INFO_MISSING_PARAMS = "缺少必要参数";
    public static final String CODE_DUPLICATE_BROKER = "100006", INFO_DUPLICATE_BROKER = "重复的Broker";

    public static class NotSupportException extends UpDeviceException {
        public NotSupportException(String protocol) {
            // extraInfo becomes INFO_NOT_SUPPORT + ": '" + protocol + "'", so a null protocol is
            // shown as 'null'.
            super(CODE_NOT_SUPPORT, INFO_NOT_SUPPORT + ": '" + protocol + "'");
        }
    }

    public static class NotReadyException extends UpDeviceException {
        public NotReadyException() {
            super(CODE_NOT_READY, INFO_NOT_READY);
        }
    }

    public static class WrongStateException extends UpDeviceException {
        /**
         * Kept apart from extraInfo, which stays the fixed INFO_WRONG_STATE text.
         */
        private final String currentStateName;
        public WrongStateException(String currentStateName) {
            super(CODE_WRONG_STATE, INFO_WRONG_STATE);
            this.currentStateName = currentStateName;
        }
        public String getCurrentStateName() {
            return currentStateName;
        }
        @Override
        public String toString() {
            // Puts the state name in front of the parent's toString output.
            return "WrongStateException{" + "currentStateName='" + currentStateName + '\'' + "} " + super.toString();
        }
    }

    public static class UnknownActionException extends UpDeviceException {
        public UnknownActionException(String actionName) {
            super(CODE_UNKNOWN_ACTION, INFO_UNKNOWN_ACTION + ": '" + actionName + "'");
        }
    }

    public static class MissingParamsException extends UpDeviceException {
        public MissingParamsException(String... requiredParams) {
            // Arrays.toString wraps the names in brackets: ("a", "b") gives ": [a, b]", no
            // arguments gives ": []", and a null array gives ": null".
            super(CODE_MISSING_PARAMS, INFO_MISSING_PARAMS + ": " + Arrays.toString(requiredParams));
        }
    }

    public static class DuplicateBrokerException extends UpDeviceException {
        public DuplicateBrokerException(String clientId) {
            super(CODE_DUPLICATE_BROKER, INFO_DUPLICATE_BROKER + ": '" + clientId + "'");
        }
    }

    private final UpDeviceResult.ErrorCode errorCode;
    private final String extraCode;
    private final String extraInfo;

    /**
     * Copies all three fields from the result, so a null result throws NullPointerException.
     */
    public UpDeviceException(UpDeviceResult result) {
        this(result.getErrorCode(), result.getExtraCode(), result.getExtraInfo());
    }

    public UpDeviceException(String extraCode, String extraInfo) {
        this(UpDeviceResult.ErrorCode.FAILURE, extraCode, extraInfo);
    }

    /**
     * No message is passed to Exception, so getMessage() returns null; the text is only available
     * through getExtraInfo or toString.
     */
    public UpDeviceException(UpDeviceResult.ErrorCode errorCode, String extraCode, String extraInfo) {
        this.errorCode = errorCode;
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    public UpDeviceResult.ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Leaves errorCode out, so two errors that differ only in errorCode print the same.
        return "UpDeviceException{" + "extraCode='" + extraCode + '\'' + ", extraInfo='" + extraInfo + '\'' + '}';
    }

}
