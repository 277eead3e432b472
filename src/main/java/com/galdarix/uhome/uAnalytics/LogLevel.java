package com.galdarix.uhome.uAnalytics;

/**
 * How much the analytics SDK logs; see MobEvent.setLogLevel.
 */
public enum LogLevel {
	DEBUG, INFO, WARNING, ERROR, NONE
}
