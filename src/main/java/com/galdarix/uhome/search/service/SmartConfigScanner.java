/*
 * Singleton that registers for smart-config acknowledgements through the inherited nativeSearch
 * and passes each ack arriving in onSmartConfigAck to the SearchRequest saved at registration. The
 * saved receiver changes only when the native call returns 0.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.model.SearchRequest;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 设备扫描服务，启动扫描设备
 */
public class SmartConfigScanner extends SearchBaseService{

    private SearchRequest receiver;

    public static SmartConfigScanner getInstance() {
        return SmartConfigHolder.INSTANCE;
    }

    private static class SmartConfigHolder {
        private static SmartConfigScanner INSTANCE = new SmartConfigScanner();
    }

    private SmartConfigScanner() {
    	 
    }

    /**
     * 注册接收接收者
     */
    public uSDKError registerReceiver(SearchRequest request) {
        // On a nonzero code the previous receiver stays in place; the code is mapped to a
        // uSDKError either way.
        int ret = nativeSearch.registerAckReceiver();
        if(ret == 0) {
            receiver = request;
        }
        return ErrorConst.getErrorConstById(ret).toError();
    }

    /**
     * 取消接收
     */
    public uSDKError unregisterReceiver() {
        int ret = nativeSearch.unregisterAckReceiver();
        if(ret == 0) {
            receiver = null;
        }
        return ErrorConst.getErrorConstById(ret).toError();
    }

    @Override
    protected void onSmartConfigAck(String ssid, int seedId, String ackData) {
        // Acks that arrive with no receiver are logged with their seedId and dropped.
        if(null != receiver) {
            receiver.onAckReceived(ssid, seedId, ackData);
        } else {
            uSDKLogger.w("handleSmartConfigACK seedId = %d,but receiver is null!",seedId);
        }
    }
}
