/*
 * Single-instance facade that passes device bind-info lookups directly to NativeConfigService,
 * whose native bridge is created when this class is first used.
 */
package com.galdarix.uhome.config.service;

public class ConfigManager {

	private static class Holder {
		private static ConfigManager instance = new ConfigManager();
	}

	public static ConfigManager getInstance() {
		return Holder.instance;
	}

	private NativeConfigService nativeService;

	private ConfigManager() {
		nativeService = NativeConfigService.getInstance();
	}

	public String getDeviceBindInfo(String detailJson, String bindKey) {
		return nativeService.getDeviceBindInfo(detailJson, bindKey);
	}

}
