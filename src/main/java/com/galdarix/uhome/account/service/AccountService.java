package com.galdarix.uhome.account.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;

import java.util.Map;

/**
 * 帐号业务接口.
 */
public interface AccountService {

    /**
     * 获取验证码.
     *
     * @param context  context
     * @param listener Bitmap
     */
    void getCaptcha(Context context, IAccountListener<Bitmap> listener);

    /**
     * 注册并登录.
     *
     * @param context  context
     * @param account  account
     * @param password password
     * @param listener String
     */
    void registerAndLogin(Context context, String account, String password, IAccountListener listener);

    /**
     * 登录.
     *
     * @param context  context
     * @param account  account
     * @param password password
     * @param listener String
     */
    void login(Context context, String account, String password, IAccountListener listener);

    /**
     * 登录验证.
     *
     * @param context  Context
     * @param account  account
     * @param password password
     * @param captcha  captcha
     * @param listener RespModel
     */
    void loginWithCaptcha(Context context, String account, String password, String captcha, IAccountListener listener);

    /**
     * 注册.
     *
     * @param context  Context
     * @param account  account
     * @param password password
     * @param code     captcha
     * @param listener RespModel
     */
    void register(Context context, String account, String password, String code, IAccountListener listener);

    /**
     * 激活.
     *
     * @param context        Context
     * @param activationCode 激活码
     * @param listener       RespCommonModel
     */
    void applyActivationCode(Context context, String activationCode, IAccountListener listener);

    /**
     * 获取设备列表.
     *
     * @param context  Context
     * @param listener RespModel
     */
    void getDeviceList(Context context, IAccountListener listener);

    /**
     * 注销登录.
     *
     * @param context Context
     */
    void logout(Context context, IAccountListener listener);

    /**
     * 获取用户基本信息.
     *
     * @param context Context
     */
    void getUserBaseInfo(Context context, IAccountListener listener);

    /**
     * 获取设备基本信息.
     *
     * @param context       Context
     * @param macAndProdCode device
     * @param callBackResult DeviceBaseInfo
     */
    void getDeviceBaseInfo(Context context, String macAndProdCode, final IAccountListener<DeviceBaseInfo> callBackResult);

    /**
     * 修改密码H5页面.
     *
     * @param context Context
     */
    String modifyPassword(Context context);

    /**
     * 找回密码H5页面.
     *
     * @param context Context
     */
    String findPassword(Context context);

    /**
     * 申请绑定手机（用于未绑定手机的用户绑定手机）.
     *
     * @param context  Context
     * @param mobile   mobile
     * @param token    token
     * @param listener RespCommonModel
     */
    void applyBindMobileCode(Context context, String mobile, String token, IAccountListener listener);

    /**
     * 应用绑定手机验证码（提交用户输入验证码）.
     *
     * @param context  Context
     * @param code     code
     * @param listener RespCommonModel
     */
    void bindMobile(Context context, String code, IAccountListener listener);

    /**
     * 获取设备列表.
     *
     * @param context     Context
     * @param userId      userId
     * @param accessToken accessToken
     * @param listener    UacDevice
     */
    void getDeviceList(Context context, String userId, String accessToken, IAccountListener listener);

    /**
     * 修改设备昵称（通用）.
     *
     * @param context        Context
     * @param deviceName     设备昵称
     * @param macAndProdCode macAndProdCode
     * @param listener       RespCommonModel
     */
    void updateNickname(Context context, String deviceName, String macAndProdCode, IAccountListener listener);

    /**
     * 绑定设备.
     *
     * @param context    Context
     * @param deviceId   device id
     * @param deviceName 设备名称
     * @param deviceSign device sign
     * @param listener   RespCommonModel
     */
    void bindDevice(Context context, String deviceId, String deviceName, String deviceSign, IAccountListener listener);

    /**
     * 解绑设备.
     *
     * @param context       Context
     * @param deviceId      device id
     * @param listener      RespCommonModel
     */
    void unbindDevice(Context context, String deviceId, IAccountListener listener);

    /**
     * Free-form request where the caller supplies url and params instead of a fixed endpoint path.
     * Map values are Object, so non-string values can be passed; how they are encoded is up to the
     * implementation. The listener is raw, so the compiler does not check which result type it
     * receives.
     */
    void sendCustomRequest(Context context, String url, Map<String, Object> params, IAccountListener listener);

    /**
     * The same kind of request described by a CustomReqInfo. It has one argument fewer than the
     * url/params overload, so a null second argument never makes the call ambiguous. The listener
     * is fixed to String results.
     */
    void sendCustomRequest(Context context, CustomReqInfo reqInfo, IAccountListener<String> listener);

    /**
     * Request driven by a ReqModel. It has a separate method name, so it never competes with
     * sendCustomRequest in overload resolution. Results arrive as a String.
     */
    void sendCustomRequestBody(Context context, ReqModel reqModel, IAccountListener<String> listener);

    /**
     * 获取accessToken.
     *
     * @return accessToken
     */
    String getAccessToken();

    /**
     * 获取userid.
     *
     * @return userId
     */
    String getUserId();
}
