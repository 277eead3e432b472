/*
 * Use case that reads the current network state once from the data source and emits it as a
 * single-item Observable.
 */
package com.galdarix.uhome.uplus.base.net;

import com.galdarix.uhome.uplus.base.RxInternalUseCase;

import io.reactivex.Observable;

public class GetNetState extends RxInternalUseCase<Void, NetState> {
    private NetStateDataSource dataSource;
    public GetNetState(NetStateDataSource dataSource) {
        this.dataSource = dataSource;
    }
    @Override
    protected Observable<NetState> buildUseCaseObservable(Void param) {
        return dataSource.getNetStateAsSingle().toObservable();
    }
}
