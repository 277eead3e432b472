package com.galdarix.uhome.control.base.json;

/**
 * One argument of a device operation (device_oper_req args).
 */
public class OperArgs extends Attr {

    public OperArgs(String name, String value) {
        super(name, value);
    }

    @Override
    public String toString() {
        return "OperArgs{name=" + getName() + ", value=" + getValue() + '}';
    }
}
