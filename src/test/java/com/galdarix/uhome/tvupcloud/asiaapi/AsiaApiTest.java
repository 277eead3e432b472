package com.galdarix.uhome.tvupcloud.asiaapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudException;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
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

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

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
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferencesUtils.getInstance().init(context);
        api = AsiaApi.getInstance(context);
    }

    @Test
    public void loginReturnsTokensAndRefusesAWrongPasswordOrUnknownUser() {
        Object wrong = AsiaApiTest.<LoginResult>call(cb -> api.loginByPassword(
                new LoginByPasswordReqBean(GatewayRoutes.COUNTRY_CODE, GatewayRoutes.USERNAME, "nope"), cb));
        assertEquals("30019", ((UpCloudException) wrong).getCode());
        Object unknown = AsiaApiTest.<LoginResult>call(cb -> api.loginByPassword(
                new LoginByPasswordReqBean(GatewayRoutes.COUNTRY_CODE, "0800000000", GatewayRoutes.PASSWORD), cb));
        assertEquals("30032", ((UpCloudException) unknown).getCode());

        LoginBean tokens = GatewayLogin.logIn();
        assertEquals("10001", tokens.getUhomeUserId());
        assertTrue(Long.parseLong(tokens.getExpiresIn()) > 24 * 60 * 60);
        assertNotNull(tokens.getRefreshToken());
    }

    @Test
    public void versionUserAndSwitchesComeFromTheCloudAndASwitchChangeIsStored() {
        GetNewVersionResult version = (GetNewVersionResult) call(api::getNewVersion);
        assertEquals("1", version.getData().getVersionName());

        store(GatewayLogin.logIn());
        UserInfoResult user = (UserInfoResult) call(api::getUserInfo);
        assertEquals(GatewayRoutes.USERNAME, user.getData().getUserInfo().getPhone());

        assertTrue(call(cb -> api.setSwitchStatus(new SetSwitchStatusReqBean(0, "remind_alarm"), cb)) instanceof BaseResult);
        assertEquals(Integer.valueOf(0), GatewayRoutes.switchStatus("remind_alarm"));
        SwitchStatusResult switches = (SwitchStatusResult) call(api::getSwitchStatus);
        SwitchStatusBean alarm = switches.getData().getSwitchs().stream()
                .filter(bean -> "remind_alarm".equals(bean.getSwitchType())).findFirst().get();
        assertEquals(0, alarm.getStatus());
    }

    @Test
    public void expiredTokensAreRefusedUntilTheRefreshTokenRenewsThem() {
        LoginBean tokens = GatewayLogin.logIn();
        store(tokens);
        GatewayRoutes.expireTokens();
        assertEquals("30007", ((UpCloudException) call(api::getUserInfo)).getCode());

        LoginRefreshResult renewed = (LoginRefreshResult) AsiaApiTest.<LoginRefreshResult>call(cb ->
                api.loginByRefresh(new LoginByRefreshReqBean(tokens.getRefreshToken()), cb));
        store(renewed.getData());
        assertTrue(call(api::getUserInfo) instanceof UserInfoResult);

        assertTrue(call(api::logout) instanceof BaseResult);
        assertEquals("30007", ((UpCloudException) call(api::getSwitchStatus)).getCode());
    }


    /** Keeps the tokens where UserManager keeps them, which is where the client signs them from. */
    private static void store(LoginBean tokens) {
        PreferencesUtils.getInstance().putString("uc_access_token", tokens.getAccountToken());
        PreferencesUtils.getInstance().putString("accessToken", tokens.getUhomeAccessToken());
    }

    /** Runs one request and returns what reached the callback on the main thread: the result or the error. */
    private static <T extends BaseResult> Object call(Consumer<UpCloudResponseCallback<T>> request) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        request.accept(new UpCloudResponseCallback<T>() {
            @Override
            public void onFailure(Throwable error) {
                outcome.set(error);
            }

            @Override
            public void onSuccess(T response, String body) {
                outcome.set(response);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        return outcome.get();
    }
}
