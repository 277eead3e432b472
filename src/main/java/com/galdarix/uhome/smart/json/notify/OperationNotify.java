/*
 * Holds an operation request on a hosted device: the device id, request sn, operation name and a
 * list of ParamItem name/value arguments, all bound from JSON keys. The notice is then sent
 * through a new OperationHandler, and handlers read the values through getters.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.OperationHandler;
import com.galdarix.uhome.smart.model.ParamItem;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;

/**
 * An operation (request sn) on a hosted device, with its arguments.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class OperationNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "op")
    private String op;

    /**
     * Stays null until the JSON binding fills it; getArgs hands back this same list, not a copy,
     * so a caller's changes show here.
     */
    @JsonField(name = "args")
    private ArrayList<ParamItem> args;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new OperationHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getSn() {
        return sn;
    }

    public String getOp() {
        return op;
    }

    public ArrayList<ParamItem> getArgs() {
        return args;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "OperationNotify{devId=" + devId + ", sn=" + sn + ", op=" + op + ", args=" + args + ", from=" + from + '}';
    }
}
