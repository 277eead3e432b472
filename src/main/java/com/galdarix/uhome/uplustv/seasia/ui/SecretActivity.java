/*
 * Toggles two hidden preferences, "secret_log" and "secret_gray", through checkboxes. initData
 * restores each box from PreferencesUtils, and onCheckedChanged writes each change back and shows
 * the secret_toast_info toast.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

public class SecretActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox chkLog;
    private CheckBox chkGray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        initView();
        initData();
    }

    private void initView() {
        chkLog = (CheckBox) findViewById(R.id.chk_log);
        chkGray = (CheckBox) findViewById(R.id.chk_gray);
    }

    private void initData() {
        chkLog.setChecked(PreferencesUtils.getInstance().getBoolean("secret_log", false));
        chkGray.setChecked(PreferencesUtils.getInstance().getBoolean("secret_gray", false));
        // Listeners are attached after setChecked, so restoring the stored values neither rewrites
        // the preferences nor shows a toast.
        chkLog.setOnCheckedChangeListener(this);
        chkGray.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from both boxes before dropping them.
        chkLog.setOnCheckedChangeListener(null);
        chkLog = null;
        chkGray.setOnCheckedChangeListener(null);
        chkGray = null;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Dispatches on the view id and stores the new checked state as is; ids other than the two
        // boxes are ignored.
        switch (compoundButton.getId()) {
            case R.id.chk_log:
                PreferencesUtils.getInstance().putBoolean("secret_log", b);
                MToast.makeToast(R.string.secret_toast_info);
                break;
            case R.id.chk_gray:
                PreferencesUtils.getInstance().putBoolean("secret_gray", b);
                MToast.makeToast(R.string.secret_toast_info);
                break;
        }
    }
}
