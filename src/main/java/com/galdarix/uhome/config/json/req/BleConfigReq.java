/*
 * Holds the Wi-Fi credentials and identifiers sent for BLE-assisted network configuration, and
 * checks some of them as they are set. The setters for the BLE device id, SSID and password throw
 * IllegalArgumentException on bad input. BleConfigService.startBleConfig catches that exception
 * and reports it as an invalid-parameter failure. buildJson wraps the annotated fields under one
 * key, and toString masks the password for logging.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleConfigReq extends BasicReq{
	@JsonField(name="bleDevId")
	private String bleDevId;
	@JsonField(name="ssid")
	private String ssid;
    @JsonField(name= "bssid")
    private String bssid;
	@JsonField(name = "password")
	private String password;
	@JsonField(name = "token")
	private String token;
	@JsonField(name = "traceId")
	private String traceId;

	@Override
	public String buildJson() {
		JsonBuilder builder = new JsonBuilder();
		builder.put("ble_config_req", JsonConverter.toJson(this));

		return builder.build();
	}

	public String getBleDevId() {
		return bleDevId;
	}

	public void setBleDevId(String bleDevId) {
        // A null id is rejected instead of stored, so getBleDevId returns null only when this
        // setter was never called.
        if(null == bleDevId){
            throw new IllegalArgumentException("BleConfigReq bleDevId is null");
        }
		// Mixed-case input is stored in one form, so "a1b2c3" and "A1B2C3" both become "A1B2C3".
		this.bleDevId = bleDevId.toUpperCase();
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
        // Both null and "" are rejected; an SSID of exactly 32 characters passes, while one of 33
        // fails the length check below.
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("ssid should not be null");
        }
        if(ssid.length()>32){
            throw new IllegalArgumentException("ssid length Illegal : " + ssid);
        }
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// A null password is stored as "", which lets an open network be passed as null. Up to 64
		// characters are then accepted, and the error message shows only the length, not the
		// password.
		if (password == null) {
			password = "";
		}
        if(password.length()>64){
            throw new IllegalArgumentException("password length Illegal : "+password.length());
        }
		this.password = password;
	}
    public String getBssid() { return bssid; }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	@Override
	public String toString() {
		// the password is masked because requests are written to the log
		return "BleConfigReq{" + "bleDevId=" + bleDevId + ", ssid=" + ssid + ", bssid=" + bssid + ", password="
				+ (password == null ? null : "******") + ", token=" + token + ", traceId=" + traceId + "}";
	}
}
