/*
 * Carries one SmartConfig ack. Its three fields match, in order, the arguments of
 * SearchRequest.onAckReceived and SearchListener.notifySmartConfigAck. SmartConfigAckNotifyHandler
 * is built new for each request.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.search.notify.SmartConfigAckNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A device acknowledged a SmartConfig run with the seed it was sent.
 */
public class SmartConfigAckNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    /**
     * The seed is compared with the one sent, to tell which SmartConfig run this ack answers.
     */
    @JsonField(name = "seed")
    private int seed;

    @JsonField(name = "uplusId")
    private String uplusId;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new SmartConfigAckNotifyHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getSeed() {
        return seed;
    }

    public String getUplusId() {
        return uplusId;
    }

    /**
     * The log line includes all three fields, so an ack can be matched to its run from the log
     * alone.
     */
    @Override
    public String toString() {
        return "SmartConfigAckNotify{devId='" + devId + "', seed=" + seed + ", uplusId='" + uplusId + "'}";
    }
}
