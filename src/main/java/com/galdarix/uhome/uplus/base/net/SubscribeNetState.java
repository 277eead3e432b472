/*
 * Use case that hands subscribers the data source's network state Observable unchanged, rather
 * than converting a one-shot Single like GetNetState.
 */
package com.galdarix.uhome.uplus.base.net;

import com.galdarix.uhome.uplus.base.RxInternalUseCase;

import io.reactivex.Observable;

public class SubscribeNetState extends RxInternalUseCase<Void, NetState> {

    private NetStateDataSource dataSource;

    public SubscribeNetState(NetStateDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected Observable<NetState> buildUseCaseObservable(Void param) {
        return dataSource.getNetStateObservable();
    }
}
