/*
 * Starts a module OTA on the device named by 'usdk-device-id' and bridges the uSDK callback into
 * an RxJava stream. progressNotify maps each uSDK status into a DeviceOtaStatusInfo result, and
 * onCallback writes a diagnostic trace node and then emits the final outcome. Before the upgrade
 * starts, the action captures the start time, the current SmartLink software version and a target
 * version read by reflection, so the trace can report duration and from/to versions. The trace
 * inputs sit in instance fields that are written and read under a lock on the action object.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import android.os.Build;

import com.galdarix.uhome.control.local.api.uSDKOTAStatus;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs a module OTA and streams progress as zero or more results, then one final result and
 * completion. Trace values live in instance fields, which each run sets again to its own values just
 * before traceOta reads them.
 */
public class ModuleOTA extends WifiDeviceAction {

    public ModuleOTA(uSDKManager usdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, usdkManager, deviceManager);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> param) {
        return Observable.create(emitter -> {

            String deviceId = null;
            String runAppVersion = null;
            // 'app-version' is optional: only deviceId is validated, so a missing app version
            // reaches the trace as null.
            if (param != null) {
                //1.获取参数
                deviceId = getParam(param, "usdk-device-id", String.class);
                runAppVersion = getParam(param, "app-version", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("小循环ota升级 ModuleOTA.execute start, deviceId = {} ,appVersion={}", deviceId, runAppVersion);
            //2. 校验deviceId
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            //3. 获取设备实例，设备执行小循环模块升级
            final uSDKDevice device = getDevice(deviceId);
            //为了打点，先要获取升级前后的版本，还有开始升级的时间
            final long runStartTime = System.currentTimeMillis();
            // Read before moduleOTA is called, so the trace records the version the module had
            // before upgrading.
            final String runBeforeVersion = device.getSmartLinkSoftwareVersion();
            final String runTargetVersion = getModuleOTATargetVersion(device);
            // Effectively final copies, because the anonymous callback captures them and runs
            // later, after the create lambda has returned.
            final String HID = deviceId;
            final String traceAppVersion = runAppVersion;
            // The stream ends only when onCallback fires; progressNotify may emit any number of
            // intermediate results before that.
            device.moduleOTA(new IuSDKOTACallback() {
                @Override
                public void progressNotify(uSDKOTAStatusInfo uSDKOTAStatusInfo) {
                    // A null status is thrown from the callback as NullPointerException; it is not
                    // passed to emitter.onError.
                    if (uSDKOTAStatusInfo == null) {
                        String errorMsg = "小循环升级 deviceId = " + HID + ", 返回的进度结果对象不能为空!!! uSDKOTAStatusInfo == null";
                        WifiDeviceToolkitLog.logger().warn(errorMsg);
                        throw new NullPointerException(errorMsg);
                    }
                    // castOtaStatusInfo returns null for statuses other than sendUpgradePackage
                    // and moduleRestart, so such progress is still emitted as SUCCESS with null
                    // data.
                    UpDeviceResult<ExtraData> ota = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, castOtaStatusInfo(uSDKOTAStatusInfo));
                    WifiDeviceToolkitLog.logger().debug("小循环ota升级 device.moduleOTA/progressNotify，deviceId = {}, uSDKOTAStatusInfo = {}, otaResult = {}", HID, uSDKOTAStatusInfo.toString(), ota.toString());
                    emitter.onNext(ota);
                }

                @Override
                public void onCallback(uSDKErrorConst uSDKErrorConst) {
                    if (uSDKErrorConst == null) {
                        String errorMsg = "小循环升级 deviceId = " + HID + ", 返回的成功/失败结果对象不能为空!!! uSDKOTAStatusInfo == null";
                        WifiDeviceToolkitLog.logger().warn(errorMsg);
                        throw new NullPointerException(errorMsg);
                    }
                    // ota诊断打点
                    synchronized (ModuleOTA.this) {
                        // The fields are set and traceOta reads them inside one lock on this
                        // action, so a concurrent run's onCallback cannot overwrite them in
                        // between.
                        appVersion = traceAppVersion;
                        startTime = runStartTime;
                        beforeVersion = runBeforeVersion;
                        targetVersion = runTargetVersion;
                        // The numeric error id becomes the trace's error string; e.g. getErrorId()
                        // returning 0 gives "0".
                        traceOta(device, String.valueOf(uSDKErrorConst.getErrorId()));
                    }
                    UpDeviceResult<String> result = WifiDeviceHelper.parseError(uSDKErrorConst);
                    WifiDeviceToolkitLog.logger().debug("小循环ota升级 device.moduleOTA/onCallback，deviceId = {}, uSDKErrorConst = {}, result = {}", HID, uSDKErrorConst.toString(), result.toString());
                    // The outer result is always SUCCESS even when the upgrade failed. The outcome
                    // lives in the data: usdaSuccess status on success, a null status on failure,
                    // with progress -1 in both cases.
                    UpDeviceResult<ExtraData> otaResult = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, castOtaResult(result, HID));
                    emitter.onNext(otaResult);
                    // After onComplete the RxJava emitter is disposed, so any later progressNotify
                    // calls are dropped.
                    emitter.onComplete();
                }
            });
        });
    }


    /**
     * 把uSDK的升级状态对象{@link uSDKOTAStatusInfo}转换到常规化中{@link DeviceOtaStatusInfo}
     */
    final DeviceOtaStatusInfo castOtaStatusInfo(uSDKOTAStatusInfo info) {
        float upgradeProgress = info.getUpgradeProgress();

        uSDKOTAStatus upgradeStatus = info.getUpgradeStatus();
        UpDeviceOtaStatus upDeviceOtaStatus = null;
        // Only two uSDK statuses have counterparts here; any other status returns null, and its
        // progress value is discarded.
        if (upgradeStatus == uSDKOTAStatus.sendUpgradePackage) {
            upDeviceOtaStatus = UpDeviceOtaStatus.sendUpgradePackage;
        } else if (upgradeStatus == uSDKOTAStatus.moduleRestart) {
            upDeviceOtaStatus = UpDeviceOtaStatus.moduleRestart;
        } else {
            WifiDeviceToolkitLog.logger().debug("小循环升级 状态 ：不是sendUpgradePackage或moduleRestart 无需处理 upDeviceOtaStatus = null ");
            return null;
        }
        return new DeviceOtaStatusInfo(upDeviceOtaStatus, upgradeProgress);
    }

    /**
     * 把升级的成功/失败结果转换到常规化中{@link DeviceOtaStatusInfo}
     */
    final DeviceOtaStatusInfo castOtaResult(UpDeviceResult<String> result, String deviceId) {
        // A null result is treated the same as a failed one.
        if (result != null && result.isSuccessful()) {
            WifiDeviceToolkitLog.logger().debug("小循环升级成功，deviceId = {} return new DeviceOtaStatusInfo(UpDeviceOtaStatus.usdaSuccess, -1)", deviceId);
            // Final results carry -1 in place of a progress value.
            return new DeviceOtaStatusInfo(UpDeviceOtaStatus.usdaSuccess, -1);
        }
        WifiDeviceToolkitLog.logger().debug("小循环升级失败，deviceId = {} return new DeviceOtaStatusInfo(null, -1)", deviceId);
        return new DeviceOtaStatusInfo(null, -1);
    }

    /**
     * 记录小循环升级的诊断打点
     */
    final void traceOta(uSDKDevice device, String wifiError) {
        // With a null device no trace node is recorded; only a warning is logged.
        if (device == null) {
            WifiDeviceToolkitLog.logger().warn("(uSDKDevice) device == null, 无法执行小循环升级打点traceOta, return ");
            return;
        }
        long endTime = System.currentTimeMillis();
        // appVersion is null here when the caller supplied no 'app-version'.
        DITraceNode node = new DITraceNode("common", BNAME, device.getDeviceId(), wifiError, appVersion);
        // Brand and model are joined with no separator.
        node.add("mdl", android.os.Build.BRAND + android.os.Build.MODEL);//硬件型号
        node.add("mver", String.valueOf(android.os.Build.VERSION.SDK_INT));//系统版本
        node.add("mtype", String.valueOf(device.getSpecialId()));
        node.add("typeid", device.getUplusId());
        // Elapsed time from just before moduleOTA was called until this callback; e.g. start 1000
        // ms and end 46000 ms give "45000".
        node.add("span", String.valueOf(endTime - startTime));
        node.add("hver", device.getSmartLinkHardwareVersion());
        // curver and destver come from values captured before the upgrade started; destver is null
        // if the reflective lookup failed.
        node.add("curver",beforeVersion);
        node.add("destver",targetVersion);
        node.add("prot","wifi");
        //添加采集点
        diTrace.addDITraceNode(node);
    }

    /*
     * 通过反射获取模块升级的目标版本
     * */
    private String getModuleOTATargetVersion(uSDKDevice device) {
        String targetVersion = null;
        try {
            // getDeclaredMethod searches only the immediate superclass of the device's runtime
            // class, not the class itself or further ancestors; setAccessible allows the call even
            // if that method is not public.
            Method method = device.getClass().getSuperclass().getDeclaredMethod("getModuleOTATargetVersion");
            method.setAccessible(true);
            targetVersion = (String) method.invoke(device);
        } catch (NoSuchMethodException e) {
            WifiDeviceToolkitLog.logger().warn("[ModuleOTA] exception={}", e.getMessage());
        } catch (IllegalAccessException e) {
            WifiDeviceToolkitLog.logger().warn("[ModuleOTA] exception={}", e.getMessage());
        } catch (InvocationTargetException e) {
            WifiDeviceToolkitLog.logger().warn("[ModuleOTA] exception={}", e.getMessage());
        }
        return targetVersion;
    }


    /**
     * Shared by every run of this action instance; within this class they are touched only inside
     * the synchronized block in onCallback and by traceOta called from it.
     */
    private String appVersion;
    private long startTime;
    private String beforeVersion;
    private String targetVersion;

    /** 动作名称 */
    public final static String NAME = "moduleOTA";

    /** trace node b id */
    private static final String BNAME = "upgrade";//升级打点

    /** DI Trace 对象 */
    private Trace diTrace = Trace.createDITrace();
}
