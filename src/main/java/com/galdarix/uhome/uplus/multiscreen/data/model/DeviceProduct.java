/*
 * Holds the product fields of a device-list entry. Category, device type, product number and image
 * address have setters only. Brand, model and bind type can be both set and read. Barcode has a
 * getter but no setter in this class.
 */
package com.galdarix.uhome.uplus.multiscreen.data.model;

/**
 * The product a device is, as the user's device list gives it: brand, model, category, product
 * number, picture and how it was bound.
 */
public class DeviceProduct {

    private String brand;
    private String model;
    private String category;
    private String deviceType;
    private String productNo;
    private String imageAddr1;
    private String bindType;
    private String barcode;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setImageAddr1(String imageAddr1) {
        this.imageAddr1 = imageAddr1;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getBarcode() {
        return barcode;
    }
}
