/*
 * Forwarding data source whose real implementation can be set or replaced at any time through
 * setDataSource. Each call reads the current delegate once and forwards its arguments to it. While
 * no delegate is set, or after it is set to null, calls emit one FAILURE result with null data
 * instead of an error.
 */
package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class UpDeviceDataSourceWrapper implements UpDeviceDataSource {
    /**
     * Atomic so a delegate set on one thread is seen by calls on another.
     */
    private AtomicReference<UpDeviceDataSource> dataSourceRef = new AtomicReference<>();

    public void setDataSource(UpDeviceDataSource dataSource) {
        dataSourceRef.set(dataSource);
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean forceUpdate) {
        // Read once into a local so the null check and the call use the same delegate even if it
        // is swapped meanwhile.
        UpDeviceDataSource currentDataSource = dataSourceRef.get();
        if (currentDataSource == null) return Observable.just(this.<List<UpDeviceInfo>>createFailureResult());
        return currentDataSource.getDeviceList(forceUpdate);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceInfo>> getDeviceInfo(String deviceId, String deviceType) {
        UpDeviceDataSource currentDataSource = dataSourceRef.get();
        if (currentDataSource == null) return Observable.just(this.<UpDeviceInfo>createFailureResult());
        return currentDataSource.getDeviceInfo(deviceId, deviceType);
    }

    private <ExtraData> UpDeviceResult<ExtraData> createFailureResult() {
        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null);
    }
}
