/*
 * Request to start pairing on a gateway device, carrying timeout, upid, upCodeT and bindSn and
 * serialized under a gateway_start_pairing_req wrapper key; upid, upCodeT and bindSn share their
 * key names with BindingReport.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GatewayStartPairingReq extends BasicDeviceReq {
    // The parent's devId, which the setter also fills, is the one written: two fields of one JSON
    // name cannot both be.
    @JsonField(name = "devId", serialize = false)
    private String devId;

    @JsonField(name = "timeout")
    private int timeout;

    @JsonField(name = "upid")
    private String upid;

    @JsonField(name = "upCodeT")
    private String upCodeT;

    @JsonField(name = "bindSn")
    private String bindSn;

    /**
     * Returns the local field, which only this class's setDevId writes, so a value placed in the
     * parent by other means is not seen here.
     */
    @Override
    public String getDevId() {
        return devId;
    }

    @Override
    public void setDevId(String devId) {
        this.devId = devId;
        // Without this call the parent's copy would keep its old value while the getter reported
        // the new one.
        super.setDevId(devId);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getUpCodeT() {
        return upCodeT;
    }

    public void setUpCodeT(String upCodeT) {
        this.upCodeT = upCodeT;
    }

    public String getBindSn() {
        return bindSn;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    @Override
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        // The object becomes a nested JSON value under the wrapper key, as in FetchFotaStatusReq.
        builder.put("gateway_start_pairing_req", JsonUtil.toJson(this));
        return builder.build();
    }
}
