/*
 * Starts and stops a SmartLink configuration through SmartLinkSender, allowing one run at a time
 * through a two-state status, and gives its results back directly as uSDKError. The start returns
 * once the native start call returns. On success, status stays at requesting until stopConfig gets
 * a zero return from the native stop.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.util.ListUtils;

import java.util.List;

public class SmartLinkConfigManager {

    /**
     * Larger timeouts are clamped to 60. Smaller values, including zero or negative ones, pass
     * through unchanged.
     */
    private static final int TIMEOUT_LIMIT = 60;

    private SmartLinkSender sender = SmartLinkSender.getInstance();

    private SmartLinkStatus status;

    private enum SmartLinkStatus {
        // 配网没有进行
        SMART_LINK_STATUS_NOT_STARTED,

        // 向服务发送了请求（对应于向家电发送配网请求）
        SMART_LINK_STATUS_REQUEST_SERVER,
    }

    private static class SmartLinkHolder {
        private static SmartLinkConfigManager instance = new SmartLinkConfigManager();
    }

    public static SmartLinkConfigManager getInstance() {
        return SmartLinkHolder.instance;
    }

    private SmartLinkConfigManager() {
        ConfigProtocol.registerSmartlink();
        setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
    }

    private synchronized SmartLinkStatus getStatus() {
        return status;
    }

    private synchronized void setStatus(SmartLinkStatus status) {
        this.status = status;
    }

    /**
     * The whole method holds the object lock, so the native start also runs under it, and a
     * concurrent stopConfig waits until it returns.
     */
    public synchronized uSDKError configDeviceBySmartLink(String ssid, String bssid, String password, String supKey, List<String> typeIds, boolean broadcastOnly, int period, int timeout) {

        synchronized (this) {
            if (getStatus() != SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
                uSDKLogger.e("CFG&BD", "SMLK", "SmartLink error, error id is <%d>", ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());
                return ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError();
            }

            setStatus(SmartLinkStatus.SMART_LINK_STATUS_REQUEST_SERVER);
        }

        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink begin......");

        timeout = timeout > TIMEOUT_LIMIT ? TIMEOUT_LIMIT : timeout;

        // broadcastOnly is passed to native code as 1 or 0.
        final int ret = sender.startSmartConfig2(ssid, bssid, password, supKey, ListUtils.toStringList(typeIds), broadcastOnly ? 1 : 0, period, timeout);

        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink end ......ret = %d", ret);

        uSDKError result = ErrorConst.RET_USDK_OK.toError();
        // Any non-zero native code becomes ERR_INTERNAL with the code as its reason; for example,
        // ret 5 gives "ret = 5".
        if (0 != ret) {
            result = ErrorConst.ERR_INTERNAL.toError();
            result.setFailureReason("ret = " + ret);
        }

        // A failed start frees the slot at once; a successful one keeps it until stopConfig.
        if (!result.matches(ErrorConst.RET_USDK_OK)) {
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
        }

        return result;
    }

    /**
     * The native stop is called only while a run is recorded, and its return code is mapped to the
     * result. A non-zero code leaves status at requesting.
     */
    public synchronized uSDKError stopConfig() {
        if (getStatus() == SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
            return ErrorConst.RET_USDK_OK.toError();
        }

        final int stopConfigRet = sender.stopSmartConfig2();
        if (stopConfigRet == 0) {
            // 停止配置指令发送成功
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
        }

        return ErrorConst.getErrorConstById(stopConfigRet).toError();
    }
}
