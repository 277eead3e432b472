/*
 * Provides the entry point apps call for account and device operations. It is a singleton whose
 * methods all pass their arguments unchanged to a single AccountService, which is taken from
 * AccountManager.getInstance() when the class is initialised. It keeps no state of its own; even
 * getAccessToken and getUserId just ask the service. Most calls report their results
 * asynchronously through an IAccountListener, while the two password-page methods return a String
 * directly. The overloads of login, getDeviceList and sendCustomRequest each reach a different
 * service method, chosen by their parameter lists.
 */
package com.galdarix.uhome.account.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.uacmodel.UacDevice;
import com.galdarix.uhome.account.model.uacmodel.UacUserBase;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;
import com.galdarix.uhome.account.request.AccountManager;
import com.galdarix.uhome.account.service.AccountService;

import java.util.Map;

public class uAccount {
    /**
     * Because this field is static, the service is fetched once at class initialisation, before
     * any instance exists, and all uAccount objects share it.
     */
    private static AccountService sAccountService = AccountManager.getInstance();

    /**
     * With the holder idiom, the instance is created only on the first getSingleInstance call, and
     * JVM class initialisation makes that creation happen once even across threads. An object made
     * with new would still share the same static service.
     */
    private static class SingletonHolder {
        private static uAccount instance = new uAccount();
    }
    public static  uAccount getSingleInstance(){
        return SingletonHolder.instance;
    }

    public void applyActivationCode(Context context, String activationCode, IAccountListener<RespCommonModel> listener) {
        sAccountService.applyActivationCode(context, activationCode, listener);
    }

    public void registerAndlogin(Context context, String mobile, String password, IAccountListener<String> listener) {
        sAccountService.registerAndLogin(context, mobile, password, listener);
    }

    /**
     * The four-argument login maps to the service's login and reports a String. The five-argument
     * overload adds a captcha, maps to loginWithCaptcha and reports a RespModel.
     */
    public void login(Context context, String account, String password, IAccountListener<String> listener){
        sAccountService.login(context,  account,  password,  listener);
    }

    public void register(Context context, String account, String password, String code, IAccountListener<RespModel> listener) {
        sAccountService.register(context, account, password, code, listener);
    }

    public void login(Context context, String account, String password, String captcha, IAccountListener<RespModel> listener) {
        sAccountService.loginWithCaptcha(context, account, password, captcha, listener);
    }

    public void captcha(Context context, IAccountListener<Bitmap> listener) {
        sAccountService.getCaptcha(context, listener);
    }

    /**
     * Only the context and listener are passed here. The overload that takes userId and
     * accessToken passes both explicitly and reports a UacDevice array instead.
     */
    public void getDeviceList(Context context, IAccountListener<RespModel> listener) {
        sAccountService.getDeviceList(context, listener);
    }

    public void logout(Context context, IAccountListener<RespCommonModel> listener) {
        sAccountService.logout(context, listener);
    }

    public void getUserBaseInfo(Context context, IAccountListener<UacUserBase> listener){
        sAccountService.getUserBaseInfo(context,listener);
    }
    public void getDeviceBaseInfo(Context context ,String macAndProdCode, final IAccountListener<DeviceBaseInfo> callBackResult){
        sAccountService.getDeviceBaseInfo(context,macAndProdCode,callBackResult);
    }
    /**
     * Returns its String synchronously rather than through a listener; findPassword works the same
     * way.
     */
    public String modifyPassword(Context context) {
        return sAccountService.modifyPassword(context);
    }

    public String findPassword(Context context) {
        return sAccountService.findPassword(context);
    }

    /**
     * The token is passed explicitly here, whereas bindMobile sends no token.
     */
    public void applyBindMobileCode(Context context, String mobile, String token, IAccountListener<RespCommonModel> listener) {
        sAccountService.applyBindMobileCode(context, mobile, token, listener);
    }

    /**
     * The value named mobile here is passed into the service parameter that AccountService
     * declares as code.
     */
    public void bindMobile(Context context, String mobile, IAccountListener<RespCommonModel> listener) {
        sAccountService.bindMobile(context, mobile, listener);
    }

    public void getDeviceList(Context context, String userId, String accessToken, IAccountListener<UacDevice[]> listener) {
        sAccountService.getDeviceList(context, userId, accessToken, listener);
    }


    public void updateNickname(Context context, String deviceName, String macAndProdCode, IAccountListener<RespCommonModel> listener) {
        sAccountService.updateNickname(context, deviceName, macAndProdCode, listener);
    }

    public void bindDevice(Context context, String deviceId, String deviceName, String deviceSign,
                           IAccountListener<RespCommonModel> listener) {
        sAccountService.bindDevice(context, deviceId, deviceName, deviceSign, listener);
    }

    public void unbindDevice(Context context, String deviceId, IAccountListener<RespCommonModel> listener) {
        sAccountService.unbindDevice(context, deviceId, listener);
    }

    /**
     * Despite its name, the Map called listener is passed as the service's params map; callBack is
     * the real listener.
     */
    public void sendCustomRequest(Context context, String params, Map<String, Object> listener, IAccountListener<String> callBack){
        sAccountService.sendCustomRequest(context,params,listener,callBack);
    }

    public void sendCustomRequest(Context context, CustomReqInfo customReqInfo, IAccountListener<String> callBack) {
        sAccountService.sendCustomRequest(context, customReqInfo, callBack);
    }

    public void sendCustomRequestBody(Context context,ReqModel reqModel,IAccountListener<String> callBack){
        sAccountService.sendCustomRequestBody(context,reqModel,callBack);
    }

    public String getAccessToken() {
        return sAccountService.getAccessToken();
    }

    public String getUserId() {
        return sAccountService.getUserId();
    }



}
