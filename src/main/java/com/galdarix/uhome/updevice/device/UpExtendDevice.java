package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.process.UpDeviceProcessor;

import io.reactivex.n;

/**
 * A device with an extra API of type ExtApi, which has its own prepare, release and reload steps.
 */
public interface UpExtendDevice<ExtApi> extends UpDevice, UpDeviceProcessor {

    boolean isExtApiPrepared();

    n<UpDeviceResult<String>> onPrepareExtApi();

    ExtApi getExtApi();

    n<UpDeviceResult<String>> onReleaseExtApi();

    n<UpDeviceResult<String>> onReloadExtApi();

    n<UpDeviceResult<String>> reload();

}
