/*
 * Holds a list of SwitchStatusBean entries as a UplusResult, so it can be the type argument of
 * UplusResultCallback. The constructor and setter store the list reference exactly as given.
 */
package com.galdarix.uhome.uplustv.seasia.data;

import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.SwitchStatusBean;

import java.util.List;

/**
 * 类描述：switch详细信息返回
 */
public class UplusSwitchsInfoResult extends UplusResult {
    private List<SwitchStatusBean> switchs;

    public UplusSwitchsInfoResult() {
    }

    public UplusSwitchsInfoResult(List<SwitchStatusBean> switchs) {
        this.switchs = switchs;
    }

    public List<SwitchStatusBean> getSwitchs() {
        return switchs;
    }

    public void setSwitchs(List<SwitchStatusBean> switchs) {
        this.switchs = switchs;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString; a null list prints as null.
        return "UplusSwitchsInfoResult{" +
                "switchs=" + switchs +
                '}';
    }
}
