/*
 * Mutable pair holding a BLE device id and a device id. ConfigFacade.startBleConfigWithInfo passes
 * it unchanged to BleConfigService.startSimpleConfig.
 */
package com.galdarix.uhome.config.param;

public class BleCfgSimpleParam {

    /* 蓝牙mac地址 */
    private String bleDevId;

    /* 设备devid */
    private String devId;

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "BleCfgSimpleParam{" +
                "bleDevId=" + bleDevId +
                ", devId='" + devId + "}";
    }
}
