package com.galdarix.uhome.cam.interfaces;

import com.galdarix.uhome.cam.constant.ErrorResult;

/** STAND-IN for the camera SDK's result callback (the code image to show, or an error). */
public interface IHCCallback {
    void onCallback(ErrorResult result);
}
