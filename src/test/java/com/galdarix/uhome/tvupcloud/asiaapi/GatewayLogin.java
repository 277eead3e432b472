/*
 * Gives tests a blocking way to use the asynchronous gateway client. call hands a request a
 * callback that records either the error or the response, then pumps the main looper until one of
 * them arrives. logIn builds on call: it prepares the server, the device id and the preferences
 * itself, so it can run from any test class, and it returns the configured account's token info
 * without storing it.
 */
package com.galdarix.uhome.tvupcloud.asiaapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.galdarix.uhome.tvupcloud.BaseResult;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.LoginBean;
import com.galdarix.uhome.tvupcloud.asiaapi.request.LoginByPasswordReqBean;
import com.galdarix.uhome.tvupcloud.asiaapi.response.LoginResult;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** Logs in to the gateway stand-in's account with the app's client, as UserManager does, for the tokens it issues. */
public final class GatewayLogin {
    private GatewayLogin() {
    }

    public static LoginBean logIn() {
        CloudStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferencesUtils.getInstance().init(context);
        LoginResult result = (LoginResult) GatewayLogin.<LoginResult>call(cb -> AsiaApi.getInstance(context).loginByPassword(
                new LoginByPasswordReqBean(GatewayRoutes.COUNTRY_CODE, GatewayRoutes.USERNAME, GatewayRoutes.PASSWORD), cb));
        return result.getData().getTokenInfo();
    }

    /** Runs one request and returns what reached the callback on the main thread: the result or the error. */
    static <T extends BaseResult> Object call(Consumer<UpCloudResponseCallback<T>> request) {
        // Stays null until a callback fires; a null response or error also leaves it null, so the
        // loop then runs to its timeout.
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
        // Waits up to 20 s. Callbacks are posted to the main looper, which runs only when idle()
        // is called, and parking 5 ms between passes gives the request threads time. On timeout,
        // null is returned.
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        return outcome.get();
    }
}
