package com.galdarix.uhome.control.base;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 设备ID工具类.
 */
public class DeviceIdUtils {
    // 定义设备ID字符串格式（12位16进制）
    private static final String DEVICE_ID_PATTERN = "[0-9a-fA-F]{12}";

    // 分隔标识
    private static final String SUB_ID_SEPARATOR = "_1-";

    // 定义子设备设备ID格式（首先是12位16进制的父设备ID，接着是“_1-”，最后是子设备号）
    private static final String SUB_ID_PATTERN = String.format("%s(%s)\\d+", DEVICE_ID_PATTERN, SUB_ID_SEPARATOR);

    private static final List<String> SPECIAL_DEVICE_IDS = Collections.singletonList("01c12002400081034080000000100000");

    /**
     * 不允许实例化.
     */
    private DeviceIdUtils() {
        super();
    }

    /**
     * 格式子设备编号.
     *
     * @param mainId 父设备ID
     * @param subNo  子设备编号
     * @return 子设备ID
     */
    public static String formatSubId(String mainId, int subNo) {
        return String.format(Locale.ENGLISH, "%s%s%d", mainId, SUB_ID_SEPARATOR, subNo);
    }

    /**
     * 获取父设备ID.
     *
     * @param subId 子设备ID
     * @return 父设备ID，子设备ID格式不正确时返回{@code null}
     */
    public static String getMainId(String subId) {
        if (TextUtils.isEmpty(subId)) {
            return null;
        }
        //判断subId格式
        if (!Pattern.matches(SUB_ID_PATTERN, subId)) {
            return null;
        }
        //获取父设备deviceId
        return subId.substring(0, subId.indexOf(SUB_ID_SEPARATOR));
    }

    /**
     * 解析子设备编号.
     *
     * @param subId 子设备ID
     * @return 子设备编号
     */
    public static int parseSubNo(String subId) {
        if (TextUtils.isEmpty(subId)) {
            return 0;
        }
        //判断subId格式
        if (!Pattern.matches(SUB_ID_PATTERN, subId)) {
            return 0;
        }
        //解析子设备编号
        try {
            return Integer.parseInt(subId.substring(subId.lastIndexOf(SUB_ID_SEPARATOR) + SUB_ID_SEPARATOR.length()));
        } catch (NumberFormatException e) {
            uSDKLogger.d("parseSubNo %s Error~", subId);
            return 0;
        }
    }

    /**
     * 是否是子设备ID.
     *
     * @param id 设备ID
     * @return 若是返回true,否则返回false
     */
    public static boolean isSubId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        //判断子设备ID格式
        return Pattern.matches(SUB_ID_PATTERN, id);
    }

    /**
     * 判断是否是某个设备的子设备.
     *
     * @param mainId 父设备ID.
     * @param subId  子设备ID.
     * @return {@code true} 是 {@code false} 不是.
     */
    public static boolean isSubIdOf(String mainId, String subId) {
        if (TextUtils.isEmpty(mainId) || TextUtils.isEmpty(subId)) {
            return false;
        }

        //判断父子关系
        return Pattern.matches(DEVICE_ID_PATTERN, mainId) && Pattern.matches(SUB_ID_PATTERN, subId)
                && mainId.equals(getMainId(subId));
    }

    /**
     * 两个设备ID是否表示同一设备.
     *
     * @param idA 设备ID A.
     * @param idB 设备ID B.
     * @return {@code true} 是 {@code false} 不是.
     */
    public static boolean isSameDevice(String idA, String idB) {
        if (TextUtils.isEmpty(idA) || TextUtils.isEmpty(idB)) {
            return false;
        }

        return idA.equals(idB) || idA.equals(getMainId(idB)) || idB.equals(getMainId(idA));
    }

    /**
     * 判断是否是特殊设备.
     *
     * @param deviceId 设备ID.
     * @return {@code true} 是 {@code false} 不是.
     */
    public static boolean isSpecialDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }

        for (String specialDeviceId : SPECIAL_DEVICE_IDS) {
            if (specialDeviceId.equalsIgnoreCase(deviceId)) {
                return true;
            }
        }

        return false;
    }
}
