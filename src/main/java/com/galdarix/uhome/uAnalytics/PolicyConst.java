package com.galdarix.uhome.uAnalytics;

/**
 * Report policies, compared by ordinal: BATCH only stores and sends on the next start, REALTIME
 * (1, the default) sends at once and retries stored reports on a timer.
 */
public enum PolicyConst {
	UANALYTICS_BATCH, UANALYTICS_REALTIME
}
