/*
 * Wraps the list of switch statuses from a reply's data; SwitchStatusResult exposes it, and the
 * list is null until set.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result;

import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.SwitchStatusBean;

import java.util.List;

public class SwitchStatusResultBean {
	private List<SwitchStatusBean> switchs;

	public List<SwitchStatusBean> getSwitchs() {
		return switchs;
	}

	public void setSwitchs(List<SwitchStatusBean> switchs) {
		this.switchs = switchs;
	}

}
