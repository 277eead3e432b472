/*
 * Holds the token details parsed from a login reply's data; LoginResult carries it as its payload.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result;

import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.LoginBean;

public class LoginResultBean {
	private LoginBean tokenInfo;

	public LoginBean getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(LoginBean tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

}
