/*
 * Returns the result of an upload to callers in the same code-and-info shape as server replies,
 * with the resource id and URL wrapped in an optional nested data object. The two-argument
 * constructor builds a result without data. The four-argument one adds data, and the getters
 * return null when no data object exists.
 */
package com.galdarix.uhome.upcloud.helper;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * 提交资源文件的应答<br>
 */

public class UploadResourceResponse extends CommonResponse {

    /**
     * 数据
     */
    private Data data;

    /**
     * Only code and info are set, which leaves data null, so getResourceId and getResourceUrl both
     * return null.
     */
    public UploadResourceResponse(String errorCode, String errorInformation) {
        setRetCode(errorCode);
        setRetInfo(errorInformation);
    }

    public UploadResourceResponse(String errorCode, String errorInformation, String resourceId, String resourceUrl) {
        this(errorCode, errorInformation);

        // The data object is created only on this path, which UpResourceUploader uses after a
        // successful upload.
        data = new Data();
        data.resourceId = resourceId;
        data.resourceUrl = resourceUrl;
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

    @Override
    public String toString() {
        // Only the data part is printed, so code and info from the parent are left out; a null
        // data object prints as data=null.
        return "UploadResourceResponse{" +
                "data=" + data +
                '}';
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

        @Override
        public String toString() {
            return "Data{" +
                    "resourceId='" + resourceId + '\'' +
                    ", resourceUrl='" + resourceUrl + '\'' +
                    '}';
        }
    }
}
