/*
 * Runs a background auto-login when a connectivity broadcast arrives, provided a network is
 * active, the stored login flag is set and the shared UIUtil.hasCheckedNet flag is still false.
 * init() sets that flag before starting, so later broadcasts skip the login until the cycle ends.
 * toLogin() passes UserManager the stored credentials or refresh token, and whether the cached
 * token is still fresh. LoginHandler reports back: each failure counts down the static index and
 * retries. After the third failure it restores the login status and clears hasCheckedNet so the
 * next broadcast starts a new cycle.
 */
package com.galdarix.uhome.uplustv.seasia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.util.Date;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityChangeBroadcastReceiver.class.getSimpleName();
    /**
     * Broadcasts carrying this action are ignored by onReceive, so they never start a login.
     */
    private static final String ACTION = "com.galdarix.uhome.uplustv.action.receiver";
    private Context mContext;
    /**
     * Retry counter shared by every receiver instance because it is static: 3 → 2 (retry) → 1
     * (retry) → 0 (reset), so each cycle makes at most three login attempts.
     */
    private static int index = 3;
    private LoginHandler loginHandler;
    private boolean useLocalToken;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        // The application context is kept instead of the receiver's context, so UserManager and
        // the handler outlive this broadcast.
        mContext = context.getApplicationContext();
        if (ACTION.equals(intent.getAction())) {
            return;
        }

        init();
    }

    private synchronized void init() {
        // A fresh handler is made on every broadcast, even when no login follows.
        loginHandler = new LoginHandler(ConnectivityChangeBroadcastReceiver.this);
        boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
        if (isNetworkConnected() && !UIUtil.hasCheckedNet && isLogin) {
            useLocalToken = false;
            long date = new Date().getTime();
            long loginTime = PreferencesUtils.getInstance().getLong("login_time", 0L);
            long ucExpiresIn = PreferencesUtils.getInstance().getLong("uc_expires_in", 0L);
            Log.d(TAG, "date=" + date + ",loginTime=" + loginTime + ",expiresIn=" + ucExpiresIn);
            // The token counts as fresh while the time since login is within its lifetime, e.g.
            // now 2,000,000, loginTime 1,000,000, expiresIn 3,600,000 gives 1,000,000 ≤ 3,600,000.
            // The comparison only makes sense if both stored values are in milliseconds, like
            // Date.getTime().
            if (date - loginTime <= ucExpiresIn) {
                Log.d(TAG, "useLocalToken=true");
                useLocalToken = true;
            }
            // Set before the login starts so broadcasts that arrive during the attempt do not
            // start a second one.
            UIUtil.hasCheckedNet = true;
            Log.d(TAG, "BackGround Login begin");
            toLogin(useLocalToken);
        }
    }

    /**
     * Any non-null active network counts as connected; its state is only logged, not checked. With
     * no context yet it returns false.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = false;
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo(); // Return network information
            if (net != null) {
                isConnected = true;
                Log.d(TAG, "net.getState:" + net.getState()); // Obtain network connection status
            }
        }

        return isConnected;
    }

    private void toLogin(boolean useLocalToken) {
        String username = PreferencesUtils.getInstance().getString("mobile");
        String psd = PreferencesUtils.getInstance().getString("password");
        String refreshToken = PreferencesUtils.getInstance().getString("uc_refresh_token");
        Log.d(TAG, "toLogin username=" + username);
        UserManager userManager = UserManager.getInstance(mContext);
        // With neither a refresh token nor a username there is nothing to log in with, so the
        // status is just marked logged out.
        if (TextUtils.isEmpty(refreshToken) && TextUtils.isEmpty(username)) {
            userManager.setLoginStatus(false);
        } else {
            userManager.autoLogin(useLocalToken, username, psd, refreshToken, loginHandler);
        }
    }
    private static class LoginHandler extends ResultHandler<UplusResult> {
        public LoginHandler(ConnectivityChangeBroadcastReceiver outer) {
            super(outer);
        }

        @Override
        public void onSuccess(UplusResult result) {
            Log.d(TAG, "ucAutoLogin onSuccess");
        }

        @Override
        public void onFailure(HDError error, UplusResult result) {
            // If get() yields no receiver, the failure is dropped and index stays as it is.
            if (get() == null) {
                return;
            }
            ConnectivityChangeBroadcastReceiver outer = (ConnectivityChangeBroadcastReceiver) get();
            UserManager userManager =  UserManager.getInstance(outer.mContext);
            // Marked logged out before deciding, so the status stays false during a retry.
            userManager.setLoginStatus(false);
            index--;
            if (index > 0) {
                // The retry reuses the freshness decision made in init() rather than recomputing
                // it.
                outer.toLogin(outer.useLocalToken);
            } else {
                Log.e(TAG, "Login failure to reset status");
                // After the last attempt the status goes back to true and hasCheckedNet is
                // cleared, so a later connectivity change starts a new three-try cycle.
                userManager.setLoginStatus(true);
                UIUtil.hasCheckedNet = false;
                index = 3;
            }
            Log.e(TAG, "Login failure index=" + index);
        }
    }
}
