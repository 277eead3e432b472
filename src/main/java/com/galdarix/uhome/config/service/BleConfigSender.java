/*
 * Passes BLE configuration requests to native code. Before any request is sent, the single
 * instance creates a ConfigNative, initialises its BLE configuration and routes native user
 * packages to MessageCommunicator. send chooses the native call from the request's type. Each
 * private starter replaces null strings with "" before the native call and logs the call and its
 * return code. stopAllBleConfig stops the running native BLE configuration.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleConfigSender implements RequestSender2 {

	private static class Holder {
		private static BleConfigSender instance = new BleConfigSender();
	}

	public static BleConfigSender getInstance() {
		return Holder.instance;
	}

	private ConfigNative configNative;

	private BleConfigSender() {
		configNative = new ConfigNative();
		// The holder idiom runs this constructor on the first getInstance call, so BLE init
		// happens once and before the first send.
		configNative.bleConfigInit();
		// Packages coming back from native code are delivered to the MessageCommunicator
		// singleton.
		configNative.setUserPackageReceive(MessageCommunicator.getInstance());
	}

	private int startBleConfig(int sn, String bleDevId, String ssid, String bssid, String password, String token, String traceId) {
		// Every string argument is made non-null, so the native call never receives a null string;
		// for example, a request with no token passes token "".
		if (bleDevId == null) {
			bleDevId = "";
		}
		if (ssid == null) {
		    ssid = "";
        }
		if (bssid == null) {
			bssid = "";
		}
		if (password == null) {
		    password = "";
		}
		if (token == null) {
		    token = "";
		}
		if (traceId == null) {
			traceId = "";
		}

		// The log line holds only sn, BLE id and SSID; the password and token are left out.
		uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s", new Object[]{sn, bleDevId, ssid});
		int ret = configNative.startBleConfig(sn, bleDevId, ssid, bssid, password, token, traceId);
		uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s ret = %d", new Object[]{sn, bleDevId, ssid, ret});
		return ret;
	}

    /**
     * The int timeout needs no null handling and goes to native code as given.
     */
    private int startBleSimpleConfig(int sn, String module, String bleDevId, String devId, int timeout, String traceId) {
		if (module == null) {
			module = "";
		}

		if (bleDevId == null) {
			bleDevId = "";
		}

		if (devId == null) {
			devId = "";
		}
		if (traceId == null) {
			traceId = "";
		}

		uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s", new Object[]{sn, bleDevId, devId});
		int ret = configNative.startBleSimpleConfig(sn, module, bleDevId, devId, timeout, traceId);
		uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s ret = %d", new Object[]{sn, bleDevId, devId, ret});
		return ret;
	}

    public void stopAllBleConfig() {
        uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig start", new Object[0]);
        configNative.stopBleAllConfig();
        uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig end", new Object[0]);
    }

	@Override
	public int send(BasicReq req) {
		uSDKLogger.d("CFG&BD", "BLE", "sendReq %s", new Object[]{req});
		int sn = req.getSn();

		if (req instanceof BleConfigReq) {
			BleConfigReq bleReq = (BleConfigReq) req;
			return startBleConfig(sn, bleReq.getBleDevId(), bleReq.getSsid(), bleReq.getBssid(), bleReq.getPassword(), bleReq.getToken(), bleReq.getTraceId());
		} else if (req instanceof BleCfgSetSimpleParamReq) {
			BleCfgSetSimpleParamReq bleReq = (BleCfgSetSimpleParamReq) req;
			return startBleSimpleConfig(sn, bleReq.getModule(), bleReq.getBleDevId(), bleReq.getDevId(), bleReq.getTimeout(), bleReq.getTraceId());
		}else {
			return -1;
		}

	}
}
