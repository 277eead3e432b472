/*
 * Gathers the firmware details a board upgrade needs through setters: timeout, package URL, size,
 * and digest and key, each with its algorithm. It then serialises them under
 * device_start_board_fota_req. The fields line up one for one with DevCheckFWVerResp.Firmware's
 * timeout, url, size, digestAlg, digest, keyAlg and key, so a check result can be copied across.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicOpReq;

/**
 * Starts a device's board upgrade from the firmware the check offered.
 */
public class BoardFOTAReq extends BasicOpReq {
    /**
     * The JSON key is fotaTimeout, whereas Firmware names the same value timeout.
     */
    @JsonField(name = "fotaTimeout")
    private int fotaTimeout;

    @JsonField(name = "digestAlg")
    private String digestAlg;

    @JsonField(name = "digest")
    private String digest;

    @JsonField(name = "url")
    private String url;

    @JsonField(name = "keyAlg")
    private String keyAlg;

    @JsonField(name = "key")
    private String key;

    /**
     * An int, so the size cannot exceed Integer.MAX_VALUE, which is 2147483647.
     */
    @JsonField(name = "size")
    private int size;

    public void setFotaTimeout(int fotaTimeout) {
        this.fotaTimeout = fotaTimeout;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_start_board_fota_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
