package com.galdarix.uhome.uplus.base.net;

import com.galdarix.uhome.uplus.base.RxInternalUseCase;

import io.reactivex.n;

/**
 * Reports connectivity once through isConnectedAsSingle and does not track later changes.
 */
public class IsNetConnected extends RxInternalUseCase<Void, Boolean> {
    private NetStateDataSource dataSource;
    public IsNetConnected(NetStateDataSource dataSource) {
        this.dataSource = dataSource;
    }
    @Override
    protected n<Boolean> buildUseCaseObservable(Void param) {
        return dataSource.isConnectedAsSingle().b();
    }
}
