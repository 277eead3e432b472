/*
 * Carries a new-version query's NewVersionResultBean as a UplusResult, so it can be delivered
 * through UplusResultCallback.
 */
package com.galdarix.uhome.uplustv.seasia.data;

import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.NewVersionResultBean;

/**
 * 类描述：查询新版本返回
 */
public class UplusGetNewVersionResult extends UplusResult {
    /**
     * Package-private, and null after the no-argument constructor until setNewVersionResultBean
     * runs.
     */
    NewVersionResultBean newVersionResultBean;

    public UplusGetNewVersionResult() {
    }

    public UplusGetNewVersionResult(NewVersionResultBean newVersionResultBean) {
        this.newVersionResultBean = newVersionResultBean;
    }

    public NewVersionResultBean getNewVersionResultBean() {
        return newVersionResultBean;
    }

    public void setNewVersionResultBean(NewVersionResultBean newVersionResultBean) {
        this.newVersionResultBean = newVersionResultBean;
    }
}
