/*
 * Builds the JSON messages that answer noumenon-side requests for a smart device and passes them,
 * Base64-encoded, to a control service reached by reflection. sendReqAck drives the connect and
 * disconnect handshake. A connect records the device id, then sends a response, a
 * CONNECTING/CONNECTED state pair and, when the device has a listener, its full property and alarm
 * lists. Every send goes through sendJsonToUSDK, which drops messages for ids not in
 * connectedDevIds. So output for an id flows only between a connect and a disconnect of that id.
 */
package com.galdarix.uhome.smart.service;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AckService {

    /**
     * Values for sendReqAck's type argument; any other value makes sendReqAck do nothing.
     */
    public static final int TYPE_CONNECT = 0;
    public static final int TYPE_DISCONNECT = 1;
    private static final String STATE_OFFLINE = "OFFLINE";
    private static final String STATE_CONNECTED = "CONNECTED";
    private static final String STATE_CONNECTING = "CONNECTING";
    /** The module the SDK's noumenon control service takes its device notifies from. */
    private static final String MODULE = "noumenon";
    /**
     * Ids whose connect has been handled and whose disconnect has not; a repeated connect of the
     * same id keeps one entry.
     */
    private Set<String> connectedDevIds = new HashSet<>();

    /**
     * The instance is built when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    private static class Holder {
        private static AckService instance = new AckService();
    }

    public static AckService getInstance() {
        return Holder.instance;
    }

    private AckService() {
    }

    /**
     * sn is echoed in the response so the requester can match it; userId is only passed on to the
     * device listener.
     */
    public void sendReqAck(String devId, String userId, int sn, int type) {
        uSDKLogger.d("AckService sendReqAck devId = %s,sn = %d, type = %d", devId, sn, type);
        switch (type) {
            case TYPE_CONNECT:
                // The id must be added before any send, because sendJsonToUSDK discards messages
                // for ids not in the set.
                connectedDevIds.add(devId);
                sendDeviceResp(devId, sn);
                sendDeviceState(devId);
                //send attr and alarm
                SmartDevice device = SmartDeviceManager.getInstance().getDevice(devId);
                if (device != null) {
                    DeviceListener2 listener = device.getListener();
                    if (listener != null) {
                        // The listener is asked with the same sn, and its pairs go out as
                        // device_attr_notify, then as device_alarm_notify, in that order.
                        SmartOpRsp rsp = listener.onOperate(userId, sn, "getAllProperty", null);
                        sendAttrNotify(devId, rsp.getPairList());
                        rsp = listener.onOperate(userId, sn, "getAllAlarm", null);
                        sendAlarmNotify(devId, rsp.getPairList());
                    }
                }
                break;
            case TYPE_DISCONNECT:
                // The response is sent before the id is removed; in the other order sendJsonToUSDK
                // would discard it.
                sendDeviceResp(devId, sn);
                connectedDevIds.remove(devId);
                break;
            default:
                break;
        }
    }

    private void sendDeviceResp(String devId, int sn) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("errNo", 0);
        content.put("sn", sn);
        content.put("devId", devId);
        content.put("subDev", new JsonArray());
        msg.put("noumenon_device_resp", content);
        sendSingleJson(devId, msg.toJsonString());
    }

    /**
     * Both states go out as one batch, so CONNECTING is passed on before CONNECTED.
     */
    public void sendDeviceState(String devId) {
        ArrayList<String> list = new ArrayList<>(2);
        list.add(buildDeviceStateJson(devId, STATE_CONNECTING));
        list.add(buildDeviceStateJson(devId, STATE_CONNECTED));
        sendJsonToUSDK(devId, list);
    }

    private String buildDeviceStateJson(String devId, String state) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("module", MODULE);
        content.put("devId", devId);
        content.put("state", state);
        content.put("errNo", 0);
        content.put("subDev", new JsonArray());
        msg.put("device_state_notify", content);
        return msg.toJsonString();
    }

    /**
     * errNo carries the listener's result code and sn the request's sn, so a failed read is
     * reported in the same message shape.
     */
    public void sendAttrReadResp(String devId, String attr, SmartReadRsp rsp) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("sn", rsp.getReqSn());
        content.put("errNo", rsp.getResult());
        content.put("devId", devId);
        content.put("name", attr);
        content.put("value", rsp.getValue());
        content.put("subDev", new JsonArray());
        msg.put("noumenon_device_attr_read_resp", content);
        sendSingleJson(devId, msg.toJsonString());
    }

    public void sendAttrWriteResp(String devId, BaseSmartRsp rsp) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("sn", rsp.getReqSn());
        content.put("errNo", rsp.getResult());
        content.put("devId", devId);
        content.put("subDev", new JsonArray());
        msg.put("noumenon_device_attr_write_resp", content);
        sendSingleJson(devId, msg.toJsonString());
    }

    /**
     * operation is not put in the message; it only picks a follow-up notify. getAllProperty and
     * getAllAlarm send the response and then the pair list, and any other operation sends only the
     * response.
     */
    public void sendOperResp(String devId, String operation, SmartOpRsp rsp) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("sn", rsp.getReqSn());
        content.put("devId", devId);
        content.put("errNo", rsp.getResult());
        content.put("subDev", new JsonArray());
        msg.put("noumenon_device_oper_resp", content);
        sendSingleJson(devId, msg.toJsonString());
        if (!TextUtils.isEmpty(operation)) {
            if ("getAllProperty".equals(operation)) {
                sendAttrNotify(devId, rsp.getPairList());
            } else if ("getAllAlarm".equals(operation)) {
                sendAlarmNotify(devId, rsp.getPairList());
            }
        }
    }

    /**
     * With a null list the attrs key is left out, and an empty list gives "attrs":[]. For example,
     * one pair named power yields
     * {"device_attr_notify":{"module":"noumenon","devId":…,"attrs":[{"name":"power","value":…}],"subDev":[]}}.
     */
    public void sendAttrNotify(String devId, List<SmartDevicePair> list) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("module", MODULE);
        content.put("devId", devId);
        if (list != null) {
            JsonArray array = new JsonArray();
            for (SmartDevicePair pair : list) {
                JsonObject tmp = new JsonObject();
                tmp.put("name", pair.getName());
                tmp.put("value", pair.getValue());
                array.add(tmp);
            }
            content.put("attrs", array);
        }
        content.put("subDev", new JsonArray());
        msg.put("device_attr_notify", content);
        sendSingleJson(devId, msg.toJsonString());
    }

    /**
     * Same shape as sendAttrNotify, under the alarms key and the device_alarm_notify wrapper.
     */
    public void sendAlarmNotify(String devId, List<SmartDevicePair> list) {
        JsonObject msg = new JsonObject();
        JsonObject content = new JsonObject();
        content.put("module", MODULE);
        content.put("devId", devId);
        if (list != null) {
            JsonArray array = new JsonArray();
            for (SmartDevicePair pair : list) {
                JsonObject tmp = new JsonObject();
                tmp.put("name", pair.getName());
                tmp.put("value", pair.getValue());
                array.add(tmp);
            }
            content.put("alarms", array);
        }
        content.put("subDev", new JsonArray());
        msg.put("device_alarm_notify", content);
        sendSingleJson(devId, msg.toJsonString());
    }

    private void sendSingleJson(String devId, String jsonStr) {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(jsonStr);
        sendJsonToUSDK(devId, list);
    }

    // Passes each message, Base64-encoded, to the noumenon control service looked up by reflection.
    private void sendJsonToUSDK(final String devId, final ArrayList<String> jsons) {
        // The connection check runs on the caller's thread at call time, before the background
        // task is queued.
        if (!connectedDevIds.contains(devId)) {
            uSDKLogger.e("sendJsonToUSDK <%s>Not Connected!!", devId);
            return;
        }
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The class and its methods are looked up again on every task. If the lookup
                    // fails, the exception is caught and logged, and the whole batch is skipped.
                    Class<?> cls = Class.forName("com.galdarix.uhome.control.noumenon.service.NativeService");
                    Object instance = cls.getMethod("getInstance").invoke(null);
                    Method callback = cls.getMethod("callback", String.class);
                    // An exception from one invoke leaves the loop, so later messages in the same
                    // batch are not passed on.
                    for (String jsonStr : jsons) {
                        // getBytes uses the platform default charset, and NO_WRAP keeps the
                        // encoded text free of line breaks.
                        String encodedMsg = new String(Base64.encode(jsonStr.getBytes(), Base64.NO_WRAP));
                        if (!TextUtils.isEmpty(encodedMsg)) {
                            callback.invoke(instance, encodedMsg);
                            uSDKLogger.d("sendJsonToUSDK <%s> to <%s> success!", encodedMsg, devId);
                        }
                    }
                } catch (Exception e) {
                    uSDKLogger.e("sendJsonToUSDK <%s>", e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * No-op: device events and alarm updates are not forwarded from here.
     */
    public void onDeviceEvent(String devId, String identify, String jsonValue) {
    }
    public void onAlarmsUpdated(String devId, List<SmartDevicePair> alarms) {

    }
}
