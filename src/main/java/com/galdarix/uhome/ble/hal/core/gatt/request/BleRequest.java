/*
 * Describes one BLE operation as a value that does not change after construction. It holds a mode,
 * a device address, service, characteristic and descriptor UUID strings, bytes to write and a
 * result callback. Instances come only from the static factories, and each factory fills just the
 * fields its mode uses, leaving the rest null. Search and stop-search carry no address, only the
 * two descriptor factories set a descriptor UUID, and only the three write factories set a value.
 */
package com.galdarix.uhome.ble.hal.core.gatt.request;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * One request that BleHal hands to BleServiceImpl: what to do, on which device, characteristic or
 * descriptor, with which value, and the callback that gets the result bundle.
 */
public class BleRequest {

    /**
     * Each mode is set by exactly one factory method below.
     */
    public enum RequestMode {
        SEARCH,
        SEARCH_STOP,
        CONNECT,
        DISCONNECT,
        WRITE_CHARACTERISTIC,
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC_NO_RSP,
        WRITE_DESCRIPTOR,
        READ_DESCRIPTOR,
        ENABLE_NOTIFICATION,
        DISABLE_NOTIFICATION,
        ENABLE_INDICATION,
        DISABLE_INDICATION
    }

    private final RequestMode requestMode;
    private final String address;
    private final String serviceUuid;
    private final String characteristicUuid;
    private final String descriptorUuid;
    /**
     * Set only by writeCharacteristic, writeCharacteristicNoResponse and writeDescriptor; every
     * other mode leaves it null.
     */
    private final byte[] value;
    private final ICallback<Bundle> callback;

    /**
     * Private, so the factories are the only way to build a request, which keeps each mode paired
     * with the fields that mode uses.
     */
    private BleRequest(RequestMode requestMode, String address, String serviceUuid, String characteristicUuid,
                       String descriptorUuid, byte[] value, ICallback<Bundle> callback) {
        this.requestMode = requestMode;
        this.address = address;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.value = value;
        this.callback = callback;
    }

    /**
     * Shorthand for modes that need neither a descriptor nor a value; passing null for the address
     * and UUIDs gives the search modes.
     */
    private static BleRequest of(RequestMode mode, String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest(mode, address, service, character, null, null, callback);
    }

    /**
     * Searching addresses no device, so the address, service and characteristic all stay null.
     */
    public static BleRequest search(ICallback<Bundle> callback) {
        return of(RequestMode.SEARCH, null, null, null, callback);
    }

    public static BleRequest searchStop(ICallback<Bundle> callback) {
        return of(RequestMode.SEARCH_STOP, null, null, null, callback);
    }

    /**
     * Connecting needs only the device address; both UUIDs stay null.
     */
    public static BleRequest connect(String address, ICallback<Bundle> callback) {
        return of(RequestMode.CONNECT, address, null, null, callback);
    }

    public static BleRequest disconnect(String address, ICallback<Bundle> callback) {
        return of(RequestMode.DISCONNECT, address, null, null, callback);
    }

    public static BleRequest readCharacteristic(String address, String service, String character, ICallback<Bundle> callback) {
        return of(RequestMode.READ_CHARACTERISTIC, address, service, character, callback);
    }

    public static BleRequest writeCharacteristic(String address, String service, String character, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest(RequestMode.WRITE_CHARACTERISTIC, address, service, character, null, value, callback);
    }

    /**
     * Carries the same fields as writeCharacteristic; only the mode tells the two apart.
     */
    public static BleRequest writeCharacteristicNoResponse(String address, String service, String character, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest(RequestMode.WRITE_CHARACTERISTIC_NO_RSP, address, service, character, null, value, callback);
    }

    public static BleRequest readDescriptor(String address, String service, String character, String descriptor, ICallback<Bundle> callback) {
        return new BleRequest(RequestMode.READ_DESCRIPTOR, address, service, character, descriptor, null, callback);
    }

    public static BleRequest writeDescriptor(String address, String service, String character, String descriptor, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest(RequestMode.WRITE_DESCRIPTOR, address, service, character, descriptor, value, callback);
    }

    public static BleRequest enableNotification(String address, String service, String character, ICallback<Bundle> callback) {
        return of(RequestMode.ENABLE_NOTIFICATION, address, service, character, callback);
    }

    /**
     * Takes the same fields as enableNotification, with only the mode differing.
     */
    public static BleRequest disableNotification(String address, String service, String character, ICallback<Bundle> callback) {
        return of(RequestMode.DISABLE_NOTIFICATION, address, service, character, callback);
    }

    public static BleRequest enableIndication(String address, String service, String character, ICallback<Bundle> callback) {
        return of(RequestMode.ENABLE_INDICATION, address, service, character, callback);
    }

    public static BleRequest disableIndication(String address, String service, String character, ICallback<Bundle> callback) {
        return of(RequestMode.DISABLE_INDICATION, address, service, character, callback);
    }

    public RequestMode getRequestMode() {
        return requestMode;
    }

    public String getAddress() {
        return address;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getCharacteristicUuid() {
        return characteristicUuid;
    }

    public String getDescriptorUuid() {
        return descriptorUuid;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this request's
     * value.
     */
    public byte[] getValue() {
        return value;
    }

    public ICallback<Bundle> getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Prints only the mode, address and characteristic. Two requests on the same
        // characteristic UUID under different services, or with different values, print the same
        // text.
        return "BleRequest{" + requestMode + ", " + address + ", " + characteristicUuid + '}';
    }
}
