/*
 * Event reporting entry point for the app. Each call checks its inputs, logs them and forwards to
 * UAnalytics, which passes them to MobEvent. UplusApplication calls init during main-process
 * start-up, and UpActivityManager forwards every activity resume and pause to onResume and
 * onPause.
 */
package com.galdarix.uhome.uplustv.seasia.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();
    //用于传入点击事件code
    public static final String ACTION_CODE_KEY = "actioncode";

    /**
     * 项目初始化 在Application中调用
     */
    public static void init(Context context) {
        Log.i(TAG, "initContext");
        UAnalytics.init(context);
    }

    /***
     * 只需要上传点击事件
     * @param context
     * @param eventId 点击事件code
     */
    public static void onEvent(Context context, String eventId) {
        // A null or empty id is logged at error level and dropped, so nothing reaches UAnalytics.
        if (TextUtils.isEmpty(eventId)) {
            Log.e(TAG, "onEvent eventId=" + eventId);

            return;
        }
        Log.i(TAG, "onEvent eventId=" + eventId);
        UAnalytics.onClickEvent(context, eventId);
    }

    /****
     * 自定义事件  一般用于在功能点的内部区分区域点击等
     * @param context
     * @param eventId 功能点code
     * @param map 点击事件的内容属性map
     *
     */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // A null map is rejected here. An empty map passes this check but is then dropped silently
        // by UAnalytics.onEvent, which needs at least one entry.
        if (TextUtils.isEmpty(eventId) || map == null) {
            Log.e(TAG, "onEvent eventId=" + eventId + ",map=" + map);

            return;
        }
        Log.i(TAG, "onEvent eventId=" + eventId + ",map=" + map);
        UAnalytics.onEvent(context, eventId, map);
    }

    public static void onResume(Context context) {
        // Forwarded unconditionally; UAnalytics reports it only when canReport allows.
        UAnalytics.onResume(context);
    }

    public static void onPause(Context context) {
        UAnalytics.onPause(context);
    }

}
