/*
 * Reply wrapper whose data holds the switch list, read as getData().getSwitchs(); data is null
 * until something sets it.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.response;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.SwitchStatusResultBean;

public class SwitchStatusResult extends BaseResult {

	private SwitchStatusResultBean data;

	public SwitchStatusResultBean getData() {
		return data;
	}

	public void setData(SwitchStatusResultBean data) {
		this.data = data;
	}

}
