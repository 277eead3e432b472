/*
 * Carries the parameters of a simple BLE configuration request: a module name, trace id, BLE
 * device id, device id and timeout, each written to JSON under the name given in its JsonField
 * annotation. buildJson nests the converted object under one top-level key. toString gives a log
 * line that starts with the superclass's text. BleConfigSender reads the same values through the
 * getters when it hands the request to native code.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleCfgSetSimpleParamReq extends BasicReq {
	@JsonField(name="module")
	private String module;
	@JsonField(name="traceId")
	private String traceId;
	@JsonField(name="bleDevId")
	private String bleDevId;
	@JsonField(name="devId")
	private String devId;
	@JsonField(name="timeout")
	private int timeout;
	
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getBleDevId() {
		return bleDevId;
	}

	public void setBleDevId(String bleDevId) {
		this.bleDevId = bleDevId;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public String buildJson() {
		JsonBuilder builder = new JsonBuilder();
		// The converted fields form the value of the single key "ble_config_set_simple_param_req",
		// so the output has the shape {"ble_config_set_simple_param_req": {...}}.
		builder.put("ble_config_set_simple_param_req", JsonConverter.toJson(this));

		return builder.build();
	}	
	
	@Override
	public String toString() {
		
		return "BleCfgSetSimpleParamReq{" + super.toString() + "module=" + module + ", traceId=" + traceId
				+ ", bleDevId=" + bleDevId + ", devId=" + devId + ", timeout=" + timeout + "}";
	}		
}
