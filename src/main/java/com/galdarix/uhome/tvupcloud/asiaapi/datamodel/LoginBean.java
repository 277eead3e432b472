package com.galdarix.uhome.tvupcloud.asiaapi.datamodel;

/**
 * Token info of a login or token refresh; expiresIn is the token lifetime in seconds, as a
 * decimal string.
 */
public class LoginBean {
	private String uhomeUserId;
	private String accountToken;
	private String refreshToken;
	private String uhomeAccessToken;
	private String expiresIn;

	public String getUhomeUserId() {
		return uhomeUserId;
	}

	public String getAccountToken() {
		return accountToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getUhomeAccessToken() {
		return uhomeAccessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
