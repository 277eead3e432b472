/*
 * Holds an on/off switch with a name; the no-argument constructor leaves it disabled with a null
 * name until the setters run.
 */
package com.galdarix.uhome.analytics.model;

/**
 * 埋点开关信息
 */
public class FlagInfo {
	private boolean enabled;//开关
	private String name;

	public FlagInfo(){}

	public FlagInfo(boolean enabled, String name){
		this.enabled = enabled;
		this.name = name;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setName(String name) {
		this.name = name;
	}
}
