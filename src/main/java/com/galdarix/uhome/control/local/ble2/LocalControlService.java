/*
 * Exposes a single shared local (BLE-registered) control service that turns caller requests into
 * native request objects and routes their replies back as error codes or data. Connect,
 * disconnect, gateway, bind-info and OTA calls each check the device and arguments, fill a request
 * tagged with the "local" module and the shared nativeBridge sender, then hand it to the base
 * class or to RequestSender. Bind-info results and bind-info errors are posted to the main thread,
 * and the other methods report through the given callback. Sub-device add and delete events are
 * forwarded to one optional SubDeviceListener, which is also told when a gateway device is
 * unregistered.
 */
package com.galdarix.uhome.control.local.ble2;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.DeviceIdUtils;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStateCallback;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.service.DeviceConfig;
import com.galdarix.uhome.control.base.service.DeviceControl;
import com.galdarix.uhome.control.local.api.SubDeviceListener;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.StartOTAReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.List;

public class LocalControlService extends BaseControlService implements DeviceControl, DeviceConfig {
    /**
     * Handed to the base class as the error code it should ignore; only getIgnoredErrorCode reads
     * it.
     */
    private static final int MODULE_ID = -23203;

    static {
        // Runs once when the class is loaded, so the BLE protocol is registered before the
        // singleton or any request exists.
        ControlBaseProtocol.registerBLE();
    }

    private LocalControlService() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final LocalControlService INSTANCE = new LocalControlService();
    }

    public static LocalControlService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int getProtocolType() {
        return 2;
    }

    @Override
    protected String getModuleName() {
        return "local";
    }

    @Override
    protected int getIgnoredErrorCode() {
        return MODULE_ID;
    }

    //------------------------------------------------------------------监听器对象------------------------------------------------------------------

    private SubDeviceListener listener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null makes
     * sub-device events be logged and dropped.
     */
    public void setListener(SubDeviceListener listener) {
        this.listener = listener;
    }

    //------------------------------------------------------------------绑定子设备------------------------------------------------------------------

    /**
     * 处理子设备绑定
     *
     * @param gwId     网关id
     * @param subNoset 子设备列表
     */
    @Override
    protected void onSubdeviceAdd(String gwId, List<Integer> subNoset) {
        // With no listener the add event is lost rather than queued, so the listener must be set
        // before sub-devices appear.
        if (listener != null) {
            listener.onSubDeviceAdd(gwId, subNoset);
        } else {
            uSDKLogger.w("listener is null,so give up handSubdeviceAdd -%s--%s", gwId, subNoset);
        }
    }

    //------------------------------------------------------------------解绑子设备------------------------------------------------------------------

    /**
     * 处理子设备解绑
     *
     * @param gwId     网关id
     * @param subNoset 子设备列表
     */
    @Override
    protected void onSubdeviceDel(String gwId, List<Integer> subNoset) {
        // Same rule as for adds: without a listener the delete event is only logged.
        if (listener != null) {
            listener.onSubDeviceDel(gwId, subNoset);
        } else {
            uSDKLogger.w("listener is null,so give up handSubdeviceAdd -%s--%s", gwId, subNoset);
        }
    }

    //------------------------------------------------------------------注销设备------------------------------------------------------------------

    @Override
    public synchronized void unregisterDevice(String devId) {
        // Unknown ids return silently, with no callback or log, so calling this twice for the same
        // id is harmless.
        AbsControlDevice device = getDevice(devId);
        if (null == device) {
            return;
        }
        // Sub-devices are marked offline and reported as deleted before the base unregister runs,
        // so the gateway device is still available while this happens.
        List<String> subDevIds = device.getSubDeviceIds();
        if (!CollectionUtil.isNullOrEmpty(subDevIds)) {
            for (String subDevId : subDevIds) {
                AbsControlDevice subDevice = getDevice(subDevId);
                // A sub-device id with no registered device is skipped for the offline update, but
                // it is still included in the delete notification below.
                if (subDevice == null) {
                    continue;
                }
                subDevice.setStatus(DeviceStatus.STATUS_OFFLINE, 0);
            }
            // Each sub-device id string is turned into its numeric sub-number, so the listener
            // gets the same List<Integer> form that onSubdeviceDel receives from the base class.
            List<Integer> subNos = CollectionUtil.convert(subDevIds, LocalControlService::parseDeviceId);
            onSubdeviceDel(devId, subNos);
        }
        super.unregisterDevice(devId);
    }

    /**
     * Method-reference adapter so CollectionUtil.convert can map each id through
     * DeviceIdUtils.parseSubNo.
     */
    private static Integer parseDeviceId(String id) {
        return DeviceIdUtils.parseSubNo(id);
    }

    //------------------------------------------------------------------连接设备------------------------------------------------------------------

    public void tryConnectDevice3(
            String devId, String macAddress, String uplusId,
            String ip, int port, int protocolVersion, DeviceTypeInfo deviceType, String security,
            boolean authorized, ErrorCallback cb) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        // The device must already be registered; connecting never creates one.
        AbsControlDevice device = getDevice(devId);
        if (null == device) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", devId);
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // deviceType supplies the protocol name below, so a null type fails before any request is
        // built.
        if (deviceType == null) {
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", devId);
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_INTERNAL);
            return;
        }
        // Authorization is stored on the device before the connect is sent, so it is set even if
        // the connect later fails.
        device.setAuthorized(authorized);

        String token = SdkConfig.getInstance().getToken();
        // A missing SDK token is sent as an empty string rather than null.
        if (token == null) {
            token = "";
        }
        uSDKLogger.d("LocalControlService tryConnectDevice(%s,%s,%s,%d,%s).", devId, uplusId, ip, port, deviceType);

        // The request's numeric device type is always 0 here; the protocol is identified by
        // deviceType.name() instead.
        int deviceTypeInt = 0;
        DeviceConnectReq req = new DeviceConnectReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setMacAddress(macAddress);
        req.setBleDevId("");
        req.setIp(ip);
        req.setPort(port);
        req.setDeviceType(deviceTypeInt);
        req.setUplusId(uplusId);
        req.setProtocol(deviceType.name());
        req.setToken(token);
        // protocolVersion is passed as the shared-port value, and a null security version becomes
        // an empty string.
        req.setSecurityVersion(security == null ? "" : security);
        req.setSharedPort(protocolVersion);
        req.setNativeSender(nativeBridge);
        // connectDevice2 in the base class sends the request and reports the outcome through cb.
        connectDevice2(device, req, cb);
    }

    public void disConnectDevice2(String deviceId, String uplusId, ErrorCallback cb) {
        // The device lookup comes before the started check, so an unknown id fails with
        // device-not-found even when the module is not started.
        AbsControlDevice device = getDevice(deviceId);
        if (null == device) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", deviceId);
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        if (!isStarted()) {
            // When not started the device is unlocked and cb receives the OK code without any
            // request being sent.
            device.setLocked(false);
            CallbackUtils.failureCallback(cb, ErrorConst.RET_USDK_OK);
            return;
        }
        uSDKLogger.d("LocalControlService disConnectDevice(%s)", deviceId);
        DeviceDisconnectReq req = new DeviceDisconnectReq();
        req.setModule(getModuleName());
        req.setDevId(deviceId);
        req.setNativeSender(nativeBridge);
        // The base disconnectDevice sends the request and completes cb.
        disconnectDevice(device, req, cb);
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void readAttrAsync(String uplusId, String devId, List<Integer> topics, String attrName, int timeout, Trace trace,
                              ICallback<String> cb) {
        // The three attribute and operation methods pass straight through to the base helpers,
        // adding only this service's nativeBridge as the sender.
        readDeviceAttribute(nativeBridge, uplusId, devId, topics, attrName, timeout, trace, cb);
    }

    @Override
    public void writeAttrAsync(String uplusId, String devId, List<Integer> topics, String attrName, String attrValue, int timeout,
                               Trace trace, ICallback<Void> cb) {
        writeDeviceAttribute(nativeBridge, uplusId, devId, topics, attrName, attrValue, timeout, trace, cb);
    }

    @Override
    public void execOperationAsync(String uplusId, String devId, List<Integer> topics, String operationName, List<DeviceArgument> args,
                                   int timeout, Trace trace, String accessToken, ICallback<Void> cb) {
        execDeviceOperation(nativeBridge, uplusId, devId, topics, operationName, args, timeout, trace, accessToken, cb);
    }

    @Override
    protected boolean isStarted() {
        return true;
    }

    @Override
    protected void initModule(String deviceCachePath, ErrorCallback cb) {
    }

    //------------------------------------------------------------------设置网关------------------------------------------------------------------

    /**
     * 设置设备网关和端口
     *
     * @param devId          设备id
     * @param uplusId        设备uplusId
     * @param deviceLocalIP  设备局域网ip
     * @param devicePort     设备端口
     * @param serverIP       服务器ip
     * @param serverPort     服务器端口
     * @param deviceToken    token
     * @param deviceSecurity 加密版本
     * @param deviceType     协议类型
     * @param cb             回调
     */
    @Override
    public void trySetDeviceGateway(String devId, String uplusId,
                                    String deviceLocalIP, int devicePort,
                                    String serverIP, int serverPort,
                                    String deviceToken, String deviceSecurity,
                                    DeviceTypeInfo deviceType, ErrorCallback cb) {
        if (!isStarted()) {
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        // The server address must be 1 to 64 characters; for example, a 65-character host string
        // fails with invalid-param before any request is built.
        if (serverIP == null || serverIP.length() <= 0 || serverIP.length() > 64) {
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        // A secured device needs a token: a non-empty security value with an empty token is
        // rejected, while an empty security value is accepted with or without a token.
        if (!TextUtils.isEmpty(deviceSecurity) && TextUtils.isEmpty(deviceToken)) {
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN);
            return;
        }
        DeviceSetGatewayReq req = new DeviceSetGatewayReq();
        // Any setter that throws IllegalArgumentException is reported as invalid-param instead of
        // propagating to the caller.
        try {
            req.setNativeSender(nativeBridge);
            req.setModule(getModuleName());
            req.setDevId(devId);
            req.setUplusId(uplusId);
            req.setIp4hostaddress(deviceLocalIP);
            req.setPort(devicePort);
            req.setGateway(serverIP);
            req.setGatewayport(serverPort);
            // A null token and a null deviceType are sent as empty strings, but deviceSecurity is
            // passed on unchanged.
            req.setToken(deviceToken == null ? "" : deviceToken);
            req.setSecurity(deviceSecurity);
            req.setProtocol(deviceType == null ? "" : deviceType.name());
            // The reply arrives through the callback using RequestSender's default timeout, and
            // its error number becomes cb's result.
            RequestSender.getInstance().sendWithDefaultTimeout(req, resp -> onGatewaySetResult(cb, resp));
        } catch (IllegalArgumentException e) {
            uSDKLogger.e("trySetDeviceGatewayAndPort error:" + e.getMessage());
            CallbackUtils.failureCallback(cb, ErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }

    private static void onGatewaySetResult(ErrorCallback cb, BasicResp resp) {
        // Used for success as well as failure: the reply's error number is mapped to an
        // ErrorConst, so the OK code reaches cb the same way.
        CallbackUtils.failureCallback(cb, ErrorConst.getErrorConstById(resp.getErrNo()));
    }

    //------------------------------------------------------------------获取绑定信息------------------------------------------------------------------

    /**
     * 获取绑定信息用于发送网关绑定包
     *
     * @param deviceId   设备id
     * @param localIP    本地IP地址
     * @param port       端口
     * @param token      需要绑定到的token
     * @param security   安全位
     * @param deviceType 协议类型
     * @param needTrace  是否记录trace
     * @param traceNode  trace节点
     * @param listener   回调
     */
    @Override
    public void sendDeviceRequest(String deviceId, String localIP, int port,
                                  String token, String security, DeviceTypeInfo deviceType,
                                  boolean needTrace, TraceNode traceNode, BindInfoCallback listener) {
        if (!isStarted()) {
            // Every early exit posts the result to the main thread, so listener is always called
            // on the main thread and never inside this call.
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoUnstarted(listener));
            return;
        }
        AbsControlDevice device = getDevice(deviceId);
        if (null == device) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoNotFound(listener));
            return;
        }
        // An empty local IP makes the request unsupported rather than invalid.
        if (TextUtils.isEmpty(localIP)) { // 查询BIND信息时，无法通过该方法获取ip，直接告诉不支持
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoNotSupported(listener));
            return;
        }
        // The token must be 1 to 32 characters; for example, a 33-character token fails with
        // invalid-param.
        if (TextUtils.isEmpty(token) || token.length() > 32) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoInvalidArgument(listener));
            return;
        }
        DeviceBindInfoReq req = new DeviceBindInfoReq();
        try {
            req.setNativeSender(nativeBridge);
            req.setDevId(deviceId);
            req.setIp4hostAddress(localIP);
            req.setPort(port);
            req.setToken(token);
            req.setSecurity(security);
            // The shared-port flag is taken from the stored device rather than from the arguments.
            req.setIsSharePort(device.getSharedPort());
            req.setProtocol(deviceType == null ? "" : deviceType.name());
            // A trace node is started only when needTrace is set, and the same node is handed to
            // onBindInfoResult so that it can be ended there.
            TraceNode node = needTrace
                    ? TraceHelper.getInstance().startTrace(deviceId, device.getSecurityVersion(), traceNode) : null;
            RequestSender.getInstance().sendWithDefaultTimeout(req, resp ->
                    onBindInfoResult(needTrace, deviceId, device, node, listener, resp));
        } catch (Exception e) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyBindInfoInvalidParam(listener));
        }
    }

    /**
     * Each notify helper ignores a null listener and always passes null as the data.
     */
    private static void notifyBindInfoUnstarted(BindInfoCallback listener) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(ErrorConst.ERR_MODULE_UNSTARTED, null);
    }

    private static void notifyBindInfoNotFound(BindInfoCallback listener) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, null);
    }

    private static void notifyBindInfoNotSupported(BindInfoCallback listener) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
    }

    private static void notifyBindInfoInvalidArgument(BindInfoCallback listener) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_INVALID_PARAM, null);
    }

    private static void onBindInfoResult(boolean trace, String uplusId, AbsControlDevice device, TraceNode node,
                                         BindInfoCallback listener, BasicResp resp) {
        ErrorConst err = ErrorConst.getErrorConstById(resp.getErrNo());
        // The reply is cast to DeviceBindInfoResp only when its error number equals the OK id; any
        // other result carries null data, so the cast is never tried on a failed reply.
        String data = ErrorConst.RET_USDK_OK.getErrorId() == resp.getErrNo() ? ((DeviceBindInfoResp) resp).getInfo() : null;
        // The trace ends with the raw error number; device here is the one looked up when the
        // request started.
        if (trace) TraceHelper.getInstance().endTrace(resp.getErrNo(), uplusId, device.getSecurityVersion(), node);
        // err and data are computed on the reply's thread, and only the listener call moves to the
        // main thread.
        MainThreadExecutor.getInstance().runOnMainThread(() -> deliverBindInfo(listener, err, data));
    }

    /**
     * Final delivery step for a bind-info reply, skipped when listener is null.
     */
    private static void deliverBindInfo(BindInfoCallback listener, ErrorConst err, String data) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(err, data);
    }

    /**
     * Reached only from the catch block in sendDeviceRequest; it gives the same code as
     * notifyBindInfoInvalidArgument.
     */
    private static void notifyBindInfoInvalidParam(BindInfoCallback listener) {
        if (listener == null) return;
        listener.onDeviceBindInfoGet(ErrorConst.ERR_USDK_INVALID_PARAM, null);
    }

    //------------------------------------------------------------------获取设备信号强度 query Signal Strength (RSSI)------------------------------------------------------------------

    /**
     * 查询设备网络质量
     *
     * @param devId    设备id
     * @param timeout  超时时间
     * @param listener 回调
     */
    @Override
    public void queryDeviceStatus(String devId, int timeout, Trace trace, ICallback<DeviceStateCallback> listener) {
        // Signal-quality query passed straight to the base getNetworkQuality helper with this
        // service's sender.
        getNetworkQuality(nativeBridge, devId, timeout, trace, listener);
    }

    public void startOTA(String devId, String otaFilePath, String ip, int port, String securityVersion,
                         ErrorCallback cb) {
        // Unlike connect, OTA does no device lookup or started check; the request is built and
        // sent at once.
        StartOTAReq req = new StartOTAReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        // The timeout is set to Integer.MAX_VALUE and read back from the request for send, so the
        // wait is not limited by the default timeout.
        req.setTimeout(Integer.MAX_VALUE);
        req.setOtaFilePath(otaFilePath);
        req.setIp(ip);
        req.setPort(port);
        // A null security version is sent as an empty string.
        req.setSecurityVersion(securityVersion == null ? "" : securityVersion);
        req.setNativeSender(nativeBridge);
        RequestSender.getInstance().send(req, req.getTimeout(), resp -> onOtaResult(cb, resp));
    }

    private static void onOtaResult(ErrorCallback cb, BasicResp resp) {
        // The reply's error number is mapped to an ErrorConst and given to cb; a null cb simply
        // drops the result.
        if (cb != null) cb.onCallback(ErrorConst.getErrorConstById(resp.getErrNo()));
    }

}
