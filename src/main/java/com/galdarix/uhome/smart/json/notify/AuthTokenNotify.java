/*
 * Carries the auth token notify. The JsonField names give the keys st, token and from.
 * AuthTokenHandler is built new for each call.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.AuthTokenHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_auth_token_notify: the device auth token and its state.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class AuthTokenNotify extends BasicNotify {
    /**
     * st is the state that goes with the token; it is read from the key st.
     */
    @JsonField(name = "st")
    private int st;

    @JsonField(name = "token")
    private String token;

    /**
     * from defaults to 0 when the key is absent, which is neither 8 nor 3.
     */
    @JsonField(name = "from")
    private int from;

    /**
     * A new handler per call, so nothing is kept between token notifies.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new AuthTokenHandler();
    }

    public int getSt() {
        return st;
    }

    public String getToken() {
        return token;
    }

    public int getFrom() {
        return from;
    }

    /**
     * The string includes the token value itself.
     */
    @Override
    public String toString() {
        return "AuthTokenNotify{st=" + st + ", token=" + token + ", from=" + from + '}';
    }
}
