/*
 * Wraps an OtaInfo with a flag saying whether an upgrade is needed. The one-argument constructor
 * sets the flag and keeps the given info, while the no-argument one leaves it false around an
 * empty OtaInfo. Comparison and accessors delegate to the wrapped info rather than to inherited
 * fields. The target version and file path come back as empty strings rather than null.
 */
package com.galdarix.uhome.control.local.ota;

/**
 * Describe：版本升级信息封装
 */
public final class OtaInfoWrapper extends OtaInfo {

    private OtaInfo info;

    private boolean needOta;

    public OtaInfoWrapper() {
        this.info = new OtaInfo();
    }

    public OtaInfoWrapper(OtaInfo info) {
        this.needOta = true;
        this.info = info;
    }

    /**
     * 比较模块固件版本
     *
     * @param version   说明：传入版本
     */
    @Override
    public int compareVersion(String version) {
        return info.compareVersion(version);
    }

    @Override
    public int[] getSoftVersionArray() {
        return info.getSoftVersionArray();
    }

    /**
     * 模块是否需要升级
     */
    public boolean isModuleNeedOta() {
        return needOta;
    }

    /**
     * 获取 需要升级到的版本
     */
    @Override
    public String getTargetVersion() {
        String targetVer = info.getTargetVersion();
        return targetVer == null?"":targetVer;
    }

    /**
     * 获取 升级文件存储路径
     */
    @Override
    public String getFilePath() {
        String filePath = info.getFilePath();
        return filePath == null?"":filePath;
    }

    @Override
    public String toString() {
        return "OtaInfoWrapper{" +
                "isModuleNeedOTA=" + needOta +
                ", otaInfo=" + info +
                '}';
    }
}
