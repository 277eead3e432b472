/*
 * Turns a device attribute notification into a list of DeviceAttribute2 values and passes it to
 * the ControlBaseNotifier singleton, which forwards it to every registered listener. onNotify
 * casts the incoming message, maps each parsed Attr through the converter, logs the result, and
 * passes module, device id and sub-device list through unchanged.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.json.Attr;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;

public class AttrNotifyHandler extends NotifyHandler {

    /**
     * Each converted entry copies only the name and value of the parsed Attr.
     */
    private Converter<Attr, DeviceAttribute2> attrConverter = attr -> convertAttr(attr);

    private static DeviceAttribute2 convertAttr(final Attr attr) {
        return new DeviceAttribute2(attr.getName(), attr.getValue());
    }

    @Override
    public void onNotify(final BasicNotify notify) {
        // Any BasicNotify that is not a DeviceAttrNotify throws ClassCastException here, before
        // anything is logged or forwarded.
        final DeviceAttrNotify msg = (DeviceAttrNotify) notify;
        final ArrayList<DeviceAttribute2> list = CollectionUtil.convert(msg.getAttrs(), attrConverter);
        uSDKLogger.d("notify device %s attr msg %s", msg.getDevId(), list);
        ControlBaseNotifier.getInstance().notifyDevAttrChange(msg.getModule(), msg.getDevId(), msg.getSubdeviceList(),
                list);
    }
}
