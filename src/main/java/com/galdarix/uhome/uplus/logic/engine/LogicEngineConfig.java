/*
 * Process-wide switches and names for the logic engine, kept in static atomics so a value set on
 * one thread is seen by all others. Defaults: debug, mock data and query commands off, signature
 * checking on, query names "getAllProperty" and "getAllAlarm", and no record output path.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LogicEngineConfig {

    private static final AtomicBoolean DEBUG_ENABLED = new AtomicBoolean(false);

    /**
     * Starts as true, unlike the other flags.
     */
    private static final AtomicBoolean CHECK_SIGNATURE = new AtomicBoolean(true);

    private static final AtomicBoolean MOCK_DATA_ENABLED = new AtomicBoolean(false);

    private static final AtomicBoolean QUERY_CMD_ENABLED = new AtomicBoolean(false);

    public static final String DEFAULT_QUERY_ATTRIBUTE_NAME = "getAllProperty";

    /**
     * Current attribute query name, initialized to the public default so callers can compare
     * against or restore it.
     */
    private static final AtomicReference<String> QUERY_ATTRIBUTE_NAME = new AtomicReference<>(DEFAULT_QUERY_ATTRIBUTE_NAME);

    public static final String DEFAULT_QUERY_CAUTION_NAME = "getAllAlarm";

    private static final AtomicReference<String> QUERY_CAUTION_NAME = new AtomicReference<>(DEFAULT_QUERY_CAUTION_NAME);

    /**
     * Starts as null, so callers must handle having no path set.
     */
    private static final AtomicReference<String> RECORD_OUTPUT_PATH = new AtomicReference<>(null);

    public static boolean isDebugEnabled() {
        return DEBUG_ENABLED.get();
    }

    public static void setDebugEnabled(boolean enabled) {
        DEBUG_ENABLED.set(enabled);
    }

    public static boolean isCheckingSignature() {
        return CHECK_SIGNATURE.get();
    }

    public static void setCheckingSignature(boolean enabled) {
        CHECK_SIGNATURE.set(enabled);
    }

    public static boolean isMockDataEnabled() {
        return MOCK_DATA_ENABLED.get();
    }

    public static void setMockDataEnabled(boolean enabled) {
        MOCK_DATA_ENABLED.set(enabled);
    }

    public static boolean isQueryCommandEnabled() {
        return QUERY_CMD_ENABLED.get();
    }

    public static void setQueryCommandEnabled(boolean enabled) {
        QUERY_CMD_ENABLED.set(enabled);
    }

    public static String getQueryAttributeName() {
        return QUERY_ATTRIBUTE_NAME.get();
    }

    /**
     * A null or blank name is ignored and the previous name kept, so this name can never become
     * blank.
     */
    public static void setQueryAttributeName(String name) {
        if (CommonHelper.isBlank(name)) {
            return;
        }

        QUERY_ATTRIBUTE_NAME.set(name);
    }

    public static String getQueryCautionName() {
        return QUERY_CAUTION_NAME.get();
    }

    /**
     * Same rule as the attribute query name: blank input leaves the current value unchanged.
     */
    public static void setQueryCautionName(String name) {
        if (CommonHelper.isBlank(name)) {
            return;
        }

        QUERY_CAUTION_NAME.set(name);
    }

    public static String getRecordOutputPath() {
        return RECORD_OUTPUT_PATH.get();
    }

    /**
     * Unlike the query names, this accepts null or blank, which clears the path.
     */
    public static void setRecordOutputPath(String path) {
        RECORD_OUTPUT_PATH.set(path);
    }

}
