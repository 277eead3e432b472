/*
 * A process-wide singleton that passes each BLE operation, with its address, UUIDs, value, period
 * and timeout, to a single BleHalImpl it owns. It adds no queueing or threading of its own;
 * results and errors come back only through whatever the dispatcher does.
 */
package com.galdarix.uhome.ble.hal;

public class BleOperator {
    /**
     * Created together with the operator and never reassigned, so every call on the singleton
     * reaches the same dispatcher.
     */
    private final BleHalImpl dispatcher = new BleHalImpl();
    /**
     * Assigned once, lazily, inside the synchronized getInstance.
     */
    private static BleOperator instance;

    private BleOperator() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BleOperator getInstance() {
        if (null == instance) {
            instance = new BleOperator();
        }
        return instance;
    }

    public void startScan(final long period, final long timeout) {
        dispatcher.registerScanCallback(period, timeout);
    }

    public void stopScan(final long period, final long timeout) {
        dispatcher.registerBleStateListener(period, timeout);
    }

    public void clear() {
        dispatcher.stopSearch();
    }

    /**
     * Arguments are passed on unchanged; nothing is checked here, so null addresses or UUIDs reach
     * the dispatcher as they are.
     */
    public void connect(final String address, final long period, final long timeout) {
        dispatcher.connect(address, period, timeout);
    }

    public void disconnect(final String address, final long period, final long timeout) {
        dispatcher.disconnect(address, period, timeout);
    }

    public void readRssi(final String address, final long period, final long timeout) {
        dispatcher.registerConnectStateListener(address, period, timeout);
    }

    public void readCharacteristic(final String address, final String service, final String character, final long period, final long timeout) {
        dispatcher.readCharacteristic(address, service, character, period, timeout);
    }

    public void subscribeCharacteristic(final String address, final String service, final String character) {
        // Subscribing passes 0 for both period and timeout instead of taking them from the caller.
        dispatcher.enableNotification(address, service, character, 0, 0);
    }

    public void writeCharacteristic(final String address, final String service, final String character, final byte[] value, final long period, final long timeout) {
        dispatcher.writeCharacteristic(address, service, character, value, period, timeout);
    }

    public void unsubscribeCharacteristic(final String address, final String service, final String character) {
        dispatcher.disableIndication(address, service, character);
    }

    public void writeCharacteristicNoResponse(final String address, final String service, final String character, final byte[] value, final long period, final long timeout) {
        dispatcher.writeCharacteristicNoResponse(address, service, character, value, period, timeout);
    }

    public void readDescriptor(final String address, final String service, final String character, final String descriptor, final long period, final long timeout) {
        dispatcher.readDescriptor(address, service, character, descriptor, period, timeout);
    }

    public void writeDescriptor(final String address, final String service, final String character, final String descriptor, final byte[] value, final long period, final long timeout) {
        dispatcher.writeDescriptor(address, service, character, descriptor, value, period, timeout);
    }

    public void enableNotification(final String address, final String service, final String character, final long period, final long timeout) {
        dispatcher.enableNotification(address, service, character, period, timeout);
    }

    public void disableNotification(final String address, final String service, final String character, final long period, final long timeout) {
        dispatcher.enableIndication(address, service, character, period, timeout);
    }
}
