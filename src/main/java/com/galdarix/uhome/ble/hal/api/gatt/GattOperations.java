/*
 * Lists the GATT calls the native side makes on a connected device. Each call names the device,
 * service and characteristic (and the descriptor where one is needed) by string id. Calls with a
 * (userData1, userData2) pair get it back with their response; the two disable calls carry no
 * pair, so no response is tied to them.
 */
package com.galdarix.uhome.ble.hal.api.gatt;

/**
 * The native side's GATT requests on a connected device.
 */
public interface GattOperations {
    void readCharacteristic(String deviceId, String serviceId, String characteristicId, long userData1, long userData2);

    void writeCharacteristic(String deviceId, String serviceId, String characteristicId, byte[] data, long userData1, long userData2);

    void writeCharacteristicNoResponse(String deviceId, String serviceId, String characteristicId, byte[] data, long userData1, long userData2);

    void readDescriptor(String deviceId, String serviceId, String characteristicId, String descriptorId, long userData1, long userData2);

    void writeDescriptor(String deviceId, String serviceId, String characteristicId, String descriptorId, byte[] data, long userData1, long userData2);

    void enableNotification(String deviceId, String serviceId, String characteristicId, long userData1, long userData2);

    void disableNotification(String deviceId, String serviceId, String characteristicId);

    void enableIndication(String deviceId, String serviceId, String characteristicId, long userData1, long userData2);

    void disableIndication(String deviceId, String serviceId, String characteristicId);
}
