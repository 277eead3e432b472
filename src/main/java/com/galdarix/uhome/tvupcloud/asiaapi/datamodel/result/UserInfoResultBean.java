package com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result;

/**
 * Data payload of UserInfoResult; userInfo stays null until set.
 */
public class UserInfoResultBean {
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * The user's profile.
	 */
	public static class UserInfo {
		private String phone;

		public String getPhone() {
			return phone;
		}
	}
}
