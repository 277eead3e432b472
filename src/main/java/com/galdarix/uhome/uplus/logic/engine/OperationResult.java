package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

/**
 * The engine's answer to an operation; the message is its data and its extra info.
 */
public class OperationResult extends UpDeviceResult<String> {

    public OperationResult(ErrorCode errorCode, String info) {
        super(errorCode, info, null, info);
    }
}
