/*
 * Reply wrapper for login: BaseResult fields plus a LoginResultBean whose token info is reached
 * through getData().getTokenInfo().
 */
package com.galdarix.uhome.tvupcloud.asiaapi.response;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.LoginResultBean;

public class LoginResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private LoginResultBean data;

	public LoginResultBean getData() {
		return data;
	}

	public void setData(LoginResultBean data) {
		this.data = data;
	}

}
