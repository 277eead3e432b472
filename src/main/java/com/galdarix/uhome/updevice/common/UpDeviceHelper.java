/*
 * Static, null-tolerant helpers for blank checks, equality and hashing of device identities,
 * growable lists, unique ids and closing without an IOException.
 */
package com.galdarix.uhome.updevice.common;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * the helper utility for UpDevice
 */
public final class UpDeviceHelper {

    private UpDeviceHelper() {
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank: "  " is blank, " a " is not.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Two infos are the same device when protocol and deviceId match.
     */
    public static boolean equals(UpDeviceBaseInfo a, UpDeviceBaseInfo b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return equals(a.protocol(), b.protocol()) && equals(a.deviceId(), b.deviceId());
    }

    /**
     * Hashes the same two fields the equals overload compares, so infos that are equal get equal
     * hashes. Null gives 0.
     */
    public static int hashCode(UpDeviceBaseInfo info) {
        if (info == null) return 0;
        return Arrays.hashCode(new Object[]{info.protocol(), info.deviceId()});
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copied into an ArrayList so the result can grow, unlike the fixed-size view from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static String genUniqueId(String protocol, String deviceId) {
        // No escaping is done: protocol "p" and deviceId "d" give "p_d", and a null part shows as
        // "null".
        return protocol + "_" + deviceId;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        // An IOException on close is swallowed; other exceptions still propagate.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
