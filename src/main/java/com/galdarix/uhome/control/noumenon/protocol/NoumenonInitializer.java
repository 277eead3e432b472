/*
 * Maps the loop-back's response message names to the classes that parse them, then pairs each
 * loop-back request class with the response class it expects. Both steps go through static
 * ProtocolProcessor calls, so this class holds no state of its own.
 */
package com.galdarix.uhome.control.noumenon.protocol;

import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonAttrReadReq;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonAttrWriteReq;
import com.galdarix.uhome.control.noumenon.protocol.request.NoumenonOperReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the loop-back's answers: the connect answer carries an error number only, reads,
 * writes and operations answer as the device modules' do.
 */
public class NoumenonInitializer {

    public static void init() {
        ProtocolProcessor.registerProtocol("noumenon_device_resp", BasicResp.class);
        // These reuse the device modules' response classes, so a field added to them also appears
        // in the loop-back's answers.
        ProtocolProcessor.registerProtocol("noumenon_device_attr_read_resp", DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol("noumenon_device_attr_write_resp", DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocol("noumenon_device_oper_resp", DeviceOperResp.class);

        // Each request is paired with the response class registered for its message name above:
        // read with DeviceAttrReadResp, write with DeviceAttrWriteResp, and operation with
        // DeviceOperResp.
        ProtocolProcessor.registerProtocolChecker(NoumenonAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(NoumenonAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(NoumenonOperReq.class, DeviceOperResp.class);
    }
}
