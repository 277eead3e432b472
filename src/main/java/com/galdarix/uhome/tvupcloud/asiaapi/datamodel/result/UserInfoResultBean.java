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
		private String name;
		private String avatar;

		public String getPhone() {
			return phone;
		}

		public String getName() {
			return name;
		}

		/** The address of the user's picture. */
		public String getAvatar() {
			return avatar;
		}
	}
}
