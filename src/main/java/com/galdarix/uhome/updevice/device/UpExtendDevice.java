/*
 * Extends a device with an extension API of type ExtApi that has its own prepare, release and
 * reload steps, each returning an observable result, plus isExtApiPrepared to report whether the
 * API is ready.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.process.UpDeviceProcessor;

import io.reactivex.Observable;

public interface UpExtendDevice<ExtApi> extends UpDevice, UpDeviceProcessor {

    boolean isExtApiPrepared();

    Observable<UpDeviceResult<String>> onPrepareExtApi();

    ExtApi getExtApi();

    Observable<UpDeviceResult<String>> onReleaseExtApi();

    Observable<UpDeviceResult<String>> onReloadExtApi();

    Observable<UpDeviceResult<String>> reload();

}
