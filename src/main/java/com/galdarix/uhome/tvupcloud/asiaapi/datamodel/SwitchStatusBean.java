package com.galdarix.uhome.tvupcloud.asiaapi.datamodel;

/**
 * One message switch of the user; status 1 is on.
 */
public class SwitchStatusBean {
	private String switchType;
	private int status;

	public String getSwitchType() {
		return switchType;
	}

	public int getStatus() {
		return status;
	}
}
