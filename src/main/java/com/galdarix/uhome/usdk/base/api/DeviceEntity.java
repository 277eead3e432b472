/*
 * Holds what is known of one device as plain fields with getters and setters, and tells registered
 * listeners when some of them change. Only the setters for the IP address, port, int security
 * version, busy flag and uplusId go through Listeners.changed; every other setter, including
 * setDevId, just stores the value. Listeners are kept per ChangeType in the nested Listeners
 * object, which getListeners hands out live, so a listener added there hears changes made by any
 * code holding the same entity. A change is reported after the field is assigned, so the listener
 * reads the new value through the getter.
 */
package com.galdarix.uhome.usdk.base.api;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the SDK knows of one device, shared by every object that stands for it (see
 * DeviceEntityFactory); search fills it in, control reads it.
 */
public class DeviceEntity {
    private String devId;
    private String uplusId;
    private String ip;
    private String lanAddress;
    private int port;
    private int sharedPort;
    private int typeInfo;
    private int typeCode;
    private DeviceType deviceType;
    private DeviceTypeInfo deviceModel;
    /**
     * Starts as UNKNOWN rather than null, so getDeviceCategory gives a usable value before
     * anything is known of the device.
     */
    private DeviceCategory deviceCategory = DeviceCategory.UNKNOWN;
    private int securityVersion;
    private String securityVersionName;
    private boolean busy;
    private int capabilities;
    private String firmwareVersion;
    private String softwareType;
    private String modelName;
    private String productCode;
    private long updateTime;
    private String module;
    private String bleDevId;
    private int accessoryWifi;
    private String wifiDevId;
    private String ip6Address;
    private boolean supportNetworkQuality;
    private int smartlinkSeed;
    private int configMode;
    private String hardwareVersion;
    private String softwareVersion;
    private long bindTimestamp;
    private int protocolVersion;
    private String mac;
    private String deviceKey;
    /**
     * Made once per entity and never replaced, so listeners added through getListeners stay
     * attached for the entity's life.
     */
    private final Listeners listeners = new Listeners();

    /** The parts of an entity whose changes its listeners hear. */
    public enum ChangeType {
        IP, PORT, SECURITY_VERSION, BUSY, UPLUS_ID, DEV_PROTOCOL_TYPE
    }

    /** Hears that a part of the entity changed. */
    public interface ChangeListener {
        void onChanged(ChangeType type);
    }

    /** The listeners of an entity, by the part whose changes they hear. */
    public static class Listeners {
        /**
         * A ConcurrentHashMap of CopyOnWriteArrayLists lets listeners be added from one thread
         * while another is notifying: the loop in changed walks a snapshot, so a listener added
         * during a notify is not called for that change.
         */
        private final Map<ChangeType, List<ChangeListener>> byType = new ConcurrentHashMap<>();

        public void addChangeListener(ChangeType type, ChangeListener listener) {
            // computeIfAbsent makes each type's list once; the list does not check for duplicates,
            // so a listener added twice for one type is called twice per change.
            byType.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
        }

        /** Tells the listeners of that part, when its value did change. */
        void changed(ChangeType type, Object oldValue, Object newValue) {
            // Objects.equals treats two nulls as equal and compares the boxed ints and booleans by
            // value, so setPort(80) on a port already 80, or setIp4Address(null) on a null ip,
            // calls no one.
            if (!Objects.equals(oldValue, newValue)) {
                // A type nobody listens to gets an empty list, so the loop simply does nothing.
                for (ChangeListener listener : byType.getOrDefault(type, new CopyOnWriteArrayList<>())) {
                    // Listeners run on the setter's thread, one after another, before the setter
                    // returns.
                    listener.onChanged(type);
                }
            }
        }
    }

    /**
     * Only the id is set; the numbers start at 0 and busy at false, so getBindState is 0 until
     * setBindTimestamp is given a nonzero value.
     */
    public DeviceEntity(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Does not refile the entity in DeviceEntityFactory, which keeps it under the id it had when
     * it was registered or made.
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        // The old value is kept so changed can skip the listeners when the id is set to the one it
        // already has.
        String old = this.uplusId;
        this.uplusId = uplusId;
        listeners.changed(ChangeType.UPLUS_ID, old, uplusId);
    }

    public String getIp() {
        return ip;
    }

    public String getLanAddress() {
        return lanAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        int old = this.port;
        this.port = port;
        listeners.changed(ChangeType.PORT, old, port);
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public int getTypeInfo() {
        return typeInfo;
    }

    /**
     * Stores the int typeInfo only; the overload taking a DeviceTypeInfo sets deviceModel instead.
     */
    public void setTypeInfo(int typeInfo) {
        this.typeInfo = typeInfo;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceTypeInfo getDeviceModel() {
        return deviceModel;
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        int old = this.securityVersion;
        this.securityVersion = securityVersion;
        listeners.changed(ChangeType.SECURITY_VERSION, old, securityVersion);
    }

    public String getSecurityVersionName() {
        return securityVersionName;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        boolean old = this.busy;
        this.busy = busy;
        listeners.changed(ChangeType.BUSY, old, busy);
    }

    public int getCapabilities() {
        return capabilities;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProductCode() {
        return productCode;
    }

    /** What DeviceEntityFactory.register files: this entity, under its devId. */
    public DeviceEntity getRegisterInfo() {
        return this;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    public void setWifiDevId(String wifiDevId) {
        this.wifiDevId = wifiDevId;
    }

    /** The LAN address the device is reached at (getIp). */
    public void setIp4Address(String ip4Address) {
        // Only the IPv4 address is watched; setIp6Address stores its value without telling
        // listeners.
        String old = this.ip;
        this.ip = ip4Address;
        listeners.changed(ChangeType.IP, old, ip4Address);
    }

    public void setIp6Address(String ip6Address) {
        this.ip6Address = ip6Address;
    }

    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSupportNetworkQuality(boolean supportNetworkQuality) {
        this.supportNetworkQuality = supportNetworkQuality;
    }

    public void setSmartlinkSeed(int smartlinkSeed) {
        this.smartlinkSeed = smartlinkSeed;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }

    /** When the cloud reported the device bound; 0 when it has not. */
    public long getBindTimestamp() {
        return bindTimestamp;
    }

    /** 1 when the cloud reported the device bound (getBindTimestamp), 0 when not. */
    public int getBindState() {
        // Any nonzero timestamp counts as bound, whatever its value.
        return bindTimestamp == 0 ? 0 : 1;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public boolean supportsNetQuality() {
        return supportNetworkQuality;
    }

    /** The MAC address of its Wi-Fi module. */
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /** The key its local link is secured with. */
    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    /**
     * Returns the entity's own Listeners object, not a copy.
     */
    public Listeners getListeners() {
        return listeners;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /** The device model (getDeviceModel). */
    public void setTypeInfo(DeviceTypeInfo deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /** The security version's name (getSecurityVersionName). */
    public void setSecurityVersion(String securityVersionName) {
        // Unlike the int overload, this changes only the name and tells no listener.
        this.securityVersionName = securityVersionName;
    }

    @Override
    public String toString() {
        return "DeviceEntity{devId='" + devId + "', module='" + module + "', uplusId='" + uplusId + "', ip='" + ip
                + "', port=" + port + '}';
    }
}
