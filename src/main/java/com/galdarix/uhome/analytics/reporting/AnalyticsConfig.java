/*
 * Process-wide holder of the analytics settings (app ID, app key, session, agent and a Context),
 * read by MessageBuilder when it assembles the common header. The single instance is created by a
 * holder class on the first getInstance call, and the fields use plain setters with no locking.
 * isConfigured reports whether both the app ID and the app key are non-empty, logging which one is
 * missing.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.zalteno.library.common.log.Logger2;

public class AnalyticsConfig {

	private String appId;
	private String appKey;
	private Context context;
	private String session;
	private String agent;

	/**
	 * The JVM initializes this nested class on first access, so the instance is built lazily and
	 * only once.
	 */
	private static class InstanceHolder {
		private static AnalyticsConfig instance = new AnalyticsConfig();
	}

	public static AnalyticsConfig getInstance() {
		return InstanceHolder.instance;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public boolean isConfigured() {
		// The app ID is checked first, so when both are missing only its error is logged.
		if (TextUtils.isEmpty(getAppId())) {
			Logger2.error("terrible situation because <U_ANALYTICS_APPID> no configuration!!!");
			return false;

		} else if (TextUtils.isEmpty(getAppKey())) {
			Logger2.error("terrible situation because <U_ANALYTICS_APPKEY> no configuration!!!");
			return false;
		}
		return true;
	}

}
