/*
 * Holds one firmware upgrade target, a version string and a local file path, and compares other
 * versions against it. The two-argument constructor parses the target once into integer segments.
 * compareVersion parses the caller's version the same way, after stripVersionPrefix has removed
 * any e_ prefix.
 */
package com.galdarix.uhome.control.local.ota;

import java.util.Arrays;

/**
 * Describe：版本升级信息
 */
public class OtaInfo {

    private static final String VERSION_PREFIX = "e_";

    private String targetVersion;               // 目标版本
    private String filePath;                    // 本地文件路径
    /**
     * Filled only by the two-argument constructor or setSoftVersionArray; setTargetVersion does
     * not refresh it.
     */
    private int[] softVersionArray;             // 目标版本的版本号拆分

    public OtaInfo() {

    }

    public OtaInfo(String targetVersion, String filePath) {
        this.targetVersion = targetVersion;
        this.filePath = filePath;
        this.softVersionArray = parseSoftVersion(targetVersion);
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSoftVersionArray(int[] softVersionArray) {
        this.softVersionArray = softVersionArray;
    }

    private int[] parseSoftVersion(String softVersion){
        // Splitting on dots and calling Integer.valueOf drops leading zeros, so e_2.7.01 gives [2,
        // 7, 1]. Null or empty input gives null, and a non-numeric part throws
        // NumberFormatException.
        String strippedVersion = stripVersionPrefix(softVersion);
        if (strippedVersion == null) {
            return null;
        }

        String[] arr = strippedVersion.split("\\.");
        final int[] softVersionArray = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            softVersionArray[i] = Integer.valueOf(arr[i]);
        }

        return softVersionArray;
    }

    /**
     * 比较模块固件版本
     *
     * @param version   说明：传入版本
     */
    public int compareVersion(String version) {
        // Returns 1 if the given version is higher than the target, -1 if lower, 0 if equal, and
        // -2 if it is null, empty or has a different segment count. For example, target e_2.6.90
        // against 2.7.01 compares [2,6,90] with [2,7,1] and returns 1 at the second segment.
        final int[] targetVersionArray = parseSoftVersion(version);
        if (targetVersionArray == null) {
            return -2;
        }

        // 版本号位数不相等，则不可比较
        if (softVersionArray.length != targetVersionArray.length) {
            return -2;
        }

        for (int i = 0; i < softVersionArray.length; i++) {

            // 版本号: 小于此版本
            if (targetVersionArray[i] > softVersionArray[i]) {
                return 1;
            }

            // 版本号: 大于此版本
            if (targetVersionArray[i] < softVersionArray[i]) {
                return -1;
            }
        }

        // 版本号: 等于此版本
        return 0;
    }

    public int[] getSoftVersionArray() {
        return softVersionArray;
    }

    @Override
    public String toString() {
        return "OtaInfo{" +
                "otaTargetVer='" + targetVersion + '\'' +
                ", otaFilePath='" + filePath + '\'' +
                ", softVersionArray=" + Arrays.toString(softVersionArray) +
                '}';
    }

    public static String stripVersionPrefix(String version) {
        // Null and empty input both return null. Only versions that start with e_ are changed, and
        // replace then removes every e_ in the string.
        if (version == null || "".equals(version)) {
            return null;
        }

        if (version.startsWith(VERSION_PREFIX)) {
            return version.replace(VERSION_PREFIX, "");
        }

        return version;
    }
}
