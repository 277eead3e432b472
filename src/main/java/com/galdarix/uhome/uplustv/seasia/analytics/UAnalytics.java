/*
 * Adapter from Analytics to the MobEvent SDK. A click becomes a single "t_user_click" event that
 * carries the code under ACTION_CODE_KEY, while custom events pass through with their own id and
 * map. Resume and pause reporting is gated by canReport, which needs both the stored "is_login"
 * flag and an earlier bindUserId call in this process.
 */
package com.galdarix.uhome.uplustv.seasia.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uAnalytics.MobEvent;

import java.util.HashMap;
import java.util.Map;

public class UAnalytics {
    private static final String TAG = UAnalytics.class.getSimpleName();
    /**
     * Process-wide flag, set only by bindUserId and not reset anywhere in this class.
     */
    private static boolean isBindUserId;

    static void init(Context context) {
        Log.i(TAG, "initContext");
        MobEvent.setExceptionCatchEnabled(context, false);
    }

    static void onClickEvent(Context context, String eventId) {
        // A fresh map is built for each call. For example, eventId "1001" is sent as event
        // "t_user_click" with {actioncode=1001}.
        HashMap<String, String> map = new HashMap<>();
        map.put(Analytics.ACTION_CODE_KEY, eventId);
        MobEvent.onEvent(context, "t_user_click", map);
    }

    static void onEvent(Context context, String eventId, Map<String, String> map) {
        // Repeats the caller's checks and adds one of its own: a map with zero entries is also
        // dropped, without any log line.
        if (TextUtils.isEmpty(eventId) || map == null || map.size() < 1) {
            return;
        }
        MobEvent.onEvent(context, eventId, map);
    }

    static public void bindUserId(Context context, String userId) {
        Log.i(TAG, "bindUserId userId=" + userId);
        MobEvent.bindUserId(context, userId);
        // The flag is set after the SDK call, so if MobEvent.bindUserId throws, the flag stays
        // false.
        isBindUserId = true;
    }

    static void onResume(Context context) {
        if (canReport(context)) {
            MobEvent.onResume(context);
        }
    }

    static void onPause(Context context) {
        if (canReport(context)) {
            MobEvent.onPause(context);
        }
    }

    private static boolean canReport(Context context) {
        // Both conditions are read again on every call, so logging out (is_login false) stops
        // reporting even after a bind.
        return PreferencesUtils.getInstance().getBoolean("is_login", false) && isBindUserId;
    }
}
