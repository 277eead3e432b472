/*
 * Response type that adds nothing to BasicResp; its toString returns exactly the inherited string.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

public class GatewayStartPairingResp extends BasicResp {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        return sb.toString();
    }

}
