/*
 * Base for search services that connects them to SearchEventDispatcher. Loading the class
 * registers SearchProtocol once. Each constructed instance takes the NativeSearchService singleton
 * and adds an anonymous SearchListener that logs every event and forwards it to the matching
 * protected on* hook. The hooks do nothing here, so a subclass receives only the events whose
 * hooks it overrides.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.search.notify.SearchEventDispatcher;
import com.galdarix.uhome.search.notify.SearchListener;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;

public class SearchBaseService {

    /**
     * The shared native search handle; BleSearchService calls startSearch2 and stopSearch2 on it.
     */
    protected NativeSearchService nativeSearch;

    static {
        // Runs once, when the class is first initialized, before any instance exists.
        SearchProtocol.register();
    }

    /**
     * Package-private, so only subclasses and classes in this package can construct it. Each
     * instance adds another dispatcher listener that is never removed, so two instances would both
     * receive every event.
     */
    SearchBaseService() {
        this.nativeSearch = NativeSearchService.getInstance();

        SearchEventDispatcher.getInstance().addListener(new SearchListener() {

            @Override
            public void notifyControlDeviceUpdate(String type, DeviceEntity deviceInfo) {
                uSDKLogger.d("SEARCH", "LO", "notifyControlDeviceUpdate deviceInfo: %s ", new Object[]{deviceInfo});
                SearchBaseService.this.onControlDeviceUpdate(type, deviceInfo);
            }

            @Override
            public void notifyControlDeviceDelete(String type, String devId, int reason) {
                uSDKLogger.d("SEARCH", "LO", "notifyControlDeviceDelete devId:%s reason : %d",
                        new Object[]{devId, reason});
                SearchBaseService.this.onControlDeviceDelete(type, devId, reason);
            }

            @Override
            public void notifySmartConfigAck(String devId, int seedId, String uplusId) {
                uSDKLogger.d("SEARCH", "SCK", "notifySmartConfigACK, devId %s seedId %d",
                        new Object[]{devId, seedId});
                SearchBaseService.this.onSmartConfigAck(devId, seedId, uplusId);
            }

            @Override
            public void notifyConfigDeviceFound(String devId, String bleDevId, String devName,
                          int devMainType, int devMinorType, String productCode,
                          int isWifiDirect, int signal, int triggerConfigurable) {
                uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceFound, devId=%s-%s-%s",
                        new Object[]{devId, devName, bleDevId});
                SearchBaseService.this.onConfigDeviceFound(devId, bleDevId, devName, devMainType, devMinorType
                        , productCode, isWifiDirect, signal, triggerConfigurable);
            }

            @Override
            public void notifyConfigDeviceDelete(String devId, int reason) {
                uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceDel, devId:%s reason : %d",
                        new Object[]{devId, reason});
                SearchBaseService.this.onConfigDeviceDelete(devId, reason);
            }
        });
    }

    /**
     * These default hooks are empty. BleSearchService overrides all of them except
     * onSmartConfigAck, so smart-config acks reach no handler there.
     */
    protected void onConfigDeviceFound(String devId, String bleDevId, String devName,
                                       int devMainType, int devMinorType, String productCode,
                                       int isWifiDirect, int signal, int triggerConfigurable) {
    }

    protected void onConfigDeviceDelete(String devId, int reason) {
    }

    protected void onSmartConfigAck(String devId, int seedId, String uplusId) {
    }

    protected void onControlDeviceUpdate(String type, DeviceEntity deviceInfo) {
    }

    protected void onControlDeviceDelete(String type, String devId, int reason) {
    }
}
