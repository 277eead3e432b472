/*
 * Wraps one BindingReport under the bindingReport key; BusinessMsgNotify holds it as its info
 * payload, which gives the path info.bindingReport to the report fields.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;

public class SlaveDeviceBindInfo {

    @JsonField(name = "bindingReport")
    private BindingReport bindingReport;

    public BindingReport getBindingReport() {
        return bindingReport;
    }

    public void setBindingReport(BindingReport bindingReport) {
        this.bindingReport = bindingReport;
    }

    @Override
    public String toString() {
        return "SlaveDeviceBindInfo{" +
                "bindingReport=" + bindingReport +
                '}';
    }
}
