/*
 * Relays BLE operations between native code and the platform BLE layer. Requests arrive through
 * BleHalJNI's static entry points, are logged, and are forwarded to the BleOperator singleton.
 * Results come back through the send*Resp methods, which hand them to BleHalJNI's native
 * functions. Before that hand-off, null strings become "" and a null read value becomes an empty
 * array. Each request carries a callback handle and a context id as longs, which are passed
 * through unchanged so the matching response can return them. enableCharacteristicNotification is
 * the exception: it inspects them to choose between two operator calls. ensureInit runs the native
 * init under double-checked locking.
 */
package com.galdarix.uhome.ble.hal.jni;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.ble.hal.BleOperator;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleHalDispatcher {
	/**
	 * Read without the lock on the fast path of ensureInit and set only inside the synchronized
	 * block, so once true no thread locks again.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	private BleHalDispatcher() {
	}

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches InstanceHolder, and the JVM's
	 * class initialisation makes that creation happen once even under concurrent calls.
	 */
	private static class InstanceHolder {
		private static BleHalDispatcher INSTANCE = new BleHalDispatcher();
	}

	public static BleHalDispatcher getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void ensureInit() {
		if (!initialized.get()) {
			synchronized (this) {
				// Second check under the lock: two threads that both saw false outside wait here,
				// and only the first calls init().
				if (!initialized.get()) {
					// The flag is set only after init() returns, so if init() throws, a later
					// call will try again.
					BleHalJNI.init();
					initialized.set(true);
				}
			}
		}
	}

	public void startSearch(long searchCallback, long contextId) {
		uSDKLogger.i("BLE", "HAL", "onSearch");
		BleOperator.getInstance().startScan(searchCallback, contextId);
	}

	public void stopSearch() {
		uSDKLogger.i("BLE", "HAL", "onStopSearch");
		BleOperator.getInstance().clear();
	}

	/**
	 * Only name is replaced when null; mac and scanRecord reach native code as given.
	 */
	public void sendSearchResp(int state, String mac, String name, int rssi, byte[] scanRecord, long searchCallback, long contextId) {
		BleHalJNI.searchResp(state, mac, name == null ? "" : name, rssi, scanRecord, searchCallback, contextId);

	}

	@SuppressWarnings("unused")
	private String describeSearchState(int state) {
		switch (state) {
			case 1:
				return "1:STARTED";

			case 2:
				return "2:STOPPED";
			case 3:
				return "3:CANCELED";
			case 4:
				return "4:FOUNDED";
			case 5:
				return "5:START_FAIL";
			default:
				return state + ":Unknown";
		}
	}

	public void connect(String address, long connectCallback, long contextId) {
		// Logs the callback handle and context id as numbers so a request line can be matched with
		// the later sendConnectResp line carrying the same handle.
		uSDKLogger.d("BLE", "HAL", "onConnect address = %s,respFunc = %d, ctx = %d", address, connectCallback, contextId);
		BleOperator.getInstance().connect(address, connectCallback, contextId);
	}

	public void sendConnectResp(int resultCode, String address, String deviceName, long connectFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "sendConnectResp address = %s, func = %s, code = %d", address, connectFunVal, resultCode);
		BleHalJNI.connectResp(resultCode,
				address == null ? "" : address, deviceName == null ? "" : deviceName, connectFunVal, contextId);
	}

	public void disconnect(String address, long disconnectCallback, long contextId) {
		uSDKLogger.d("BLE", "HAL", "onDisconnect address = %s,respFunc = %d, ctx = %d", address, disconnectCallback, contextId);
		BleOperator.getInstance().disconnect(address, disconnectCallback, contextId);
	}

	public void sendDisconnectResp(int resultCode, String address, long disconnectFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "sendDisconnectResp address = %s, func = %s, code = %d", address, disconnectFunVal, resultCode);
		BleHalJNI.disconnectResp(resultCode, address == null ? "" : address, disconnectFunVal, contextId);
	}

	public void readCharacteristic(String address, String serviceId, String charId, long readCharacteristicCallback, long contextId) {
		uSDKLogger.d("BLE", "HAL", "onReadCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d", address, charId, readCharacteristicCallback, contextId);
		BleOperator.getInstance().readCharacteristic(address, serviceId, charId, readCharacteristicCallback, contextId);
	}

	/**
	 * A null value is sent as a zero-length array, and null address, service or characteristic ids
	 * as "", so native code always receives non-null arguments here.
	 */
	public void sendReadResp(int resultCode, String address, String serviceId, String charId, byte[] value, long readCharacteristicFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "sendReadResp address = %s,character = %s,func = %s, code = %d, data = %s", address, charId, readCharacteristicFunVal, resultCode, StringUtil.printHex(value));
		BleHalJNI.readResp(resultCode,
				address == null ? "" : address, serviceId == null ? "" : serviceId,
				charId == null ? "" : charId, value == null ? new byte[0] : value,
				readCharacteristicFunVal, contextId);
	}

	public void writeCharacteristic(String address, String serviceId, String charId, byte[] data,
	                                long writeCharacteristicCallback,
	                                long contextId) {
		uSDKLogger.d("BLE", "HAL", "onWriteCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d", address, charId, writeCharacteristicCallback, contextId);
		BleOperator.getInstance().writeCharacteristic(address, serviceId, charId, data, writeCharacteristicCallback, contextId);
	}

	public void sendWriteResp(int resultCode, String address, String serviceId, String charId, long writeCharacteristicFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "sendWriteResp address = %s,character = %s,func = %s, code = %d", address, charId, writeCharacteristicFunVal, resultCode);
		BleHalJNI.writeResp(resultCode,
				address == null ? "" : address, serviceId == null ? "" : serviceId,
				charId == null ? "" : charId,
				writeCharacteristicFunVal, contextId);
	}

	/**
	 * Forwards the callback and context to BleOperator.readRssi and returns 0 without depending on
	 * that call's outcome, so the native caller always sees 0.
	 */
	public int setDevConnectStatusListener(String macAddr, long callback, long contextId) {
		uSDKLogger.d("BLE", "HAL", "onSetDevConnectStateListener %s-%d-%d", macAddr, callback, contextId);
		BleOperator.getInstance().readRssi(macAddr, callback, contextId);
		return 0;
	}

	public void sendDevConnectStatusResp(int state, String address, long setDevConnectFuncVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "devConnectStateResp address = %s,state = %s,func = %s", address, describeDevConnectState(state), setDevConnectFuncVal);
		BleHalJNI.devConnectStatusResp(state, address == null ? "" : address, setDevConnectFuncVal, contextId);
	}

	/**
	 * Builds a log label only: 0 gives "0:CONNECTED", 1 gives "1:DISCONNECTED", any other value
	 * such as 7 gives "7:UnKnown".
	 */
	private String describeDevConnectState(int state) {

		switch (state) {
			case 0:
				return "0:CONNECTED";
			case 1:
				return "1:DISCONNECTED";

			default:
				return state + ":UnKnown";
		}
	}

	public void enableCharacteristicNotification(String macAddr, String serviceId, String charId, long successCallback, long contextId) {
		uSDKLogger.i("BLE", "HAL", "onEnableCharacteristicNotification address = %s,character = %s", macAddr, charId);
		// A callback and context that are both zero take the subscribeCharacteristic path, which
		// receives no handles; if either one is non-zero, both handles go to enableNotification.
		// For example, callback 0 with context 5 still uses enableNotification.
		if (0 == successCallback && 0 == contextId) {
			BleOperator.getInstance().subscribeCharacteristic(macAddr, serviceId, charId);
		} else {
			BleOperator.getInstance().enableNotification(macAddr, serviceId, charId, successCallback, contextId);
		}
	}

	/**
	 * Unlike sendReadResp, value is passed to native code as given, with no empty-array
	 * substitution; only the three strings are defaulted to "".
	 */
	public void sendCharacteristicNotificationResp(String address, String serviceId, String charId, byte[] value,
	                                               long operationFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "characteristicNotificationResp %s (%s) = %s", address, charId, StringUtil.printHex(value));
		BleHalJNI.notifyCharacteristicResp(
				address == null ? "" : address,
				serviceId == null ? "" : serviceId,
				charId == null ? "" : charId,
				value, operationFunVal, contextId);
	}

	/**
	 * Hands the callback and context to BleOperator.stopScan and returns 0 regardless of what that
	 * call does.
	 */
	public int registerBtStateListener(long callback, long contextId) {
		uSDKLogger.d("BLE", "HAL", "onRegisterBtStateListener %d-%d", callback, contextId);
		BleOperator.getInstance().stopScan(callback, contextId);
		return 0;
	}

	public void sendBtStateNotifyResp(int state, long btStatusFunVal, long contextId) {
		uSDKLogger.d("BLE", "HAL", "btStateNotifyResp state = %s,func = %s", describeBtState(state), btStatusFunVal);
		BleHalJNI.btStateNotifyResp(state, btStatusFunVal, contextId);
	}

	/**
	 * Log label only: 1 through 4 map to CLOSED, OPENED, CLOSING and OPENING, and anything else,
	 * such as 0, gives "0:UnKnown".
	 */
	private String describeBtState(int state) {

		switch (state) {
			case 1:
				return "1:CLOSED";
			case 2:
				return "2:OPENED";
			case 3:
				return "3:CLOSING";
			case 4:
				return "4:OPENING";
			default:
				return state + ":UnKnown";
		}
	}

}
