/*
 * Reply wrapper pairing the BaseResult fields with a UserInfoResultBean payload, null until a
 * setter or deserializer fills it.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.response;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.UserInfoResultBean;

public class UserInfoResult extends BaseResult {

	private UserInfoResultBean data;

	public UserInfoResultBean getData() {
		return data;
	}

	public void setData(UserInfoResultBean data) {
		this.data = data;
	}

}
