package com.galdarix.uhome.uplustv.seasia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

import java.util.Calendar;
import java.util.List;

/**
 * The app's shared screen state (version check, network check) and view helpers.
 */
public class UIUtil {
    /** The version check's answer, kept for the update screen. */
    public static String desc;
    public static String lastVersionName;
    public static String lastVersion;
    public static String resUrl;
    public static boolean hasNewVersion;
    public static boolean hasCheckedVersion;
    /** Set while the connectivity receiver's auto login runs. */
    public static boolean hasCheckedNet;

    /**
     * Message switch types, also their preference keys, in RemindUtil.pushFlags' order:
     * not-disturb, device, care.
     */
    public static final String[] REMIND_KEYS = {"remind_not_disturb", "remind_device", "remind_care"};

    /** Room pictures in the room tabs' order: all, living room, bedroom, kitchen, bathroom. */
    public static final int[] ROOM_RESOURCE = {R.drawable.bg_room_all, R.drawable.bg_room_living,
            R.drawable.bg_room_bed, R.drawable.bg_room_kitchen, R.drawable.bg_room_bath};

    private static final float DISABLED_ALPHA = 0.3f;

    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /** The login list's country names (strings country_*) and their codes. */
    private static final String[][] COUNTRIES = {{"China", "86"}, {"India", "91"}, {"Thailand", "66"}, {"Pakistan", "92"}};

    /**
     * The login's country code for a country name of the login list; anything else (a code
     * already) is handed back as it is.
     */
    public static String getCountryCode(String country) {
        for (String[] entry : COUNTRIES) {
            if (entry[0].equals(country)) {
                return entry[1];
            }
        }
        return country;
    }

    public static String getPrivacyPolicyUrl(String countryCode) {
        return "https://sea.example/uplussea/privacy-policy?countryCode=" + countryCode;
    }

    public static String getTermsConditionsUrl(String countryCode) {
        return "https://sea.example/uplussea/terms-conditions?countryCode=" + countryCode;
    }

    /** The weekday's name of the date. */
    public static String getFormatWeek(Context context, Calendar calendar) {
        return context.getResources().getStringArray(R.array.week_days)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Drops the pictures and backgrounds of a layout's views, so their bitmaps can go. */
    public static void clearAllViewData(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearAllViewData((ViewGroup) child);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            }
            child.setBackground(null);
        }
    }

    /** A value that is only the placeholder shows without its unit. */
    public static void formatParamViewByData(TextView value, TextView unit, String nullText) {
        boolean noData = nullText.equals(value.getText().toString());
        unit.setVisibility(noData ? View.GONE : View.VISIBLE);
    }

    /**
     * A mode button: its selected picture while it has the focus or its mode is on, and the focus
     * colour behind it while focused.
     */
    public static void refreshFocusWidget(ImageView view, boolean focused, boolean isOn) {
        view.setImageResource(tagId(view, focused || isOn ? R.string.key_selected_id : R.string.key_default_id));
        view.setBackgroundResource(focused ? R.color.item_focused : 0);
    }

    /** A plus or minus button: selected while focused, dimmed when there is no next value. */
    public static void refreshFocusAddReduceWidget(ImageView view, boolean focused, boolean hasNext) {
        view.setImageResource(tagId(view, focused && hasNext ? R.string.key_selected_id : R.string.key_default_id));
        view.setBackgroundResource(focused ? R.color.item_focused : 0);
        view.setAlpha(hasNext ? 1f : DISABLED_ALPHA);
    }

    /** A mode button's state: on shows the selected picture, off the default one, disabled a dimmed default. */
    public static void setViewStatus(ImageView view, DeviceUtil.ViewStatus status) {
        view.setImageResource(tagId(view, status == DeviceUtil.ViewStatus.ON ? R.string.key_selected_id : R.string.key_default_id));
        view.setAlpha(status == DeviceUtil.ViewStatus.DISABLE ? DISABLED_ALPHA : 1f);
    }

    /** A plus or minus button's state, drawn as setViewStatus draws a mode button. */
    public static void setAddReduceViewStatus(ImageView view, DeviceUtil.ViewStatus status) {
        setViewStatus(view, status);
    }

    private static int tagId(View view, int key) {
        Object id = view.getTag(key);
        return id instanceof Integer ? (Integer) id : 0;
    }
}
