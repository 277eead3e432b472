package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.dispatch.RequestRegistry;

/**
 * A reply from the native layer: the sn of the request it answers, its error number (0 = ok) and
 * an optional reason. Handling it takes the pending request with that sn out of the registry and
 * hands the reply to it; a reply whose sn is not pending is dropped.
 */
public class BasicResp extends InComing {
    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "errNo")
    private int errNo;

    @JsonField(name = "reason")
    private int reason;

    public BasicResp() {
    }

    @Override
    public void handle() {
        BasicReq request = RequestRegistry.getInstance().removeRequest(sn);
        if (request != null) {
            request.setResponse(this);
        }
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "BasicResp{sn=" + sn + ", errNo=" + errNo + ", reason=" + reason + '}';
    }
}
