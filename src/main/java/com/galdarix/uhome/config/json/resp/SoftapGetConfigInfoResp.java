/*
 * Holds softap_get_config_info_resp parsed from JSON. It has the access points the device sees as
 * ApInfo entries, its protocol version, two ids, its IP and two separate mode ints. Every field
 * has a getter and no setter.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.config.json.ApInfo;
import com.galdarix.uhome.usdk.base.json.BasicResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The config info of the device whose access point we are on: the access points it sees, its
 * protocol version, ids, address and modes.
 */
public class SoftapGetConfigInfoResp extends BasicResp {
    /**
     * Starts as an empty ArrayList rather than null.
     */
    @JsonField(name = "apList")
    private List<ApInfo> apList = new ArrayList<>();

    @JsonField(name = "eProtocolVer")
    private String eProtocolVer;

    @JsonField(name = "uplusId")
    private String uplusId;

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "ip")
    private String ip;

    @JsonField(name = "mode")
    private int mode;

    @JsonField(name = "softapConfigMode")
    private int softapConfigMode;

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this response.
     */
    public List<ApInfo> getApList() {
        return apList;
    }

    public String geteProtocolVer() {
        return eProtocolVer;
    }

    public String getUplusId() {
        return uplusId;
    }

    public String getDevId() {
        return devId;
    }

    public String getIp() {
        return ip;
    }

    public int getMode() {
        return mode;
    }

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }
}
