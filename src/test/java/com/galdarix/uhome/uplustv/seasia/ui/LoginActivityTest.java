/*
 * Drives LoginActivity through the country dropdown, the terms link and the login form, with
 * GatewayRoutes giving the countries, accounts and failures. submit fills the form, clicks Login
 * and waits until either a new toast appears or an activity is started, returning the started
 * intent or null; assertMistake checks that null, the latest toast's text and that the screen is
 * not finishing. texts flattens a view tree into its TextView texts, each followed by a space,
 * which callers trim. A success is judged by the preferences the app stores and the requests
 * CloudStandIn recorded.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** The login screen, from the country list to the main screen, and the mistakes it tells the user of. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginStoresTheTokensTheAppReadsAndOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.edit_country).performClick();
        RecyclerView countries = login.findViewById(R.id.list_dropdown);
        // The dropdown fills in asynchronously; without the gray switch it has three rows.
        await(() -> countries.getChildCount() == 3);
        assertEquals("India Thailand Pakistan", texts(countries).trim());
        // Row 1 is Thailand, the country the later assertions expect.
        countries.getChildAt(1).performClick();
        assertEquals("Thailand", text(login, R.id.edit_country));

        login.findViewById(R.id.txt_terms_and_conditions).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(AppServiceTermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(UIUtil.getTermsConditionsUrl(GatewayRoutes.COUNTRY_CODE), terms.getStringExtra("url"));

        // Correct account, password and ticked box: login must open MainActivity and finish the
        // login screen.
        Intent main = submit(login, GatewayRoutes.USERNAME, GatewayRoutes.PASSWORD, true);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals(GatewayRoutes.USERNAME, prefs.getString("mobile"));
        assertEquals(GatewayRoutes.PASSWORD, prefs.getString("password"));
        assertFalse(prefs.getString("uc_refresh_token", "").isEmpty());
        // the switches and the profile are asked for with the tokens the app stored, and the gateway takes them
        for (String path : new String[] {"/uplussea/users/v1/switch/status", "/uplussea/users/v1/user/detail"}) {
            // Each request must carry the stored accessToken and uc_access_token as the headers
            // accessToken and accountToken.
            await(() -> CloudStandIn.received().stream().anyMatch(r -> r.path.equals(path)
                    && prefs.getString("accessToken").equals(r.header("accessToken"))
                    && prefs.getString("uc_access_token").equals(r.header("accountToken"))));
        }
        // Once those answers are handled, the stored mobile becomes 0812345678, a userId is stored
        // and REMIND_KEYS[1] is true.
        await(() -> "0812345678".equals(prefs.getString("mobile")) && !prefs.getString("userId", "").isEmpty()
                && prefs.getBoolean(UIUtil.REMIND_KEYS[1], false));
    }

    @Test
    public void eachMistakeShowsItsMessageAndStaysOnTheLoginScreen() {
        // The switch is read while the screen is built, so clearing it right after still leaves
        // China on this screen.
        PreferencesUtils.getInstance().putBoolean("secret_gray", true); // the hidden gray switch adds China
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PreferencesUtils.getInstance().putBoolean("secret_gray", false);
        login.findViewById(R.id.edit_country).performClick();
        RecyclerView countries = login.findViewById(R.id.list_dropdown);
        await(() -> countries.getChildCount() == 4);
        assertEquals("China India Thailand Pakistan", texts(countries).trim());
        // With China first, row 2 is Thailand.
        countries.getChildAt(2).performClick();
        String user = GatewayRoutes.USERNAME;
        // Each case is checked on the same screen, so every case must leave the screen open for
        // the next.
        assertMistake(login, "", GatewayRoutes.PASSWORD, true, login.getString(R.string.none_input_account));
        assertMistake(login, user, "", true, login.getString(R.string.none_password));
        assertMistake(login, user, GatewayRoutes.PASSWORD, false, login.getString(R.string.not_select_privacy));
        assertMistake(login, user, "wrong-pass", true, login.getString(R.string.error_account_password));
        // The password field must be empty after the rejection.
        assertEquals("the wrong password stays", "", text(login, R.id.edit_password));
        assertMistake(login, "0800000000", GatewayRoutes.PASSWORD, true, login.getString(R.string.user_not_exist));
        assertMistake(login, GatewayRoutes.LOCKED_USERNAME, GatewayRoutes.PASSWORD, true, login.getString(R.string.account_locked));
        // The expected toast text is empty because the error has no result code; finally switches
        // the service back even if the check fails.
        GatewayRoutes.serviceDown(true); // an error with no result code
        try {
            assertMistake(login, user, GatewayRoutes.PASSWORD, true, "");
        } finally {
            GatewayRoutes.serviceDown(false);
        }
        // No case may leave is_login set.
        assertFalse(PreferencesUtils.getInstance().getBoolean("is_login", false));
    }

    @Test
    public void aWrongPasswordThatComesAfterTheScreenIsGoneOnlyShowsItsMessage() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.edit_country).performClick();
        RecyclerView countries = login.findViewById(R.id.list_dropdown);
        await(() -> countries.getChildCount() == 3);
        countries.getChildAt(1).performClick();
        fill(login, GatewayRoutes.USERNAME, "wrong-pass", true);
        // Toast count taken before the click, so only a toast from this click counts.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        // The screen is destroyed right after the click, so the gateway's answer comes with no
        // screen left and may only show its toast.
        controller.pause().stop().destroy();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(login.getString(R.string.error_account_password), texts(ShadowToast.getLatestToast().getView()).trim());
    }

    /** Fills the form, presses Login and returns the screen it opened (null when it stayed). */
    private static Intent submit(LoginActivity login, String account, String password, boolean agreed) {
        fill(login, account, password, agreed);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        // Either a new toast or a started activity ends the wait; peek leaves the intent for
        // getNextStartedActivity, which returns null when only a toast came.
        await(() -> ShadowToast.shownToastCount() > toasts || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Types the account and password, and ticks or clears the privacy box. */
    private static void fill(LoginActivity login, String account, String password, boolean agreed) {
        ((TextView) login.findViewById(R.id.edit_account)).setText(account);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        android.widget.CheckBox privacy = login.findViewById(R.id.chk_privacy_checkbox);
        // performClick toggles the box, so it is clicked only when its state differs from agreed.
        if (privacy.isChecked() != agreed) {
            privacy.performClick();
        }
    }

    private static void assertMistake(LoginActivity login, String account, String password, boolean agreed, String message) {
        // A null intent shows the login screen stayed.
        assertNull("left the login screen", submit(login, account, password, agreed));
        assertEquals(message, texts(ShadowToast.getLatestToast().getView()).trim());
        assertFalse(login.isFinishing());
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * A TextView gives its text plus a space, a ViewGroup the texts of its children in order, any
     * other view an empty string; rows India, Thailand and Pakistan give "India Thailand Pakistan
     * " before trim.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
