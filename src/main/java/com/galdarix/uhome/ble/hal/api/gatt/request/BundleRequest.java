/*
 * Runs a connect as one queued request. If the connection is already in state 4, it answers the
 * service description at once. Otherwise it connects, asks for a 512-byte MTU once the link
 * reaches state 2, then discovers the services and answers their description. A refused MTU
 * request or a failed MTU change is marked on the connection while discovery continues; a failed
 * discovery fails the request.
 */
package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Connects: opens GATT, asks for a larger MTU, discovers the services and answers the GATT
 * profile ("extra.gatt.profile") that the native side reads the device's layout from.
 */
public class BundleRequest extends BleRequest {
    private static final int MTU = 512;

    public BundleRequest(ICallback<Bundle> callback) {
        super(callback);
    }

    @Override
    protected boolean start() {
        // Any state other than 4 starts a new connect; a false return from connect makes execute
        // fail the request.
        if (connection.getState() == 4) {
            answerProfile();
            return true;
        }
        return connection.connect();
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        // The base class fails the request for any state other than 2, so the MTU request below
        // runs only when the link is up.
        super.onConnectionStateChange(status, newState);
        if (newState == 2 && !connection.requestMtu(MTU)) {
            connection.markRequestFailed();
            discover();
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // A failed MTU change is recorded but does not stop the request: discovery runs on either
        // outcome.
        if (status != 0) {
            connection.markRequestFailed();
        }
        discover();
    }

    private void discover() {
        if (!connection.discoverServices()) {
            fail(ErrorConst.ERR_INTERNAL);
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        if (status == 0) {
            answerProfile();
        } else {
            fail(ErrorConst.ERR_INTERNAL);
        }
    }

    private void answerProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("extra.gatt.profile", connection.describeServices());
        succeed(bundle);
    }
}
