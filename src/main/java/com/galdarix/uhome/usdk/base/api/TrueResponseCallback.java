package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * A RequestCallback that is also told of every real reply of the expected class, even one that
 * arrives after the request has timed out.
 */
public interface TrueResponseCallback extends RequestCallback {
    void onTrueResp(BasicResp resp);
}
