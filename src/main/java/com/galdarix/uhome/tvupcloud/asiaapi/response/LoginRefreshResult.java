package com.galdarix.uhome.tvupcloud.asiaapi.response;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.LoginBean;

/**
 * Response wrapper whose data holds the new token info; data may be null.
 */
public class LoginRefreshResult extends BaseResult {

	private LoginBean data;

	public LoginBean getData() {
		return data;
	}
}
