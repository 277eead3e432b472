/*
 * Notification carrying a state string and an error number, mapped from the state and errNo keys,
 * whose handler hook yields a CloudStateHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.CloudStateHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudStateNotify extends BasicNotify {
    @JsonField(name = "state")
    private String state;

    @JsonField(name = "errNo")
    private int errNo;

    /**
     * Protected, so only code in this package or a subclass can construct it, and the no-argument
     * form leaves both fields unset.
     */
    protected CloudStateNotify(){}

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new CloudStateHandler();
    }

    @Override
    public String toString() {
        return "CloudStateNotify{" +
                "state=" + state +
                ", errNo=" + errNo +
                '}';
    }
}
