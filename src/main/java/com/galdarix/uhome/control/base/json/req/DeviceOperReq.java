/*
 * Request to run a named operation with a list of OperArgs, serialized with JsonUtil under the key
 * device_oper_req. Both setters reject missing input.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.OperArgs;

import java.util.List;

public class DeviceOperReq extends BasicOpReq {
    @JsonField(name = "op")
    private String op;

    @JsonField(name = "args")
    private List<OperArgs> args;

    public String getOp() {
        return op;
    }

    public void setOp(final String op) {
        // Null and empty op names are both rejected; op stays null if setOp is never called.
        if (TextUtils.isEmpty(op)) {
            throw new IllegalArgumentException("DeviceOperReq op should not be null");
        }
        this.op = op;
    }

    public List<OperArgs> getArgs() {
        return args;
    }

    public void setArgs(final List<OperArgs> args) {
        // A null list is rejected but an empty list is accepted. The caller's list reference is
        // kept, so later changes to it show up in JSON built afterwards.
        if (args == null) {
            throw new IllegalArgumentException("DeviceOperReq args should not be null");
        }
        this.args = args;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_oper_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "DeviceOperReq{" +
                super.toString() +
                ", op=" + op +
                ", args=" + (args == null ? "null" : args.toString()) +
                '}';
    }

}
