/*
 * Holds the reply to a resource request, parsed by Gson into a nested data object whose JSON keys
 * resId, uri and quota map to the resource id, upload URL and size limit. The public getters
 * unwrap that object and return null, or Long.MIN_VALUE for the size, when the reply carried no
 * data.
 */
package com.galdarix.uhome.upcloud.helper;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * 向消息管理模块申请资源信息的应答<br>
 */

public class ApplyResourceUrlResponse extends CommonResponse {

    /**
     * 数据
     */
    private Data data;

    private Data getData() {
        return data;
    }

    /**
     * @return 资源ID，无数据时为null
     */
    public String getResourceId() {
        return data == null ? null : data.resourceId;
    }

    /**
     * @return 资源URL，无数据时为null
     */
    public String getResourceUrl() {
        return data == null ? null : data.resourceUrl;
    }

    /**
     * 资源文件的最大尺寸，无数据时为{@link Long#MIN_VALUE}<br>
     *
     * @return 资源尺寸
     */
    public long getResourceMaxSize() {
        // Long.MIN_VALUE rather than 0 marks a missing data block, so callers can tell it apart
        // from a real quota of zero.
        return data == null ? Long.MIN_VALUE : data.resourceMaxSize;
    }

    /**
     * 数据<br>
     */
    private class Data {

        /**
         * 资源ID
         */
        @SerializedName("resId")
        String resourceId;

        /**
         * 资源URL
         */
        @SerializedName("uri")
        String resourceUrl;

        /**
         * 资源文件的最大尺寸
         */
        @SerializedName("quota")
        long resourceMaxSize;
    }
}
