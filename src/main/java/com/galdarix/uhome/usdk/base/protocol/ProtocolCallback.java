package com.galdarix.uhome.usdk.base.protocol;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.InComing;

/**
 * Told of each parsed message and of send and parse failures.
 */
public interface ProtocolCallback {
    void onInComing(InComing inComing);

    void onParsePacketError(String packet);

    void onSendError(BasicReq request);

    void onSendFinished(BasicReq request);
}
