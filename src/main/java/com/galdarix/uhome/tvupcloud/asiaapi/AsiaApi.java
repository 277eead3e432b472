/*
 * Exposes the version, account and switch endpoints as one-line calls on a single shared
 * AsiaCloudClient. That client is created once, using the application context, a production config
 * with default timeouts, the shared UpCloudClientManager and AsiaUrl.BASE_URL. Each method pairs
 * an AsiaUrl path with a content-type constant, an optional request bean and the result class used
 * to parse the reply. The outcome goes to the caller's callback.
 */
package com.galdarix.uhome.tvupcloud.asiaapi;

import android.content.Context;

import com.galdarix.uhome.tvupcloud.BaseRequest;
import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudClientManager;
import com.galdarix.uhome.tvupcloud.UpCloudConfig;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByPasswordReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByRefreshReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.SetSwitchStatusReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.response.GetNewVersionResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginRefreshResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.SwitchStatusResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.UserInfoResult;

public class AsiaApi {

    public static AsiaApi mAsiaApi;
    private AsiaCloudClient mCloudClient;

    /**
     * Only the first caller's context is used; later calls get the same instance back.
     */
    public static AsiaApi getInstance(Context context) {
        if (mAsiaApi == null) {
            mAsiaApi = new AsiaApi(context.getApplicationContext());
        }
        return mAsiaApi;
    }

    private AsiaApi(Context context) {
        // The environment is fixed to PRODUCTION here, and both timeouts take the 15 * 1000
        // default.
        UpCloudConfig config = new UpCloudConfig(UpCloudConfig.PRODUCTION);
        UpCloudClientManager clientManager = UpCloudClientManager.getInstance(context);
        mCloudClient = new AsiaCloudClient(context, clientManager, AsiaUrl.BASE_URL, config);
    }

    /** 获取新版本信息
     */
    public void getNewVersion(UpCloudResponseCallback<GetNewVersionResult> backCall) {
        // FORM calls pass no bean. AsiaCloudClient.FORM equals the code that the six-argument
        // httpMethod treats as GET, and JSON equals the code it treats as POST.
        mCloudClient.httpMethod(AsiaCloudClient.FORM, AsiaUrl.getNewVersionUrl(), null, backCall,
                GetNewVersionResult.class);
    }

    /** 账号密码登录
     */
    public void loginByPassword(LoginByPasswordReqBean reqBean,
            UpCloudResponseCallback<LoginResult> backCall) {
        // Login replies are parsed into LoginResult and handed to the callback; this class keeps
        // no token from them.
        mCloudClient.httpMethod(AsiaCloudClient.JSON, AsiaUrl.getLoginByPasswordUrl(), reqBean,
                backCall, LoginResult.class);
    }

    /** 刷新token，返回新的token
     */
    public void loginByRefresh(LoginByRefreshReqBean reqBean,
            UpCloudResponseCallback<LoginRefreshResult> backCall) {
        // The refreshed token comes back only through the callback; storing it is left to the
        // caller.
        mCloudClient.httpMethod(AsiaCloudClient.JSON, AsiaUrl.getLoginByRefreshUrl(), reqBean,
                backCall, LoginRefreshResult.class);
    }

    /** 获取用户信息
     */
    public void getUserInfo(UpCloudResponseCallback<UserInfoResult> backCall) {
        mCloudClient.httpMethod(AsiaCloudClient.FORM, AsiaUrl.getUserInfoUrl(), null, backCall,
                UserInfoResult.class);
    }

    /** 注销
     */
    public void logout(UpCloudResponseCallback<BaseResult> backCall) {
        // Passes an empty BaseRequest instead of null, so a serialized bean, rather than nothing,
        // is sent on.
        mCloudClient.httpMethod(AsiaCloudClient.JSON, AsiaUrl.getLogoutUrl(), new BaseRequest(),
                backCall, BaseResult.class);
    }

    /** 查询开关状态
     */
    public void getSwitchStatus(UpCloudResponseCallback<SwitchStatusResult> backCall) {
        mCloudClient.httpMethod(AsiaCloudClient.FORM, AsiaUrl.getSwitchStatusUrl(), null, backCall,
                SwitchStatusResult.class);
    }

    /** 设置开关状态
     */
    public void setSwitchStatus(SetSwitchStatusReqBean reqBean,
            UpCloudResponseCallback<BaseResult> backCall) {
        // The switch setting travels in the bean; the reply is parsed only as a BaseResult, which
        // carries status.
        mCloudClient.httpMethod(AsiaCloudClient.JSON, AsiaUrl.getSetSwitchStatusUrl(), reqBean,
                backCall, BaseResult.class);
    }
}
