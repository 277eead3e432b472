/*
 * Reads every device the uSDK device manager holds, converts each into a DeviceBaseInfo and emits
 * the whole list as one SUCCESS result before completing. The list is read only when a subscriber
 * subscribes, inside Observable.create, so each subscription takes a fresh snapshot.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取wifi(uSDK)设备列表
 */
public class GetDeviceList extends WifiToolkitAction {

    public GetDeviceList(uSDKManager usdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, usdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> param) {
        return Observable.create(emitter -> {

            //1. 读取uSDK的设备列表
            ArrayList<uSDKDevice> deviceList = getDeviceManager().getDeviceList();
            List<DeviceBaseInfo> baseInfoList = new ArrayList<>();
            WifiDeviceToolkitLog.logger().debug("GetDeviceList.execute start. ");

            // A null or empty list from the manager is not an error: the result is still SUCCESS
            // and carries an empty list.
            if (deviceList != null && !deviceList.isEmpty()) {
                //2. 遍历设备获取常规化设备基础信息
                for (uSDKDevice uSDKDevice : deviceList) {
                    DeviceBaseInfo deviceBaseInfo = WifiDeviceHelper.createDeviceBaseInfo(uSDKDevice);
                    // Devices the helper cannot convert are dropped, so the list can be shorter
                    // than the manager's; e.g. three devices with one unconvertible give a list of
                    // two.
                    if (deviceBaseInfo == null) {
                        continue;
                    }
                    baseInfoList.add(deviceBaseInfo);
                }
            }
            UpDeviceResult<ExtraData> result = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, baseInfoList);
            WifiDeviceToolkitLog.logger().debug("GetDeviceList.execute end, baseInfoList.size() = {}, result = {} ", baseInfoList.size(), result.toString());
            // Exactly one result is emitted per subscription, followed at once by completion.
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

    /** 动作名称 */
    public final static String NAME = "getDeviceList";
}
