/*
 * Plain holder of account contact fields; each starts as an empty string, so the getters return ""
 * rather than null until set.
 */
package com.galdarix.uhome.analytics.model;

/**
 * 帐户信息
 */
public class AccountInfo {

	private String accountId = "";//用户名
	private String phone = "";//手机号码
	private String email = "";//邮箱账号

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
