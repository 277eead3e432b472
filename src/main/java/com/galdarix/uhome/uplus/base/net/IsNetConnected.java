/*
 * Use case that asks the data source once whether the network is connected and emits that Boolean
 * as a single-item Observable.
 */
package com.galdarix.uhome.uplus.base.net;

import com.galdarix.uhome.uplus.base.RxInternalUseCase;

import io.reactivex.Observable;

public class IsNetConnected extends RxInternalUseCase<Void, Boolean> {
    private NetStateDataSource dataSource;
    public IsNetConnected(NetStateDataSource dataSource) {
        this.dataSource = dataSource;
    }
    @Override
    protected Observable<Boolean> buildUseCaseObservable(Void param) {
        return dataSource.isConnectedAsSingle().toObservable();
    }
}
