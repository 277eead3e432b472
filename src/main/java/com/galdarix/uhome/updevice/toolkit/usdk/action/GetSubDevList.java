/*
 * Looks up one device by the 'usdk-device-id' parameter and emits its sub-devices, each converted
 * into a DeviceBaseInfo, as one SUCCESS result followed by completion. All the work, including the
 * parameter check, runs only when the Observable is subscribed. A null map or a blank id throws
 * inside Observable.create, so the subscriber receives it through onError rather than from the
 * call to execute.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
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
 * 获取设备的子设备列表。
 * 该类操作需要使用uSDK中的设备实例。
 */
public class GetSubDevList extends WifiDeviceAction {

    public GetSubDevList(uSDKManager uSDKManager, uSDKDeviceManager deviceManager) {
        super(NAME, uSDKManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> param) {
        return Observable.create(emitter -> {

            String deviceId = null;
            // A null parameter map is accepted here; it leaves deviceId null, and the blank check
            // below then rejects it.
            if (param != null) {
                //1.获取参数
                deviceId = getParam(param, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("GetSubDevList.execute start, deviceId = {}", deviceId);

            //2. 校验deviceId
            if (UpDeviceHelper.isBlank(deviceId)) {
                // Thrown inside the create lambda, so RxJava passes it to the subscriber's onError
                // instead of letting it escape execute.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            //3. 读取子设备列表
            uSDKDevice gateway = getDevice(deviceId);
            // The sub-devices come from the device instance itself, not from the manager's
            // top-level list that GetDeviceList reads.
            ArrayList<uSDKDevice> subDeviceList = gateway.getSubDeviceList();

            //4. 遍历子设备列表，获取常规化设备基础信息
            List<DeviceBaseInfo> baseInfoList = new ArrayList<>();
            // A null or empty sub-device list still yields a SUCCESS result carrying an empty
            // list.
            if (subDeviceList != null && !subDeviceList.isEmpty()) {
                for (uSDKDevice uSDKDevice : subDeviceList) {
                    DeviceBaseInfo deviceBaseInfo = WifiDeviceHelper.createDeviceBaseInfo(uSDKDevice);
                    // Sub-devices the helper cannot convert are skipped; e.g. four sub-devices
                    // with one unconvertible give a list of three.
                    if (deviceBaseInfo == null) {
                        continue;
                    }
                    baseInfoList.add(deviceBaseInfo);
                }
            }
            UpDeviceResult<ExtraData> result = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, baseInfoList);
            WifiDeviceToolkitLog.logger().debug("GetSubDevList.execute end, baseInfoList.size() = {}, result = {} ", baseInfoList.size(), result.toString());
            // One result and then completion per subscription.
            emitter.onNext(result);
            emitter.onComplete();
        });
    }


    /** 动作名称 */
    public final static String NAME = "getSubDevList";
}
