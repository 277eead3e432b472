package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;

import org.robolectric.shadows.ShadowToast;

import standin.cloud.GatewayRoutes;

/** The TV remote and the stand-in account, for the screen tests: what a user does before and on a screen. */
public final class Remote {
    private static final int[] DIRECTIONS = {View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT};

    private Remote() {
    }

    /** Logs in with the stand-in account as the login screen does: the chosen country stored, then the login. */
    public static void logIn(Context context) {
        PreferencesUtils.getInstance().putString("country_code", GatewayRoutes.COUNTRY_CODE);
        Boolean[] result = new Boolean[1];
        UserManager.getInstance(context).login(GatewayRoutes.COUNTRY_CODE, GatewayRoutes.USERNAME, GatewayRoutes.PASSWORD,
                new ResultHandler<UplusResult>(Remote.class) {
                    @Override
                    public void onSuccess(UplusResult ok) {
                        result[0] = true;
                    }

                    @Override
                    public void onFailure(HDError error, UplusResult failed) {
                        result[0] = false;
                    }
                });
        await(() -> result[0] != null);
        assertTrue("login refused", result[0]);
    }

    /** The text of the toast shown last (the app's toasts are views), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * A remote key to the activity's window; an arrow that no view takes moves the focus, as the view root does.
     * Keys come at a person's pace: the main screen drops a key that follows the last within 300 ms.
     */
    static void press(Activity activity, int code) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int arrow = code - KeyEvent.KEYCODE_DPAD_UP;
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!handled && arrow >= 0 && arrow < DIRECTIONS.length && focused != null) {
            View next = focused.focusSearch(DIRECTIONS[arrow]);
            if (next != null) {
                next.requestFocus(DIRECTIONS[arrow]);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
