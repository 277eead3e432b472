/*
 * Reply wrapper adding a NewVersionResultBean payload to the BaseResult fields; the data stays
 * null until a setter or deserializer fills it.
 */
package com.galdarix.uhome.tvupcloud.asiaapi.response;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.NewVersionResultBean;

public class GetNewVersionResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private NewVersionResultBean data;

	public NewVersionResultBean getData() {
		return data;
	}

	public void setData(NewVersionResultBean data) {
		this.data = data;
	}

}
