package com.galdarix.uhome.uplustv.seasia.ui;

import android.os.Bundle;

import com.galdarix.uhome.uplustv.seasia.R;

/**
 * The help page the help tab's "more" button opens.
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
