/*
 * Drives the gateway client's login, refresh, logout, user-info, version and switch calls against
 * the routes CloudStandIn serves. It checks both the results and the error codes the client turns
 * refusals into. setUp starts the server, sets ANDROID_ID and initialises PreferencesUtils before
 * taking the client, and each request is awaited through GatewayLogin.call. Calls that need a
 * session read the tokens that store puts into preferences, so a test must log in and store before
 * making them.
 */
package com.galdarix.uhome.tvupcloud.asiaapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudException;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.LoginBean;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.SwitchStatusBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByPasswordReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByRefreshReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.SetSwitchStatusReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.response.GetNewVersionResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginRefreshResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.SwitchStatusResult;
import com.galdarix.uhome.tvupcloud.asiaapi.response.UserInfoResult;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** The TV gateway client as the app's UserManager and DataManager call it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsiaApiTest {
    private AsiaApi api;

    @Before
    public void setUp() {
        CloudStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // ANDROID_ID gets the same value GatewayLogin.logIn sets, before the client singleton is
        // first taken.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferencesUtils.getInstance().init(context);
        api = AsiaApi.getInstance(context);
    }

    @Test
    public void loginReturnsTokensAndRefusesAWrongPasswordOrUnknownUser() {
        // Here call returns the error object; if the login had succeeded instead, the cast would
        // throw and fail the test.
        Object wrong = GatewayLogin.<LoginResult>call(cb -> api.loginByPassword(
                new LoginByPasswordReqBean(GatewayRoutes.COUNTRY_CODE, GatewayRoutes.USERNAME, "nope"), cb));
        assertEquals("30019", ((UpCloudException) wrong).getCode());
        Object unknown = GatewayLogin.<LoginResult>call(cb -> api.loginByPassword(
                new LoginByPasswordReqBean(GatewayRoutes.COUNTRY_CODE, "0800000000", GatewayRoutes.PASSWORD), cb));
        assertEquals("30032", ((UpCloudException) unknown).getCode());

        LoginBean tokens = GatewayLogin.logIn();
        assertEquals("10001", tokens.getUhomeUserId());
        // expiresIn is a string, so it is parsed before being compared with 24*60*60 = 86,400.
        assertTrue(Long.parseLong(tokens.getExpiresIn()) > 24 * 60 * 60);
        assertNotNull(tokens.getRefreshToken());
    }

    @Test
    public void versionUserAndSwitchesComeFromTheCloudAndASwitchChangeIsStored() {
        // The version call runs before any tokens are stored, so it needs no session.
        GetNewVersionResult version = (GetNewVersionResult) GatewayLogin.call(api::getNewVersion);
        assertEquals("1", version.getData().getVersionName());

        store(GatewayLogin.logIn());
        UserInfoResult user = (UserInfoResult) GatewayLogin.call(api::getUserInfo);
        assertEquals(GatewayRoutes.USERNAME, user.getData().getUserInfo().getPhone());

        // The write must come back as a plain BaseResult and also change the value GatewayRoutes
        // holds, which the following read then returns.
        assertTrue(GatewayLogin.call(cb -> api.setSwitchStatus(new SetSwitchStatusReqBean(0, "remind_alarm"), cb)) instanceof BaseResult);
        assertEquals(Integer.valueOf(0), GatewayRoutes.switchStatus("remind_alarm"));
        SwitchStatusResult switches = (SwitchStatusResult) GatewayLogin.call(api::getSwitchStatus);
        SwitchStatusBean alarm = switches.getData().getSwitchs().stream()
                .filter(bean -> "remind_alarm".equals(bean.getSwitchType())).findFirst().get();
        assertEquals(0, alarm.getStatus());
    }

    @Test
    public void expiredTokensAreRefusedUntilTheRefreshTokenRenewsThem() {
        LoginBean tokens = GatewayLogin.logIn();
        store(tokens);
        // Invalidates the issued tokens on the gateway side, so the stored ones now draw 30007.
        GatewayRoutes.expireTokens();
        assertEquals("30007", ((UpCloudException) GatewayLogin.call(api::getUserInfo)).getCode());

        // Renews with the refresh token from the first login, which still works after expiry; the
        // renewed pair must be stored before the next call can use it.
        LoginRefreshResult renewed = (LoginRefreshResult) GatewayLogin.<LoginRefreshResult>call(cb ->
                api.loginByRefresh(new LoginByRefreshReqBean(tokens.getRefreshToken()), cb));
        store(renewed.getData());
        assertTrue(GatewayLogin.call(api::getUserInfo) instanceof UserInfoResult);

        assertTrue(GatewayLogin.call(api::logout) instanceof BaseResult);
        // After logout, the same stored tokens are refused again with 30007.
        assertEquals("30007", ((UpCloudException) GatewayLogin.call(api::getSwitchStatus)).getCode());
    }

    /** Keeps the tokens where UserManager keeps them, which is where the client signs them from. */
    private static void store(LoginBean tokens) {
        PreferencesUtils.getInstance().putString("uc_access_token", tokens.getAccountToken());
        PreferencesUtils.getInstance().putString("accessToken", tokens.getUhomeAccessToken());
    }
}
