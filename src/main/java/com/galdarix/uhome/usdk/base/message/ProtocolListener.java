/*
 * ProtocolCallback used by MessageCommunicator: incoming messages go on to
 * ProtocolProcessor.handleInComing, while parse errors, send errors and finished sends are only
 * logged.
 */
package com.galdarix.uhome.usdk.base.message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.protocol.ProtocolCallback;

/**
 * 模块名称:协议处理回调类
 */
public class ProtocolListener implements ProtocolCallback {
    @Override
    public void onInComing(InComing inComing) {
        ProtocolProcessor.handleInComing(inComing);
    }

    @Override
    public void onParsePacketError(String jsonString) {
        uSDKLogger.e("onParsePacketError : %s", jsonString);
    }

    @Override
    public void onSendError(BasicReq basicReq) {
        uSDKLogger.e("onSendError : %s", basicReq);
    }

    @Override
    public void onSendFinished(BasicReq basicReq) {
        uSDKLogger.d("onSendFinished : %s", basicReq);
    }
}
