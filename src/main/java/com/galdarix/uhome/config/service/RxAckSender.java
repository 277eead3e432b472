/*
 * Passes rx-ack requests to the native config layer. send unpacks a NoPasswordRxAckReq into
 * startRxAck2, which calls ConfigNative.startRxAck, and stopRxAck2 calls the native stop. The
 * single shared instance owns one ConfigNative, whose received packets go to MessageCommunicator.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class RxAckSender implements RequestSender2 {

    private com.galdarix.uhome.config.service.ConfigNative configNative;

    private static class RxAckSenderHolder {
        private static RxAckSender instance = new RxAckSender();
    }

    public static RxAckSender getInstance() {
        return RxAckSenderHolder.instance;
    }

    private RxAckSender() {
        configNative = new ConfigNative();
        configNative.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    /**
     * A null devId or typeId is sent as an empty string; the native return code is passed back
     * unchanged.
     */
    public int startRxAck2(int sn, String devId, String typeId, int timeout) {
        if (null == devId) {
            devId = "";
        }
        if (null == typeId) {
            typeId = "";
        }
        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d).", sn, devId, typeId, timeout);
        int ret = configNative.startRxAck(sn, devId, typeId, timeout);
        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d) ret %d", sn, devId, typeId, timeout, ret);
        return ret;
    }

    public int stopRxAck2() {
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck().");
        int ret = configNative.stopRxAck();
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck() ret %d", ret);
        return ret;
    }

    /**
     * Returns startRxAck2's code for a NoPasswordRxAckReq. A null request or any other type raises
     * ConfigException code 2, which is logged and returned. Any other exception is logged and the
     * method falls through to return 0.
     */
    @Override
    public int send(BasicReq req) {
        try {
            if (null != req) {
                if (req instanceof NoPasswordRxAckReq) {
                    NoPasswordRxAckReq rxAckReq = (NoPasswordRxAckReq) req;
                    return startRxAck2(rxAckReq.getSn(), rxAckReq.getDevId(), rxAckReq.getTypeId(), rxAckReq.getTimeout());
                } else {
                    throw new ConfigException(2, "wrong request type");
                }
            } else {
                throw new ConfigException(2, "null request type");
            }

        } catch (ConfigException e) {
            e.log();
            return e.getCode();
        } catch (Exception e) {
            uSDKLogger.w("sendReq excp -> %s", e);
        }
        return 0;
    }
}
