package com.galdarix.uhome.uplus.base;

import io.reactivex.Observable;

/**
 * A use case of the library itself, run as an Observable built from its parameter.
 */
public abstract class RxInternalUseCase<P, R> {
    protected abstract Observable<R> buildUseCaseObservable(P param);
}
