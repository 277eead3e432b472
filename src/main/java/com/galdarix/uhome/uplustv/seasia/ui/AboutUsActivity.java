/*
 * Shows the app version and two focusable entries, terms of service and privacy policy. Each entry
 * opens AppServiceTermsActivity with a URL that UIUtil builds from the stored country code.
 * initView wires the views and listeners, and initData fills in the version text. onDestroy
 * removes the listeners and drops the view references.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.config.ServerConfigImpl;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

public class AboutUsActivity extends BaseActivity {
    private View aboutUsView;
    private FrameLayout serviceView;
    private FrameLayout privacyPolicyView;
    private TextView versionView;
    private String countryCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        initData();
    }

    private void initView() {
        aboutUsView = findViewById(R.id.about_us_layout_id);
        // The version text view is looked up inside the about-us layout, so that layout must
        // contain it.
        versionView = (TextView) aboutUsView.findViewById(R.id.txt_version_name);
        serviceView = (FrameLayout) findViewById(R.id.ff_service_view);
        privacyPolicyView = (FrameLayout) findViewById(R.id.ff_privace_view);
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country code is read at click time, not once in onCreate, so a code changed
                // while this screen is open is still used; a missing code becomes "".
                countryCode = PreferencesUtils.getInstance().getString("country_code", "");
                Intent setIntent = new Intent(AboutUsActivity.this, AppServiceTermsActivity.class);
                // AppServiceTermsActivity reads this "url" extra and shows its error page when it
                // is empty.
                setIntent.putExtra("url", UIUtil.getTermsConditionsUrl(countryCode));
                startActivity(setIntent);
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCode = PreferencesUtils.getInstance().getString("country_code", "");
                Intent setIntent = new Intent(AboutUsActivity.this, AppServiceTermsActivity.class);
                setIntent.putExtra("url", UIUtil.getPrivacyPolicyUrl(countryCode));
                startActivity(setIntent);
            }
        });

        // Gives initial focus to the terms entry so a remote or D-pad can move between the two
        // entries at once.
        serviceView.requestFocus();
    }

    private void initData() {
        ServerConfigImpl serverConfig =  ServerConfigImpl.getInstance();
        String appVersion = serverConfig.getAppVersion();
        String buildVersion = String.valueOf(serverConfig.getAppVersionCode());
        // The localized label is joined to " %s(%s)" before formatting, e.g. version "1.2.0" and
        // code 120 give "<label> 1.2.0(120)".
        versionView.setText(String.format(getString(R.string.version_name) + " %s(%s)", appVersion, buildVersion));
    }

    @Override
    protected void onDestroy() {
        aboutUsView = null;
        versionView = null;
        // Listeners are removed before the references are dropped, so the anonymous click handlers
        // no longer point at this activity.
        serviceView.setOnClickListener(null);
        serviceView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        super.onDestroy();
    }
}
