/*
 * Error value carrying a code, description, failure reason and an optional string map. Its
 * identity rests on the code alone: equals and hashCode compare only the code, and matches also
 * accepts an ErrorConst whose id equals that code.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

import java.util.HashMap;

/**
 * uSDK接口错误实体
 *
 */
@ExportedApi
public class uSDKError {
    /**
     * With the no-argument constructor the code defaults to 0 and the other fields to null.
     */
    private int code;                   // 错误码
    private String description;         // 错误描述
    private String failureReason;       // 错误的原因
    private HashMap<String, String> extendedInfo;   // 扩展错误信息

    public uSDKError() {
    }

    public uSDKError(int code) {
        this.code = code;
    }

    @ExportedApi
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    @ExportedApi
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ExportedApi
    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    @ExportedApi
    public HashMap<String, String> getExtendedInfo() {
        // Returns the stored map itself, which is null until setExtendedInfo is called.
        return extendedInfo;
    }

    public void setExtendedInfo(HashMap<String, String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    /**
     * For example, a uSDKError with code -22005 matches an ErrorConst whose getErrorId is -22005;
     * any other type falls through to equals.
     */
    public boolean matches(Object o) {
        if (o == null) { return false; }

        if (o instanceof ErrorConst) {
            return ((ErrorConst)o).getErrorId() == getCode();
        } else {
            return this.equals(o);
        }
    }

    /**
     * Two errors with the same code but different descriptions are equal; a non-uSDKError argument
     * falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) { return false; }

        if (o instanceof uSDKError) {
            return ((uSDKError)o).getCode() == getCode();
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "uSDKError{" +
                "code=" + code +
                ", description=" + description +
                ", failureReason=" + failureReason +
                ", extendedInfo=" + extendedInfo +
                '}';
    }
}
