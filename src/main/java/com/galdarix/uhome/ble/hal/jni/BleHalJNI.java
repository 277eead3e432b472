/*
 * Defines the boundary between native code and Java for the BLE layer. The first group of static
 * methods is called from native code, and each one forwards its arguments unchanged to the
 * BleHalDispatcher singleton. The native methods go the other way: BleHalDispatcher calls them to
 * deliver results, and BleHalDispatcher.ensureInit invokes init. The private constructor leaves
 * the class with static members only.
 */
package com.galdarix.uhome.ble.hal.jni;

public final class BleHalJNI {

	private BleHalJNI() {
	}

	// ---------------------------------------------------------------------------------------------
	// Called from native code
	// ---------------------------------------------------------------------------------------------
	public static void onSearch(long searchCallback, long contextId) {
		BleHalDispatcher.getInstance().startSearch(searchCallback, contextId);

	}

	public static void onStopSearch() {
		BleHalDispatcher.getInstance().stopSearch();
	}

	public static void onConnect(String macAddr, long connectCallback, long contextId) {
		BleHalDispatcher.getInstance().connect(macAddr, connectCallback, contextId);

	}

	public static void onDisconnect(String macAddr, long disconnectCallback, long contextId) {
		BleHalDispatcher.getInstance().disconnect(macAddr, disconnectCallback, contextId);
	}

	public static void onGattRead(String macAddr, String serviceId, String charId, long readCharacteristicCallback, long contextId) {
		BleHalDispatcher.getInstance().readCharacteristic(macAddr, serviceId, charId, readCharacteristicCallback, contextId);
	}

	public static void onGattWrite(String macAddr, String serviceId, String charId, byte[] data,
	                               long writeCharacteristicCallback, long contextId) {
		BleHalDispatcher.getInstance().writeCharacteristic(macAddr, serviceId, charId, data, writeCharacteristicCallback, contextId);
	}

	/**
	 * The only entry point that returns a value: the int from the dispatcher, which is 0 in every
	 * case there, goes back to the native caller.
	 */
	public static int onSetDevConnectStatusListener(String macAddr, long callback, long contextId) {
		return BleHalDispatcher.getInstance().setDevConnectStatusListener(macAddr, callback, contextId);
	}

	/**
	 * Zero for both successCallback and contextId selects the dispatcher's
	 * subscribe-without-handles path, so native callers use that pair to request a plain
	 * subscription.
	 */
	public static void enableCharacteristicNotification(String macAddr, String serviceId, String charId, long successCallback, long contextId) {
		BleHalDispatcher.getInstance().enableCharacteristicNotification(macAddr, serviceId, charId, successCallback, contextId);
	}

	/**
	 * The int returned by the dispatcher's registerBtStateListener is dropped, so this
	 * native-facing method returns nothing.
	 */
	public static void enableBtStatusListener(long callback, long contextId) {
		BleHalDispatcher.getInstance().registerBtStateListener(callback, contextId);

	}

	// ---------------------------------------------------------------------------------------------
	// Implemented in native code
	// ---------------------------------------------------------------------------------------------
	public static native void init();

	/**
	 * The second argument is named ssid here, but sendSearchResp fills it with the scanned
	 * device's mac.
	 */
	public static native void searchResp(int state, String ssid, String deviceName, int rssi, byte[] scanRecord, long searchFunVal, long contextId);

	public static native void connectResp(int code, String address, String name, long connectFunVal, long contextId);

	public static native void disconnectResp(int code, String address, long disconnectFunVal, long contextId);

	public static native void readResp(int code, String address, String serviceId, String charId, byte[] value,
	                                   long readCharacteristicFunVal, long contextId);

	public static native void writeResp(int code, String address, String serviceId, String charId,
	                                    long writeCharacteristicFunVal, long contextId);

	public static native void devConnectStatusResp(int state, String address, long setDevStateFunVal, long contextId);

	public static native void notifyCharacteristicResp(String address, String serviceId, String charId, byte[] value,
	                                                   long changeFunVal, long contextId);

	public static native void btStateNotifyResp(int state, long btStateFunVal, long contextId);

}
