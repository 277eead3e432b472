/*
 * Gson model of the OMS resource list response. The inherited wrapper provides the `isSuccess`,
 * `getRetCode`, `getRetInfo` and `getData` calls used by the data source. Its data is an
 * `UpOmsResPack` holding app details, the resource version and the resource entries.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;

import java.util.List;

public class UpOmsResRespBody extends CommonDataResponse<UpOmsResRespBody.UpOmsResPack> {


    /**
     * data
     */
    public static class UpOmsResPack {

        private String appId;

        private String appVersion;

        /**
         * Bound to the JSON key "resourceVersion", not to the field name.
         */
        @SerializedName("resourceVersion")
        private String resVersion;

        /**
         * Bound to the JSON key "resource". When that key is absent the field stays null, which
         * the data source parses into an empty list.
         */
        @SerializedName("resource")
        private List<UpOmsResInfo> infoList;

        public String getAppId() {
            return appId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getResVersion() {
            return resVersion;
        }

        public List<UpOmsResInfo> getInfoList() {
            return infoList;
        }

        @Override
        public String toString() {
            // Reports the list size as -1 when the list is null and as 0 when it is empty, so the
            // two cases can be told apart in the logged response.
            return "UpOmsResPack{" +
                    "appId='" + appId + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", resVersion='" + resVersion + '\'' +
                    ", infoListSize=" + ((infoList != null) ? infoList.size() : -1) +
                    ", infoList=" + infoList +
                    '}';
        }
    }
}
