/*
 * Wraps a device's base info and a map of extra values into one device record that can also hold
 * its live UpDevice. Base-info queries such as protocol(), deviceId() and typeId() go to the
 * DeviceBaseInfo passed to the constructor. Every other value lives in a DeviceExtras map under
 * ExtraKey strings. setBasic and setProduct store the whole object under a group key and also copy
 * selected fields under dotted keys, so callers can read either form. Identity is fixed at
 * construction from protocol and deviceId, and equals, hashCode and toString rely only on it.
 */
package com.galdarix.uhome.uplus.multiscreen.data.model;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceExtras;

import java.util.Map;

public class DeviceInfo implements UpDeviceInfo {

    /**
     * Keys for the extras map. Group keys such as DI-Basic hold a whole object, and dotted keys
     * such as DI-Basic.room hold one field copied from it. Within this class, only setBasic and
     * setProduct write to these keys.
     */
    public interface ExtraKey {

        String BASIC = "DI-Basic";
        String DISPLAY_NAME = "DI-Basic.displayName";
        String ROOM = "DI-Basic.room";
        String ROOM_ID = "DI-Basic.roomId";
        String ONLINE = "DI-Basic.online";

        String PRODUCT = "DI-Product";
        String BARCODE = "DI-Product.barcode";
        String BRAND = "DI-Product.brand";
        String BINDTYPE = "DI-Product.bindType";

        String RELATION = "DI-Relation";
        String OWNER_ID = "DI-Relation.ownerId";
        String FAMILY_ID = "DI-Relation.familyId";

        String PERMISSION = "DI-Permission";
        String VIEW = "DI-Permission.view";
        String EDIT = "DI-Permission.edit";
        String CTRL = "DI-Permission.ctrl";
        String AUTH_TYPE = "DI-Permission.authType";

        String WARRANTY = "DI-Warranty";
        String ORDER = "DI-Order";
        String CONNECTION_MODE = "DI-ConnectionMode";
    }

    //应用级ID
    private final String identify;
    //设备基本信息，用来实现产品接口
    private final DeviceBaseInfo deviceBaseInfo;
    //设备扩展信息，除了deviceBaseInfo外的其他所有扩展信息
    private final DeviceExtras deviceExtras;
    //设备对象
    private UpDevice device;

    /**
     * Rejects a null base info. The identity is computed once here, so if updateBaseInfo later
     * changes protocol or deviceId, identify, equals and hashCode still use the original values.
     * Extras start empty.
     */
    public DeviceInfo(DeviceBaseInfo deviceBaseInfo) {
        if (deviceBaseInfo == null) {
            throw new IllegalArgumentException("UpDeviceBaseInfo cannot be NULL.");
        }
        this.deviceBaseInfo = deviceBaseInfo;
        deviceExtras = new DeviceExtras();
        identify = UpDeviceHelper.genUniqueId(deviceBaseInfo.protocol(), deviceBaseInfo.deviceId());
    }

    public String getIdentify() {
        return identify;
    }

    public String getDeviceId() {
        return deviceId();
    }

    public String getTypeId() {
        return typeId();
    }


    public UpDevice getDevice() {
        return device;
    }

    public void setDevice(UpDevice device) {
        this.device = device;
    }

    /**
     * Returns null when nothing is stored under BASIC or the stored value is not a DeviceBasic.
     */
    public DeviceBasic getBasic() {
        return getExtra(ExtraKey.BASIC, DeviceBasic.class);
    }

    /**
     * basic must not be null, because its getters are called. Each flat key holds the value its
     * getter returned at the time of this call.
     */
    public void setBasic(DeviceBasic basic) {
        putExtra(ExtraKey.BASIC, basic);
        putExtra(ExtraKey.DISPLAY_NAME, basic.getDisplayName());
        putExtra(ExtraKey.ROOM, basic.getPosition());
        putExtra(ExtraKey.ROOM_ID, basic.getRoomId());
        putExtra(ExtraKey.ONLINE, basic.isOnline());
    }

    public DeviceProduct getProduct() {
        return getExtra(ExtraKey.PRODUCT, DeviceProduct.class);
    }

    /**
     * product must not be null. Barcode, brand and bindType are copied under their own keys next
     * to the whole object.
     */
    public void setProduct(DeviceProduct product) {
        putExtra(ExtraKey.PRODUCT, product);
        putExtra(ExtraKey.BARCODE, product.getBarcode());
        putExtra(ExtraKey.BRAND, product.getBrand());
        putExtra(ExtraKey.BINDTYPE, product.getBindType());
    }


    @Override
    public String protocol() {
        return this.deviceBaseInfo.protocol();
    }

    @Override
    public String deviceId() {
        return this.deviceBaseInfo.deviceId();
    }

    @Override
    public String typeId() {
        return this.deviceBaseInfo.typeId();
    }

    @Override
    public String typeName() {
        return this.deviceBaseInfo.typeName();
    }

    @Override
    public String typeCode() {
        return this.deviceBaseInfo.typeCode();
    }

    @Override
    public String model() {
        return this.deviceBaseInfo.model();
    }

    @Override
    public String prodNo() {
        return this.deviceBaseInfo.prodNo();
    }

    @Override
    public String parentId() {
        return this.deviceBaseInfo.parentId();
    }

    @Override
    public String subDevNo() {
        return this.deviceBaseInfo.subDevNo();
    }

    @Override
    public int getExtrasCount() {
        return deviceExtras != null ? deviceExtras.getExtrasCount() : 0;
    }

    public <T> T getExtra(String key, Class<T> valueType) {
        return getExtra(key, valueType, null);
    }

    /**
     * Returns the stored value only if it is already of valueType, with no conversion. For
     * example, if ONLINE holds Boolean true, getExtra(ONLINE, Boolean.class, false) returns true.
     * If it held the string "true", the call returns false. A missing key gives null, which fails
     * isInstance and so also yields the default. A blank key skips the lookup.
     */
    public <T> T getExtra(String key, Class<T> valueType, T defaultValue) {
        if (UpDeviceHelper.isBlank(key)) {
            return defaultValue;
        }
        Object value = getExtra(key);
        return valueType.isInstance(value) ? valueType.cast(value) : defaultValue;
    }

    @Override
    public Object getExtra(String key) {
        return deviceExtras != null ? deviceExtras.getExtra(key) : null;
    }

    @Override
    public void putExtra(String key, Object value) {
        if (deviceExtras != null) {
            deviceExtras.putExtra(key, value);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        return deviceExtras != null ? deviceExtras.getExtras() : null;
    }

    @Override
    public void putExtras(Map<String, Object> map) {
        if (deviceExtras != null) {
            deviceExtras.putExtras(map);
        }
    }

    @Override
    public void updateInfo(UpDeviceInfo newInfo) {
        if (updateBaseInfo(newInfo)) {
            putExtras(newInfo.getExtras());
        }
    }

    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo newInfo) {
        return deviceBaseInfo.updateBaseInfo(newInfo);
    }

    @Override
    public UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo subDevBaseInfo) {
        if (subDevBaseInfo instanceof DeviceBaseInfo) {
            DeviceBaseInfo newBaseInfo = (DeviceBaseInfo) subDevBaseInfo;
            if (UpDeviceHelper.isBlank(newBaseInfo.typeId())) {
                newBaseInfo.setTypeId(typeId());
            }
            if (UpDeviceHelper.isBlank(newBaseInfo.typeName())) {
                newBaseInfo.setTypeName(typeName());
            }
            if (UpDeviceHelper.isBlank(newBaseInfo.model())) {
                newBaseInfo.setModel(model());
            }
            if (UpDeviceHelper.isBlank(newBaseInfo.prodNo())) {
                newBaseInfo.setProdNo(prodNo());
            }
            return new DeviceInfo(newBaseInfo);
        }
        return null;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "identify='" + identify + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return identify.equals(that.identify);
    }

    @Override
    public int hashCode() {
        return identify.hashCode();
    }

}
