/*
 * Contract for reading network state and connectivity synchronously, once as a Single, or as a
 * stream.
 */
package com.galdarix.uhome.uplus.base.net;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface NetStateDataSource {
    NetState getNetState();
    Single<NetState> getNetStateAsSingle();
    Observable<NetState> getNetStateObservable();
    boolean isConnected();
    Single<Boolean> isConnectedAsSingle();
}
