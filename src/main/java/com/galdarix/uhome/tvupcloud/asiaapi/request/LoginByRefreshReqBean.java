/*
 * Request body that carries only a refresh token, set once through the constructor.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.request;

import com.galdarix.uhome.tvupcloud.BaseRequest;

public class LoginByRefreshReqBean extends BaseRequest {
	private String refreshToken;

	public LoginByRefreshReqBean(String refreshToken) {
		this.refreshToken = refreshToken;
	}

}
