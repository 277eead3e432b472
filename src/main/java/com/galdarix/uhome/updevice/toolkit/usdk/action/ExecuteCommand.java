/*
 * Sends one command to a Wi-Fi device, given a device id and an UpDeviceCommand in the argument
 * map. After validating both and reading a timeout with getTimeout, it chooses between two SDK
 * calls. A command without a group name writes a single attribute, and one with a group name runs
 * that group operation with all attributes turned into an argument list. Both calls report through
 * ExecutionCallback, which emits the parsed SDK error constant as one result and completes the
 * stream.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class ExecuteCommand extends WifiDeviceAction {

    public static final String NAME = "executeDeviceCommand";

    /**
     * Argument key whose value must be an UpDeviceCommand instance, read with getParam.
     */
    public static final String KEY_DEVICE_COMMAND = "usdk-device-command";

    public ExecuteCommand(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {
            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {
                String deviceId = null;
                UpDeviceCommand deviceCmd = null;
                if (args != null) {
                    deviceId = getParam(args, "usdk-device-id", String.class);
                    deviceCmd = getParam(args, KEY_DEVICE_COMMAND, UpDeviceCommand.class);
                }

                WifiDeviceToolkitLog.logger().debug("ExecuteCommand.execute start, deviceId = {}", deviceId);
                if (UpDeviceHelper.isBlank(deviceId) || deviceCmd == null) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_DEVICE_COMMAND);
                }

                int timeout = getTimeout(args);
                uSDKDevice device = getDevice(deviceId);

                String groupName = deviceCmd.groupName();
                Map<String, String> attributes = deviceCmd.attributes();

                // No group name means a plain attribute write, which needs at least one attribute.
                if (UpDeviceHelper.isBlank((groupName))) {
                    if (attributes == null || attributes.isEmpty()) {
                        throw new UpDeviceException.MissingParamsException(KEY_DEVICE_COMMAND);
                    }
                    String name = null;
                    String value = null;
                    // Takes the first entry, in the map's iteration order, whose name and value
                    // are both non-blank; for example, {mode="", temp="26"} skips mode and writes
                    // temp=26. If no entry qualifies, the loop ends holding the last entry's name
                    // and value, which are then written as they are.
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        name = entry.getKey();
                        value = entry.getValue();
                        if (UpDeviceHelper.isNotBlank((name)) && UpDeviceHelper.isNotBlank((value))) {
                            break;
                        }
                    }
                    device.writeAttribute(name, value, timeout, new ExecutionCallback(emitter));
                } else {
                    // Group operations pass every attribute, not just one, converted by
                    // WifiDeviceHelper.createArgumentList.
                    device.execOperation(groupName, WifiDeviceHelper.createArgumentList(attributes), timeout, new ExecutionCallback(emitter));
                }

                WifiDeviceToolkitLog.logger().debug("ExecuteCommand.execute end, deviceId = {}", deviceId);
            }

        });
    }

    /**
     * Inner class holding the emitter so both branches above share one completion path. Its
     * ExtraData parameter is separate from the one on execute and is bound through the constructor
     * argument.
     */
    private class ExecutionCallback<ExtraData> implements IuSDKCallback {

        private ObservableEmitter<UpDeviceResult<ExtraData>> emitter;

        private ExecutionCallback(ObservableEmitter<UpDeviceResult<ExtraData>> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onCallback(uSDKErrorConst error) {
            UpDeviceResult<String> result = WifiDeviceHelper.parseError(error);

            WifiDeviceToolkitLog.logger().debug("ExecuteCommand.execute callback, result = {}", result.toString());
            emitter.onNext((UpDeviceResult<ExtraData>) result);
            emitter.onComplete();
        }
    }

}
