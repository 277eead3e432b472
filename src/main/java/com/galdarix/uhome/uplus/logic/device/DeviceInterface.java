/*
 * Declares per-device operations addressed by a device id: reading base info, connection state,
 * attributes and cautions, executing a command with a timeout in seconds, and attaching or
 * detaching a DeviceListener. Every call returns an UpDeviceResult wrapping the payload.
 */
package com.galdarix.uhome.uplus.logic.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;

import java.util.List;

public interface DeviceInterface {

    /**
     * Default of 15 that callers can pass to executeCommand, whose timeout is given in seconds.
     */
    int TIMEOUT_DEFAULT = 15;

    UpDeviceResult<UpDeviceBaseInfo> getBaseInfo(String id);

    UpDeviceResult<UpDeviceConnection> getConnection(String id);

    UpDeviceResult<List<UpDeviceAttribute>> getAttributeList(String id);

    UpDeviceResult<List<UpDeviceCaution>> getCautionList(String id);

    UpDeviceResult<String> executeCommand(String id, UpDeviceCommand command, int timeoutInSeconds);

    /**
     * Registers the listener for that id; detachDevice takes only the id.
     */
    UpDeviceResult<String> attachDevice(String id, DeviceListener listener);

    UpDeviceResult<String> detachDevice(String id);
}
