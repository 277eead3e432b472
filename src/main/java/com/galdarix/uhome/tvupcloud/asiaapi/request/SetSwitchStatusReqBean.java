/*
 * Request body pairing an integer status with a switch type string, both fixed at construction.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.request;

import com.galdarix.uhome.tvupcloud.BaseRequest;

public class SetSwitchStatusReqBean extends BaseRequest {
	private int status;
	private String switchType;

	public SetSwitchStatusReqBean(int status, String switchType) {
		this.status = status;
		this.switchType = switchType;
	}

}
