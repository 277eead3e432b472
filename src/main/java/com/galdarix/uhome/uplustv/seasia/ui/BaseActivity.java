/*
 * Base screen for the app's activities. Each one is pushed onto ActivityStack in onCreate, and the
 * view inflated by setContentView(int) is kept. In onDestroy that view is cleared through UIUtil
 * and emptied before an empty layout replaces it.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.application.ActivityStack;
import com.galdarix.uhome.uplustv.seasia.application.CleanLeakUtils;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

public class BaseActivity extends FragmentActivity {
    private View contentView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent and handed to the setContentView(View) overload, which does not
        // come back here, so the root can be kept for cleanup.
        contentView = this.getLayoutInflater().inflate(layoutResID, null);
        this.setContentView(contentView);
    }

    @Override
    protected void onDestroy() {
        CleanLeakUtils.fixInputMethodManagerLeak(this);

        // Only a ViewGroup root is cleared and emptied; a single-view root is left as is.
        if (contentView!=null &&contentView instanceof ViewGroup) {
            UIUtil.clearAllViewData((ViewGroup)contentView);
            ((ViewGroup) contentView).removeAllViews();
        }

        // This call goes through the override above, so contentView now holds the empty layout
        // while super.onDestroy runs.
        setContentView(R.layout.activity_layout_null);
        super.onDestroy();
    }
}
