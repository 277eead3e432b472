/*
 * Represents a LAN device driven through the LocalControlService singleton, registered under its
 * devId on creation. A device with an alias id is handled locally through its lock and authorized
 * flags and a status change, while any other device goes to the service with its address, IP,
 * ports and security version. Status flows between related devices: a new device with a wolfId
 * copies that device's status, and going offline is pushed down to every registered sub device.
 * Bind, gateway, status and OTA requests are forwarded, with a port picked from the device's
 * protocol and software type.
 */
package com.galdarix.uhome.control.local.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.local.ble2.LocalControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.ContextUtil;

import java.io.File;
import java.util.List;

/**
 * The local device.
 *
 */
public class LocalDevice extends AbsControlDevice {

    private LocalControlService controlService;

    public LocalDevice(String devId, String qxId, String wolfId) {
        super(devId, qxId, wolfId);

        uSDKLogger.d("LocalDevice create %s-%s-%s", devId, qxId, wolfId);

        this.controlService = LocalControlService.getInstance();
        this.controlService.registerDevice(devId, this);

        this.refreshSubDevices();

        // An empty or null wolfId skips the status copy, and addSubDevice checks this again
        // itself.
        if (!TextUtils.isEmpty(wolfId)) {
            addSubDevice(wolfId);
        }
    }

    // takes over the status of the main device
    public void addSubDevice(String wolfId) {
        if (TextUtils.isEmpty(wolfId)) {return;}

        AbsControlDevice wolfDevice = controlService.getDevice(wolfId);
        if (wolfDevice == null) {
            uSDKLogger.e("sub device try to get main device but fail!!!");
            return;
        }

        // READY is not copied as such: a main device at STATUS_READY gives this device
        // STATUS_CONNECTED, any other status is copied as is, and badness is always 0.
        if (wolfDevice.getStatus() == DeviceStatus.STATUS_READY) {
            this.setStatus(DeviceStatus.STATUS_CONNECTED, 0);
        } else {
            this.setStatus(wolfDevice.getStatus(), 0);
        }
    }

    @Override
    public void setStatus(DeviceStatus status, int badness) {
        super.setStatus(status, badness);
        // Only OFFLINE cascades: each id in getSubDeviceIds is looked up in the device manager and
        // given the same status and badness, unknown ids are logged and skipped, and other
        // statuses stay on this device.
        if (status == DeviceStatus.STATUS_OFFLINE) {
            List<String> subDeviceIds = getSubDeviceIds();
            if (CollectionUtil.isNullOrEmpty(subDeviceIds)) {
                return;
            }
            for (String subDeviceId : subDeviceIds) {
                AbsControlDevice subDevice = this.getDeviceManager().getDevice(subDeviceId);
                if (subDevice != null) {
                    subDevice.setStatus(status, badness);
                } else {
                    uSDKLogger.e("setDeviceStatus not found subdevice - <%s>", subDeviceId);
                }
            }
        }
    }

    @Override
    public void refreshProperties() {
        // doConnect leads to disConnectDevice2, or only an unlock for aliased devices; the device
        // is unregistered afterwards even if that fails, with the failure only logged.
        this.doConnect(new DelegateCallback((result) -> {
            if (result != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!",
                        this.getDevId(), result.getErrorId());
            }
            this.controlService.unregisterDevice(this.getDevId());
        }));
    }

    @Override
    public void sendPowerState(boolean bPower, final ErrorCallback callback) {
        // For an aliased device, a locked one reports success with no change; otherwise authorized
        // follows bPower, powering off drops READY to CONNECTED, the lock is set and, on power-on,
        // the service is told this device is connected.
        if (this.getAliasId() != null) {
            if (this.isLocked()) {
                CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            this.setAuthorized(bPower);

            DeviceStatus subDeviceStatus = this.getStatus();
            if (!bPower && subDeviceStatus == DeviceStatus.STATUS_READY) {
                this.setStatus(DeviceStatus.STATUS_CONNECTED, 0);
            }

            this.setLocked(true);
            if (bPower) {
                this.controlService.notifyDeviceConnected(this);
            }

            CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalDevice<%s>-<%s>　connect ...", this.getDevId(), this.getUplusId());
        // With no alias, the service gets the LAN address, IP, port, shared port, model and
        // security version, and the callback is passed on to it.
        this.controlService.tryConnectDevice3(this.getDevId(), this.getLanAddress(), this.getUplusId(),
                this.getIp(), this.getPort(), this.getSharedPort(), this.getDeviceModel(),
                this.getSecurityVersionName(), bPower, callback);
    }

    @Override
    public void doConnect(final ErrorCallback callback) {
        // Clears the lock set by sendPowerState so that its alias branch acts again next time.
        if (this.getAliasId() != null) {
            this.setLocked(false);
            CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalDevice<%s>　disConnect ...", this.getDevId());
        this.controlService.disConnectDevice2(this.getDevId(), this.getLanAddress(), callback);
    }

    @Override
    public BaseControlService getDeviceManager() {
        // Fetches the singleton again if the field is null.
        if (this.controlService == null) {
            this.controlService = LocalControlService.getInstance();
        }
        return this.controlService;
    }

    @Override
    public void queryAuthDeviceState(String name, int type, Trace trace, ICallback<String> cb) {
        uSDKLogger.d("LocalDevice<%s>　readAttribute <%s>...", this.getDevId(), name);
        this.controlService.readAttrAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), name, type, trace, cb);
    }

    @Override
    public void authDeviceToken(String name, String value, int type, Trace trace, ICallback<Void> cb) {
        uSDKLogger.d("LocalDevice<%s>　writeAttribute <%s> ", this.getDevId(), name);
        this.controlService.writeAttrAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), name, value, type, trace, cb);
    }

    @Override
    public void sendProperties(String template, List<DeviceArgument> params, int type, Trace trace, String programUuid, ICallback<Void> cb) {
        uSDKLogger.d("LocalDevice<%s> execDeviceOperation <%s> args <%s> ", this.getDevId(), template, params);
        this.controlService.execOperationAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), template, params, type, trace, programUuid, cb);
    }

    @Override
    public void getDeviceBindInfo(String host, boolean enable, final TraceNode traceNode, final BindInfoCallback callback) {
        DeviceTypeInfo devType = this.getDeviceModel();
        // An aliased device reports its model as UWT_DEV whatever getDeviceModel returns; the port
        // from init() goes along with the request.
        if (this.getAliasId() != null) {
            devType = DeviceTypeInfo.UWT_DEV;
        }
        this.controlService.sendDeviceRequest(this.getDevId(), this.getIp(), init(), host,
                this.getSecurityVersionName(), devType, enable, traceNode, callback);
    }

    @Override
    public void getLocalBindInfo(String path, int port, String userId, ErrorCallback cb) {
        // isConnectLocked() supplies the same port as init() here.
        this.controlService.trySetDeviceGateway(this.getDevId(), this.getUplusId(), this.getIp(),
                isConnectLocked(), path, port, userId, this.getSecurityVersionName(), this.getDeviceModel(), cb);
    }

    @Override
    public void getBindInfo(int relativeTime, Trace trace, ICallback<DeviceStateCallback> cb) {
        this.controlService.queryDeviceStatus(this.getDevId(), relativeTime, trace, cb);
    }

    @Override
    public void queryAllProperties(ErrorCallback callback) {
        uSDKLogger.d("LocalDevice is not support");
    }

    public void startOta(String batch, String otaType, int networkType, String extra, final ErrorCallback callback) {
        // The service receives the package path as a string built as the SDK sub directory ota_pkg
        // plus batch, e.g. batch "b1" gives .../ota_pkg/b1.
        File pkgPath = ContextUtil.getSdkSubDir(SdkConfig.getInstance().getContext(), "ota_pkg");
        File filePath = new File(pkgPath, batch);
        this.controlService.startOTA(this.getDevId(), filePath.getPath(),
                otaType, networkType, extra, callback);
    }

    private int init() {
        // A DEV_PROT_STD device uses its own port; otherwise security version 0 gives 56800, and a
        // nonzero version gives 56797 when the software type starts with UHOME_OVERSEAS_ and 56800
        // otherwise.
        if (DeviceType.DEV_PROT_STD == this.getDeviceType()) {
            return this.getPort();
        } else if (this.getSecurityVersion() == 0) {
            return 56800;
        } else {
            if (this.getSoftwareType().startsWith("UHOME_OVERSEAS_")) {
                return 56797;
            }
            return 56800;
        }
    }

    private int isConnectLocked() {
        return init();
    }

    @Override
    public String toString() {
        return "LocalDevice{" +
                super.toString() +
                "mIp=" + this.getIp() +
                ", mPort=" + this.getPort() +
                ", mControlService=" + this.controlService +
                '}';
    }
}
