/*
 * Process-wide static settings plus two lock objects that every caller shares.
 */
package com.galdarix.uhome.analytics.model;

public class GlobalConfig {
	public static boolean reportEnabled = true;
	/**
	 * 1000 * 30 = 30,000 ms.
	 */
	public static long reportInterval = 1000 * 30;//30s
	public static final Object writeLock = new Object();
	public static final Object sessionLock = new Object();
}
