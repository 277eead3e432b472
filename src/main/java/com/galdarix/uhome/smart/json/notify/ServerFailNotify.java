package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.ServerFailHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_server_fail_notify: the gateway failed to reach its server, cnt times so far.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class ServerFailNotify extends BasicNotify {
    @JsonField(name = "cnt")
    private int cnt;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ServerFailHandler();
    }

    public int getCnt() {
        return cnt;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ServerFailNotify{cnt=" + cnt + ", from=" + from + '}';
    }
}
