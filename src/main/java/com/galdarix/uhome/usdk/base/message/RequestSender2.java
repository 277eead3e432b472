package com.galdarix.uhome.usdk.base.message;

import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Hands a request to the native layer; 0 means accepted.
 */
public interface RequestSender2 {
    int send(BasicReq request);
}
