package com.galdarix.uhome.trace.common;

import java.util.UUID;

/**
 * Values shared by the trace records.
 */
public class TraceConstants {

    /**
     * A new trace id: 32 lower-case hex digits.
     */
    public static String generateTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
