/*
 * Models the service reply. CommonDataResponse supplies the success flag, return code and info
 * that SeAsiaResDataSource reads. Its data is a SeAsiaResPack holding the app id, the app version
 * and the resource entries.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResInfo;

import java.util.List;

public class SeAsiaResRespBody extends CommonDataResponse<SeAsiaResRespBody.SeAsiaResPack> {

    public static class SeAsiaResPack {

        private String appId;

        private String appVersion;

        /**
         * Gson fills this field from the JSON key resources; a reply without that key leaves it
         * null.
         */
        @SerializedName(value = "resources")
        private List<UpOmsResInfo> infoList;

        public String getAppId() {
            return appId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public List<UpOmsResInfo> getInfoList() {
            return infoList;
        }

        @Override
        public String toString() {
            return "SeAsiaResPack{" +
                    "appId='" + appId + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", infoListSize=" + (infoList == null ? -1 : infoList.size()) +
                    ", infoList=" + infoList +
                    '}';
        }


    }

}
