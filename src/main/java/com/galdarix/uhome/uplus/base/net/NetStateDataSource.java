package com.galdarix.uhome.uplus.base.net;

import io.reactivex.n;
import io.reactivex.w;

/**
 * Each reading comes three ways: plain, as a one-off value, or, for the net state, as a stream.
 */
public interface NetStateDataSource {
    NetState getNetState();
    w<NetState> getNetStateAsSingle();
    n<NetState> getNetStateObservable();
    boolean isConnected();
    w<Boolean> isConnectedAsSingle();
}
