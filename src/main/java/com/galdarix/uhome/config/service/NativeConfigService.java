/*
 * Single instance that owns a ConfigNative whose native packages go to MessageCommunicator, and
 * uses it for device bind-info lookups. getDeviceBindInfo replaces null arguments with "" before
 * the native call.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class NativeConfigService implements RequestSender2 {
	private ConfigNative configNative;

	private NativeConfigService() {
		configNative = new ConfigNative();
		// Unlike the instance in BleConfigSender, this ConfigNative gets no bleConfigInit call;
		// only the package receiver is set.
		configNative.setUserPackageReceive(MessageCommunicator.getInstance());
	}

	private static class Holder {
		private static NativeConfigService instance = new NativeConfigService();
	}

	// 获取单例
	public static NativeConfigService getInstance() {
		return Holder.instance;
	}

	public String getDeviceBindInfo(String detailJson, String bindKey) {
		// Both arguments are made non-null, so the native call never receives a null string.
		if (null == detailJson) {
			detailJson = "";
		}
		if (null == bindKey) {
			bindKey = "";
		}
		return configNative.getDeviceBindInfo(detailJson, bindKey);
	}

	@Override
	public int send(BasicReq req) {
		return 0;
	}
}
