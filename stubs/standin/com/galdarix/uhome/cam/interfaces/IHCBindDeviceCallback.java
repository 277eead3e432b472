package com.galdarix.uhome.cam.interfaces;

import com.galdarix.uhome.cam.constant.ErrorResult;
import com.galdarix.uhome.cam.model.HCDevice;

/** STAND-IN for the camera SDK's bind callback: the bound camera, or the error. */
public interface IHCBindDeviceCallback {
    void onSuccess(HCDevice device);

    void onFailure(ErrorResult error);
}
