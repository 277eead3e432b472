/*
 * Records a BLE binding as a server-receive span under the caller's client-send node and its BLE
 * configuration step as a client-send span, all through TraceManager. Each start returns the node
 * that the matching result call needs, and both share a span name.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;

/**
 * Traces of a BLE binding and of its BLE configuration step.
 */
public class TraceService {
    private static final TraceService INSTANCE = new TraceService();

    public static TraceService getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Starts the binding's trace with its parameters; the password is not recorded.
     */
    public TraceNode createBleBindNode(String devId, String ssid, String password, String bssid, int timeout, TraceNode csNode) {
        return TraceManager.getInstance().beginNode(SpanType.SR, csNode, "bleBind", devId, "ssid", ssid,
                "bssid", bssid, "timeout", timeout);
    }

    /**
     * Opens the same bleBind span as createBleBindNode without a device id or parameters, so
     * reportBleBindResult closes either kind.
     */
    public TraceNode createEmptyBleBindNode(TraceNode csNode) {
        return TraceManager.getInstance().beginNode(SpanType.SR, csNode, "bleBind", null);
    }

    public void reportBleBindResult(int code, String devId, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "bleBind", devId);
    }

    public TraceNode startBleConfigTrace(String devId, TraceNode parent) {
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "bleConfig", devId);
    }

    public void finishBleConfigTrace(int code, String devId, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "bleConfig", devId);
    }
}
