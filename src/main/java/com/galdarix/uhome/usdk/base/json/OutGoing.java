package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.message.RequestSender2;

/**
 * A message for the native layer: its JSON text and the sender that delivers it.
 */
public abstract class OutGoing {
    @JsonField(serialize = false)
    private RequestSender2 nativeSender;

    public abstract String buildJson();

    public RequestSender2 getNativeSender() {
        return nativeSender;
    }

    public void setNativeSender(RequestSender2 nativeSender) {
        this.nativeSender = nativeSender;
    }
}
