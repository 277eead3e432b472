/*
 * Singleton bridge to one SearchNative instance. Each search and ack method logs the call,
 * forwards it to the matching native method and returns the native code unchanged. The constructor
 * registers MessageCommunicator as the native user package receiver.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class NativeSearchService implements RequestSender2 {
    private SearchNative nativeSearch;

    private static class Holder {
        private static NativeSearchService INSTANCE = new NativeSearchService();
    }

    public static NativeSearchService getInstance() {
        return Holder.INSTANCE;
    }

    private NativeSearchService() {
        // Created once with the singleton, so every caller shares one native search object and one
        // receiver registration.
        nativeSearch = new SearchNative();
        nativeSearch.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    @Override
    public int send(BasicReq cmd) {

        return 0;
    }

    public int startSearch2(final int searchType) {
        uSDKLogger.d("SEARCH", "LO", "startSearch(%d).", searchType);
        // searchType is passed through unchecked; callers such as tryStartNative treat a return of
        // 0 as success.
        final int ret = nativeSearch.startSearch(searchType);
        uSDKLogger.d("SEARCH", "LO", "startSearch(%d) ret %d.", searchType,ret);
        return ret;
    }

    public int stopSearch2(final int searchType) {
        uSDKLogger.d("SEARCH", "LO", "stopSearch(%d).", searchType);
        final int ret = nativeSearch.stopSearch(searchType);
        uSDKLogger.d("SEARCH", "LO", "stopSearch(%d) ret %d.", searchType,ret);
        return ret;
    }

    public int registerAckReceiver(){
        uSDKLogger.d("SEARCH", "SCK", "registerACKReceiver().");
        final int ret = nativeSearch.smlkOpenAck();
        uSDKLogger.d("SEARCH", "SCK", "registerACKReceiver() ret %d.", ret);
        return ret;
    }

    public int unregisterAckReceiver(){
        uSDKLogger.d("SEARCH", "SCK", "unregisterACKReceiver().");
        final int ret = nativeSearch.smlkCloseAck();
        uSDKLogger.d("SEARCH", "SCK", "unregisterACKReceiver() ret %d.", ret);
        return ret;
    }
}
