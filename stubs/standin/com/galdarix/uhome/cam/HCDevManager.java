package com.galdarix.uhome.cam;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galdarix.uhome.cam.constant.ErrorResult;
import com.galdarix.uhome.cam.interfaces.IHCBindDeviceCallback;
import com.galdarix.uhome.cam.interfaces.IHCCallback;
import com.galdarix.uhome.cam.model.HCDevice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.device.DeviceWorld;
import standin.device.ShadowCloudControlNative;
import standin.device.ShadowConfigNative;

/**
 * STAND-IN for the camera SDK's device manager, which the device SDK loads by name
 * (registry.CamClassRegistry): a camera bind shows the user a code image to hold before the
 * camera; the world's camera that waits for config (of that type id, not yet on a network) reads
 * the network and joins it, then binds itself to the user, and the bind callback gets the camera.
 * A plain image stands for the code.
 */
public final class HCDevManager {
    private static final HCDevManager INSTANCE = new HCDevManager();
    /** The time the camera takes to read the code and join the network. */
    private static final long READ_MS = 200;

    public static HCDevManager getInstance() {
        return INSTANCE;
    }

    public void bindDevice(String ssid, String password, String uplusId, int timeout, IHCCallback qrCallback,
            IHCBindDeviceCallback bindCallback) {
        Bitmap code = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.BLACK);
        qrCallback.onCallback(new ErrorResult(ErrorResult.SUCCESS.getErrorCode(), "code image", code));
        CompletableFuture.delayedExecutor(READ_MS, TimeUnit.MILLISECONDS).execute(() -> {
            for (DeviceWorld.Device camera : DeviceWorld.all()) {
                if (uplusId.equals(camera.uplusId) && !camera.online && camera.ssid == null) {
                    if (ShadowConfigNative.join(camera, ssid, password)) {
                        ShadowCloudControlNative.bindToUser(camera);
                        bindCallback.onSuccess(new HCDevice(camera.devId));
                    } else {
                        bindCallback.onFailure(new ErrorResult("20001", "wrong network password", null));
                    }
                    return;
                }
            }
        });
    }
}
