/*
 * Request body for a password login carrying country code, user name and password, all fixed at
 * construction and exposed through no getters.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.request;

import com.galdarix.uhome.tvupcloud.BaseRequest;

public class LoginByPasswordReqBean extends BaseRequest {
	private String countryCode;
	private String username;
	private String password;

	public LoginByPasswordReqBean(String countryCode, String username,
			String password) {
		this.countryCode = countryCode;
		this.username = username;
		this.password = password;
	}

}
