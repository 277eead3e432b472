package com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result;

/**
 * Data payload of GetNewVersionResult: the latest release and where to download it.
 */
public class NewVersionResultBean {
	private String desc;
	private String versionName;
	private String version;
	private String resUrl;

	public String getDesc() {
		return desc;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersion() {
		return version;
	}

	public String getResUrl() {
		return resUrl;
	}
}
