/*
 * Adds the reported token to BasicNotify and returns a new InvalidTokenHandler on each
 * getNotifyHandler call.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.InvalidTokenHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * invalid_token_notify: the user's token is no longer valid.
 */
public class InvalidTokenNotify extends BasicNotify {
    /**
     * The only field this class adds; it has no toString override to print it.
     */
    @JsonField(name = "token")
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new InvalidTokenHandler();
    }
}
