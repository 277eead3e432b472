/*
 * Signals that the gateway reached its server; apart from the from field it carries no data, so
 * the notice's type alone selects the ServerConnectHandler that getNotifyHandler creates.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.ServerConnectHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_server_connect_notify: the gateway reached its server.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class ServerConnectNotify extends BasicNotify {
    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Built anew on every call.
        return new ServerConnectHandler();
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ServerConnectNotify{from=" + from + '}';
    }
}
