/*
 * JNI bridge for the configuration features: smart config, soft-AP, BLE configuration, receive-ack
 * and bind-info lookup are native methods. A few Java wrappers add state and checks around them.
 * The soft-AP wrappers keep the native handle from sAInit in sAHandler, so softAPInit has to
 * succeed before softAPConfig and softAPUninit use it. jniSleep is a static pass-through to
 * TimeUtils.sleep.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.usdk.base.service.BaseNative;

public class ConfigNative extends BaseNative {
	public native void init();

	/**
	 * Native soft-AP handle; it is 0 before softAPInit, and a 0 from sAInit makes softAPInit throw
	 * INIT_FAILED.
	 */
	private long sAHandler;

	public static int jniSleep(int ms) {
		return TimeUtils.sleep(ms);
	}

	public native int startSmartConfig(String ssid, String bssid, String band,
			String authMode, String key, Object[] jsonFilter,
			int intervalMillis, int intervalNum, int configTime);

	public native int stopSmartConfig();

	public void softAPInit() throws ConfigException{
		sAHandler = sAInit();
		if(sAHandler == 0){
			throw new ConfigException(ConfigException.INIT_FAILED,"soft ap init fail!");
		}
	}
	
	public int softAPUninit(){
		// Passes the stored handle as it is, which is 0 if softAPInit never ran.
		return sAUninit(sAHandler);
	}
	
	public int softAPConfig(String config) throws ConfigException{
		uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s>", new Object[]{sAHandler, config});
		int ret = sAConfig(sAHandler,config);
		uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s> ret %d.", new Object[]{sAHandler, config, ret});
		// Any non-zero native result becomes a ConfigException with code 3, so a normal return
		// from this method is always 0.
		if(ret != 0){
			throw new ConfigException(3,"softap config fail!");
		}
		return ret;
	}

	public native int startBleConfig(int sn, String bleDevId, String ssid, String bssid,String password, String token, String traceId);

	public native int startRxAck(int sn, String bindToken, String bind_uuid, int timeout);

	public native int stopRxAck();

	public native int startBleSimpleConfig(int sn, String module, String bleDevId, String devId, int timeout, String traceId);

	public native void bleConfigInit();

	public native void stopBleAllConfig();

	public native String getDeviceBindInfo(String deviceJson, String password);

	public native long sAInit();

	public native int sAUninit(long deviceId);

	public native int sAConfig(long deviceId, String config);


}
