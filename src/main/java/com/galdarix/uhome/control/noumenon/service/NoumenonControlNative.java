package com.galdarix.uhome.control.noumenon.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * The receiving end of the loop-back to the TV itself as a device: the smart-device side's
 * answers and notifies come in through callback, as the native layer's do.
 */
public class NoumenonControlNative extends BaseNative {
}
