package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Receives the reply to a request sent to the native layer, or a reply holding ERR_USDK_TIMEOUT.
 */
public interface RequestCallback {
    void onResp(BasicResp resp);
}
