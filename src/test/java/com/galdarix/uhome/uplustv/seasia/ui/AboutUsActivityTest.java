/*
 * Opens About after a login and checks the version text, then each link. Each click starts an
 * intent carrying the URL UIUtil builds for GatewayRoutes.COUNTRY_CODE, and
 * AppServiceTermsActivity is built from that intent. Online, the terms page loads its title and no
 * dialog is left showing; with every network type cleared, the privacy page falls back to the
 * bundled loading_error.html and shows the network_none toast.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.GatewayRoutes;

/** About from the mine tab: the version, and the terms and privacy pages of the stored country. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void aboutShowsTheVersionTermsShowTheCountrysPageAndOfflineTheBundledErrorPage() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version text is "Version " followed by the name and, in brackets, the code, here
        // 1.0.0 and 1.
        assertEquals("Version 1.0.0(1)", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());

        about.findViewById(R.id.ff_service_view).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(UIUtil.getTermsConditionsUrl(GatewayRoutes.COUNTRY_CODE), terms.getStringExtra("url"));
        WebView page = Robolectric.buildActivity(AppServiceTermsActivity.class, terms).setup().get().findViewById(R.id.web_content);
        // The title arrives after the page loads, so it is awaited before the dialog is checked.
        await(() -> page.getTitle().equals("Terms and Conditions (Thailand)"));
        // Any dialog shown while loading must be closed once the page is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        about.findViewById(R.id.ff_privace_view).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(UIUtil.getPrivacyPolicyUrl(GatewayRoutes.COUNTRY_CODE), privacy.getStringExtra("url"));
        ConnectivityManager network = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Ethernet, Wi-Fi and mobile are all cleared, so none of the types the activity might
        // check reports a network.
        for (int type : new int[] {ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(network).setNetworkInfo(type, null); // the TV is off the network: the page cannot be reached
        }
        WebView offline = Robolectric.buildActivity(AppServiceTermsActivity.class, privacy).setup().get().findViewById(R.id.web_content);
        await(() -> offline.getTitle().equals("Page not available"));
        // The error page comes from the app's assets, so it needs no network.
        assertEquals("file:///android_asset/loading_error.html", offline.getUrl());
        assertEquals(about.getString(R.string.network_none), Remote.toast());
    }
}
