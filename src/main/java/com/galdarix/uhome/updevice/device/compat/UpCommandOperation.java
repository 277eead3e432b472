/*
 * Sends one group-control command to a device and, when expected attribute values are supplied,
 * shows them on the device before the command runs and restores the device's own data if the
 * command fails. operate drives the flow: updateAttribute applies the expected values, the toolkit
 * executes the command on the scheduler's io thread, and the outcome arrives on its ui thread.
 * There rollbackAttribute runs on failure, before the caller's callback receives the result. Both
 * attribute steps act only on UpCompatDevice instances and only when the expected map is
 * non-empty. processGroupName separately normalises numeric group names to six uppercase hex
 * digits.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.UpCommonCallback;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class UpCommandOperation {
    private static final Pattern PATTERN_DEC = Pattern.compile("^[0-9]{1,6}$");
    private static final Pattern PATTERN_HEX = Pattern.compile("^0x[0-9a-fA-F]{1,6}$");

    private final UpDevice device;
    private final String targetId;
    private final int timeout;
    private final String groupName;
    //控制子属性
    private final Map<String, String> attributeMap;
    //预期属性值，控制前先生效，失败时回退
    private final Map<String, String> expectAttributeMap;

    private final boolean isRollback;

    private final UpDeviceScheduler scheduler;

    public UpCommandOperation(UpDevice device,
                              String targetId, int timeout,
                              String groupName,
                              Map<String, String> attributeMap,
                              Map<String, String> expectAttributeMap,
                              UpDeviceScheduler scheduler) {
        this.device = device;
        this.targetId = targetId;
        this.timeout = timeout;
        this.groupName = groupName;
        this.attributeMap = attributeMap;
        this.expectAttributeMap = expectAttributeMap;
        // Fixed at construction: a null or empty expected map disables both the optimistic update
        // and the rollback.
        this.isRollback = expectAttributeMap != null && !expectAttributeMap.isEmpty();
        this.scheduler = scheduler;
    }

    void operate(final UpCommonCallback<String> callback) {

        UpCompatDeviceLog.logger().debug("Device['{}'].operate: targetId='{}', timeout={}, groupName='{}', attrMap={}, expectMap={}",
                device.getInfo().deviceId(), targetId, timeout, groupName, attributeMap, expectAttributeMap);

        //预期值生效
        updateAttribute();

        final DeviceCommand deviceCommand = new DeviceCommand(groupName, attributeMap);

        // Work is subscribed on io and observed on ui, so both handlers below, including rollback
        // and the callback, run on the ui scheduler.
        device.getBroker().getToolkit().executeDeviceCommand(targetId, deviceCommand, timeout)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(upLanResult -> {
                    UpCompatDeviceLog.logger().debug("executeDeviceCommand : result={}", upLanResult);
                    // An unsuccessful result still reaches the callback; the displayed expected
                    // values are only reverted first.
                    if (!upLanResult.isSuccessful()) {
                        rollbackAttribute();
                    }
                    if (callback != null) {
                        callback.invoke(upLanResult);
                    }
                }, e -> {
                    UpCompatDeviceLog.logger().debug("executeDevice exception={}", e.getMessage());
                    rollbackAttribute();
                    UpDeviceResult upLanResult;
                    // Device exceptions keep their error code and join extra code and extra info
                    // into one message, e.g. extra code 42 with extra info 'busy' gives '42:busy';
                    // any other throwable becomes a failure result carrying its message.
                    if (e instanceof UpDeviceException) {
                        UpDeviceException deviceException = (UpDeviceException) e;
                        upLanResult = new UpDeviceResult(deviceException.getErrorCode(),
                                deviceException.getExtraCode() + ":" + deviceException.getExtraInfo());
                    } else {
                        upLanResult = new UpStringResult.UpFailureResult(e.getMessage());
                    }
                    if (callback != null) {
                        callback.invoke(upLanResult);
                    }
                });
    }

    /**
     * Returns null for any other device type, which turns updateAttribute and rollbackAttribute
     * into no-ops.
     */
    private UpCompatDevice toCompatDevice() {
        if (this.device instanceof UpCompatDevice) {
            return (UpCompatDevice) this.device;
        }
        return null;
    }

    //预期属性值生效
    private void updateAttribute() {
        if(!this.isRollback){
            return ;
        }
        final UpCompatDevice compatDevice = toCompatDevice();
        if (compatDevice == null) {
            return;
        }
        // Each expected entry becomes an attribute; values are stored and analysed into device
        // status before change callbacks are invoked.
        List<UpDeviceAttribute> attributeList = new ArrayList<UpDeviceAttribute>();
        for (Map.Entry<String, String> entry : expectAttributeMap.entrySet()) {
            UpDeviceAttribute deviceAttribute = new DeviceAttribute(entry.getKey(), entry.getValue());
            attributeList.add(deviceAttribute);
        }
        compatDevice.updateAttribute(attributeList);
        compatDevice.analysisAttributeData(attributeList);
        compatDevice.analysisDeviceStatus();
        compatDevice.invokeDeviceChangeCallback();
    }

    //回退属性值
    private void rollbackAttribute() {
        if(!this.isRollback){
            return ;
        }
        final UpCompatDevice compatDevice = toCompatDevice();
        if (compatDevice == null) {
            return;
        }
        // Rollback does not replay earlier values: it refreshes the device's attribute data,
        // re-analyses the device's current attribute list, then notifies change callbacks again.
        compatDevice.refreshAttributeData();
        List<UpDeviceAttribute> attributeList = compatDevice.getAttributeList();
        compatDevice.analysisAttributeData(attributeList);
        compatDevice.analysisDeviceStatus();
        compatDevice.invokeDeviceChangeCallback();
    }

    /**
     * Normalises purely numeric names: up to six decimal digits, e.g. '12', parse to 12 and format
     * as '00000C'; a 0x-prefixed hex of up to six digits, e.g. '0x1a', parses to 26 and becomes
     * '00001A'. Anything else, such as seven digits, is returned unchanged.
     */
    static String processGroupName(final String groupName) {
        String newName = groupName;
        if (PATTERN_DEC.matcher(groupName).matches()) {
            final int dec = Integer.parseInt(groupName);
            newName = String.format(Locale.US, "%06x", dec).toUpperCase(Locale.US);
        } else if (PATTERN_HEX.matcher(groupName).matches()) {
            final int dec = Integer.parseInt(groupName.substring(2), 16);
            newName = String.format(Locale.US, "%06x", dec).toUpperCase(Locale.US);
        }
        return newName;
    }

}
