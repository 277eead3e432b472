/*
 * Reads two ints from the status query's answer, status and upgradeErrNo, beside BasicResp's own
 * fields, and prints both in toString.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * device_get_fota_status_resp: the board upgrade's status and its error number.
 */
public class FetchFotaStatusResp extends BasicResp {
    @JsonField(name = "status")
    private int status;

    /**
     * Separate from the response's own error number held by BasicResp; this one belongs to the
     * upgrade.
     */
    @JsonField(name = "upgradeErrNo")
    private int upgradeErrNo;

    public int getStatus() {
        return status;
    }

    public int getUpgradeErrNo() {
        return upgradeErrNo;
    }

    @Override
    public String toString() {
        return "FetchFotaStatusResp{" + super.toString() + ", status=" + status + ", upgradeErrNo=" + upgradeErrNo + '}';
    }
}
