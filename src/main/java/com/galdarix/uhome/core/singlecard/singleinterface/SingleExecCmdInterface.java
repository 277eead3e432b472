/*
 * Contract for sending a control command to a device with a chosen value and its alias. The device
 * result comes back through an RxJava Observable.
 */
package com.galdarix.uhome.core.singlecard.singleinterface;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

/**
 * 一屏一卡 ----- 控制类型的属性列表控制命令
 *
 */

public interface SingleExecCmdInterface {
    Observable<UpDeviceResult<String>> execCmd(DeviceInfo deviceInfo, String value, String valueAlias);
}
