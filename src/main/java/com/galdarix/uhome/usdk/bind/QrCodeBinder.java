/*
 * Binds a device from a scanned QR code string, in one of two forms. If the string parses to a
 * non-empty JSON object, its UPID, DID, BDK and VER fields go to bindByQrCode, which queries bind
 * info with the token and a reordered BDK and then calls bindToCloud. Otherwise a 76 to 96
 * character string is split into a 64-character uplusId and a devId for bindByUplusId. That path
 * binds through the gateway, either at once for custom type ids or after a local device search
 * confirms the uplusId. Ids stored with setIds are read back by bindFromQrInfo and
 * reportErrorCode.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.json.Json;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.config.DeviceFinder;

public class QrCodeBinder extends BindTask2
{
    /**
     * The uplusId prefix length of a raw QR string; it matches the 1 + 63 characters that
     * UPLUS_ID_PATTERN requires.
     */
    private static final int UPLUS_ID_LENGTH = 64;
    /**
     * With a 64-character uplusId, these bounds leave 12 to 32 characters for the devId in a raw
     * QR string.
     */
    private static final int MIN_QR_LENGTH = 76;
    private static final int MAX_QR_LENGTH = 96;
    /**
     * A first character of 1 or 2, followed by exactly 63 non-whitespace characters.
     */
    private static final String UPLUS_ID_PATTERN = "^([1-2]\\S{63})$";
    /**
     * Loaded from app resources when the task is constructed; isCustomType compares against these
     * case-insensitively.
     */
    private String[] customTypeIds;
    private QRCodeBindInfo bindInfo5;

    protected QrCodeBinder(QRCodeBindInfo bindInfo)
    {
        super(bindInfo);
        bindInfo5 = bindInfo;

        // Requires SdkConfig to hold a context before any QrCodeBinder is created.
        customTypeIds=SdkConfig.getInstance().getContext().getResources().getStringArray(com.galdarix.uhome.usdk.api.R.array.custom_type_id);
    }

    private String upperOrEmpty(String text)
    {
        // Null and empty both become "", so a missing devId later fails checkParams instead of
        // throwing.
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        return text.toUpperCase();
    }

    private boolean isQrLengthValid()
    {
        // Applies only to the non-JSON path; a JSON QR code may be any length.
        return bindInfo5 != null && bindInfo5.getQRCode() != null && bindInfo5.getQRCode().length() >= MIN_QR_LENGTH &&
                bindInfo5.getQRCode().length() <= MAX_QR_LENGTH;
    }

    @Override
    protected void doBind(IBindCallback<uSDKDevice> callback)
    {
        String qrStr = bindInfo5.getQRCode();
        JsonObject qrJson = null;

        try
        {
            qrJson = Json.parseJsonObject(qrStr);
        }
        catch (Exception exception)
        {
            // A parse exception is only logged, leaving qrJson null so the raw-string path handles
            // the input.
            uSDKLogger.w("doBindDevice qrStr is not json");
        }

        // Both a non-JSON string and an empty JSON object fall back to the raw uplusId+devId form.
        if (qrJson == null || qrJson.isEmpty())
        {
            if (isQrLengthValid())
            {
                // For an 80-character code, characters 0..63 become the uplusId and the remaining
                // 16 become the uppercased devId.
                String uplusId = qrStr.substring(0, UPLUS_ID_LENGTH);
                String devId = upperOrEmpty(qrStr.substring(UPLUS_ID_LENGTH));
                bindByUplusId(devId, uplusId, callback);
            }
            else
            {
                uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                err.setFailureReason("qrCode = " + qrStr);

                // This failure goes straight to the callback, not through notifyError as the bind
                // paths do.
                callback.onFailure(err);
            }

            return;
        }

        String uplusId = qrJson.getString("UPID");
        String devId = upperOrEmpty(qrJson.getString("DID"));
        String bdkSrc = qrJson.getString("BDK");
        String version = qrJson.getString("VER");
        // The BDK from the QR code is reordered before it is used in the query.
        String bdk = scrambleBdk(bdkSrc);

        // BDK为绑定密钥，不写入日志
        uSDKLogger.d("BD", "QR", "get qr Info UPID = %s,DID = %s,BDK = %s, BDK_SRC = %S, VER = %s", uplusId, devId, "***", "***", version);
        bindByQrCode(devId, uplusId, version, bdk, callback);
    }

    @Override
    protected uSDKError checkPrecondition()
    {
        if (bindInfo5 == null)
        {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            return error;
        }

        String token = SdkConfig.getInstance().getToken();
        if (TextUtils.isEmpty(token))
        {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (TextUtils.isEmpty(bindInfo5.getQRCode()))
        {
            uSDKLogger.e("CFG&BD", "BD-INF", "qr code is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("qrCode = null");
            return error;
        }

        // Same 30..180 inclusive timeout range as the other binders.
        if (bindInfo5.getTimeout() < 30 || bindInfo5.getTimeout() > 180)
        {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo5.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo5.getTimeout());
            return error;
        }

        return super.checkPrecondition();
    }

    /**
     * Reverses the string and then swaps its halves, keeping an odd length's middle character in
     * place. For example "abcd" becomes "dcba" and then "badc", and "abcde" becomes "edcba" and
     * then "baced".
     */
    private String scrambleBdk(String src)
    {
        if (TextUtils.isEmpty(src))
        {
            // A null result here is passed on to queryBindInfo as the bdk.
            return null;
        }

        StringBuffer srcBuf = new StringBuffer(src);
        String tmp = srcBuf.reverse().toString();

        uSDKLogger.d("get qr Info reverse <%s>", "***");

        int len = tmp.length();

        if (len <= 0)
        {
            return null;
        }

        if (len == 1)
        {
            // A single character is its own reversal, so it is returned unchanged.
            return tmp;
        }

        String res = "";

        if (len % 2 == 0)
        {
            res = tmp.substring(len / 2) + tmp.substring(0, len / 2);
        }
        else
        {
            // For odd len the middle index is len/2; the text after it comes first, then the
            // middle character, then the text before it.
            res = tmp.substring(len / 2 + 1) + tmp.charAt(len / 2) + tmp.substring(0, len / 2);
        }

        return res;
    }

    /**
     * 由BDK查询device信息
     */
    private CallbackResult<String> queryBindInfo(String bdk)
    {
        CallbackResult<String> result = new CallbackResult<String>();
        // The response is expected to be JSON with a dev_bind_rsp object carrying an integer ret
        // and a string retInfo.
        String deviceInformation = ConfigFacade.getInstance().queryTokenValue(SdkConfig.getInstance().getToken(), bdk);
        uSDKLogger.d("getBindInfoByBindKey bindinfo<%s>", bindInfo5);
        if (!TextUtils.isEmpty(deviceInformation))
        {
            JsonObject bindJson = Json.parseJsonObject(deviceInformation);
            JsonObject devBindRspJson = bindJson.getJsonObject("dev_bind_rsp");

            int ret = devBindRspJson.getInteger("ret");
            String deviceInfo = devBindRspJson.getString("retInfo");

            // On a matching ret, retInfo becomes the result string passed to bindToCloud;
            // otherwise retInfo becomes the failure reason of ERR_INTERNAL.
            if (ret == uSDKErrorConst.RET_USDK_OK.getErrorId())
            {
                result.setError(ErrorConst.RET_USDK_OK.toError());
                result.setResult(deviceInfo);
            }
            else
            {
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setFailureReason(deviceInfo);
                result.setError(error);
            }
        }
        else
        {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setFailureReason("retInfo is null");
            result.setError(error);
        }

        return result;
    }

    private uSDKError checkParams(String uplusId, String devId, String version, boolean forQrCode)
    {
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        // The uplusId is checked first on both paths; the result is OK only if every applicable
        // check passes.
        if (TextUtils.isEmpty(uplusId) || !uplusId.matches(UPLUS_ID_PATTERN))
        {
            uSDKLogger.e("checkParam uplusId <%s> is invalid", uplusId);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("uplusId = " + uplusId);

            return error;
        }

        // The JSON path requires version exactly "1.0" and any non-empty devId, while the raw path
        // requires devId to pass isValidDevId.
        if (forQrCode)
        {
            if (!"1.0".equals(version))
            {
                uSDKLogger.e("checkParam version <%s> is invalid", version);
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("version = " + version);

                return error;
            }

            if (TextUtils.isEmpty(devId))
            {
                uSDKLogger.e("checkParam devId <%s> is invalid", devId);
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("devId = " + devId);

                return error;
            }
        }
        else
        {
            if (!isValidDevId(devId))
            {
                uSDKLogger.e("checkParam devId <%s> is invalid", devId);
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("devId = " + devId);

                return error;
            }
        }

        return error;
    }

    /**
     * Accepts only ASCII letters and digits, in any case; for example "ab12" is valid and "AB-1"
     * is not.
     */
    public static boolean isValidDevId(String devId)
    {
        if (TextUtils.isEmpty(devId))
        {
            return false;
        }

        String upperDevIdStr = devId.toUpperCase();
        for (int i = 0; i < upperDevIdStr.length(); i++)
        {
            char ch = upperDevIdStr.charAt(i);
            // After uppercasing, only 0-9 and A-Z fall inside these ranges; every other character
            // ends the check with false.
            if (ch < '0' || (ch > '9' && ch < 'A') || ch > 'Z')
            {
                return false;
            }
        }

        return true;
    }

    private boolean isCustomType(String typeId)
    {
        if(TextUtils.isEmpty(typeId))
        {
            return false;
        }

        // Called with the uplusId, so a custom type is one whose whole uplusId equals a configured
        // entry.
        for (String id : customTypeIds)
        {
            if (id.toUpperCase().contentEquals(typeId.toUpperCase()))
            {
                return true;
            }
        }

        return false;
    }

    private void bindFromQrInfo(final ICallback<uSDKDevice> callback)
    {
        // Reads the ids stored by setIds and passes the remaining time, not the absolute deadline.
        DeviceBinder.getInstance().bindDeviceByGateway(getDevId(), getExtraId(), getRemainingTime(),
                getTraceNode(), new ICallback()
                {
                    @Override
                    public void onSuccess(Object arg)
                    {
                        uSDKDevice device=(uSDKDevice)arg;
                        CallbackUtils.successCallback(callback, device);
                    }

                    @Override
                    public void onFailure(uSDKError error)
                    {
                        CallbackUtils.failureCallback(callback, error);
                    }
                });
    }

    /**
     * 按uplusId和devId绑定，非定制类型时先在本地查找设备
     */
    private void bindByUplusId(final String devId, final String uplusId, final IBindCallback<uSDKDevice> callback) {
        uSDKError error = checkParams(uplusId, devId, null, false);
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            notifyError(callback, error);
            return;
        }

        // The ids are stored before branching so that bindFromQrInfo and reportErrorCode can read
        // them.
        setIds(devId, uplusId);
        if (isCustomType(uplusId))
        {
            bindFromQrInfo(callback);
        }
        else
        {
            // The isTimeout supplier lets the local search stop once the task deadline has passed.
            DeviceFinder.getInstance().findDeviceLocal(devId, () -> isTimeout(), new ICallback<uSDKDevice>() {
                @Override
                public void onSuccess(uSDKDevice arg) {
                    String devUplusId = arg.getUplusId();
                    // The local device must report the same uplusId, ignoring case; its own ids
                    // then replace the parsed ones before binding.
                    if (devUplusId != null && devUplusId.equalsIgnoreCase(uplusId)) {
                        setIds(arg.getDeviceId(), arg.getUplusId());
                        bindFromQrInfo(callback);
                    } else {
                        uSDKError matchError = ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.toError();
                        matchError.setFailureReason("uplusId=" + uplusId);

                        notifyError(callback, matchError);
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    notifyError(callback, error);
                }
            });
        }
    }

    private boolean isTimeout() {
        // True only strictly after the deadline; at the exact deadline millisecond the search may
        // continue.
        return System.currentTimeMillis() > getDeadline();
    }

    /**
     * 按二维码中的BDK查询绑定信息后绑定
     */
    private void bindByQrCode(final String devId, final String uplusId, final String version, final String bdk, final IBindCallback<uSDKDevice> callback)
    {
        // Any exception from the checks, the query or parsing its response is reported as
        // ERR_USDK_INVALID_PARAM with the exception message.
        try{
            uSDKError error = checkParams(uplusId, devId, version, true);
            if (!error.matches(ErrorConst.RET_USDK_OK))
            {
                notifyError(callback, error);
                return;
            }
            setIds(devId, uplusId);
            //根据BDK申请 Device 信息
            CallbackResult<String> getBindInfoRes = queryBindInfo(bdk);
            uSDKLogger.d("getBindInfoByBindKey devBindInfo<%s>", getBindInfoRes.getResult());
            if (!getBindInfoRes.getError().matches(ErrorConst.RET_USDK_OK))
            {
                uSDKLogger.e("getBindInfo error <%s>", getBindInfoRes.getResult());
                notifyError(callback, getBindInfoRes.getError());
                return;
            }

            // bindToCloud receives the absolute deadline, unlike bindFromQrInfo, which passes the
            // remaining time.
            bindToCloud(getBindInfoRes.getResult(), getDeadline(), getTraceNode(),
                    new ICallback<uSDKDevice>() {
                        @Override
                        public void onSuccess(uSDKDevice arg) {
                            callback.onSuccess(arg);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            callback.onFailure(error);
                        }
                    });
        }catch (Exception e)
        {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("json parser error,"+e.getMessage());
            notifyError(callback, error);
        }

    }

    @Override
    protected void reportErrorCode(int errorCode)
    {
        // The device id comes from setIds, and the app trace node is null when there is no bind
        // info.
        TraceManager.getInstance().reportQrCodeBindError(errorCode, getDevId(), bindInfo5 == null ? null : bindInfo5.getAppCsNode());
    }

    @Override
    protected void initTrace()
    {
        // A null bind info still gets an empty QR trace, so later trace and error reporting always
        // has a node to use.
        setTraceNode(bindInfo5 == null ? TraceManager.getInstance().createEmptyQrCodeBindTrace(null) : TraceManager.getInstance().createQrCodeBindTrace(bindInfo5.getQRCode(), bindInfo5.getAppCsNode()));
    }
}
