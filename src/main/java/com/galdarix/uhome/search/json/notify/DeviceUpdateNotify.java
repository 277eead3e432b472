/*
 * Carries one device-found notify with every field the search reports. Unlike the other notifies
 * here, its fields have no JsonField annotations, so a renamed field no longer matches its wire
 * name. DeviceUpdateNotifyHandler is built new each time a handler is asked for.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.uhome.search.notify.DeviceUpdateNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A device the search found or saw again, as the native layer reports it. The field names are the
 * wire names; the flags are 0 or 1.
 */
public class DeviceUpdateNotify extends BasicNotify {
    /**
     * module tells cloud, local and ble apart; its values arrive as strings.
     */
    private String module;
    private String devId;
    private String bleDevId;
    private String name;
    /**
     * configurable through localkeyValid are 0/1 flags held as int, so test them with == 1 rather
     * than treating any non-zero value as set.
     */
    private int configurable;
    private int triggerConfigurable;
    private int controllable;
    private int accessoryWifi;
    private int selfBind;
    private int localkeyValid;
    /**
     * wifiMac and bdAddress are both kept as text exactly as they arrive.
     */
    private String wifiMac;
    private String bdAddress;
    /**
     * typeMain and typeMinor are the device's main and minor type, which
     * SearchListener.notifyConfigDeviceFound passes on as devMainType and devMinorType.
     */
    private int typeMain;
    private int typeMinor;
    private String productCode;
    /**
     * rssi is the signal strength as an int; notifyConfigDeviceFound takes it as signal.
     */
    private int rssi;
    private String uplusId;
    /**
     * Both address families are kept as strings, and port and sharedPort as separate ints.
     */
    private String ip4hostAddress;
    private String ip6hostAddress;
    private int port;
    private int sharedPort;
    private String softwareType;
    private int busy;
    private int supportNetworkQuality;
    private int smartlinkSeed;
    private int configMode;
    private String hardwareVer;
    private String softwareVer;
    /**
     * bindTimestamp is a long, the only non-int number here, so it can hold values beyond int
     * range.
     */
    private long bindTimestamp;
    private String protocol;
    /**
     * protocol is text while protocolVers is a number; the two are read separately.
     */
    private int protocolVers;
    private String securityVersionName;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceUpdateNotifyHandler();
    }

    public String getModule() {
        return module;
    }

    public String getDevId() {
        return devId;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getName() {
        return name;
    }

    public int getConfigurable() {
        return configurable;
    }

    public int getTriggerConfigurable() {
        return triggerConfigurable;
    }

    public int getControllable() {
        return controllable;
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public int getSelfBind() {
        return selfBind;
    }

    public int getLocalkeyValid() {
        return localkeyValid;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUplusId() {
        return uplusId;
    }

    public String getIp4hostAddress() {
        return ip4hostAddress;
    }

    public String getIp6hostAddress() {
        return ip6hostAddress;
    }

    public int getPort() {
        return port;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public int getBusy() {
        return busy;
    }

    public int getSupportNetworkQuality() {
        return supportNetworkQuality;
    }

    public int getSmartlinkSeed() {
        return smartlinkSeed;
    }

    public int getConfigMode() {
        return configMode;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getProtocolVers() {
        return protocolVers;
    }

    public String getSecurityVersionName() {
        return securityVersionName;
    }

    /**
     * Only the identity and address fields go into the log line; the flags and versions stay out
     * of it.
     */
    @Override
    public String toString() {
        return "DeviceUpdateNotify{module='" + module + "', devId='" + devId + "', bleDevId='" + bleDevId
                + "', uplusId='" + uplusId + "', ip='" + ip4hostAddress + "', port=" + port + '}';
    }
}
