/*
 * Shows a help area whose single button opens HelpActivity. The button's text grows from 30px to
 * 40px while it has focus, and the fragment never consumes the back key.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.ui.HelpActivity;

public class MainHelpFragment extends BaseFragment {

    private Button btnMore;

    public static MainHelpFragment newInstance() {
        Bundle args = new Bundle();
        MainHelpFragment fragment = new MainHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_uplus_area, container, false);
        btnMore = (Button) rootView.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(helpIntent);
            }
        });
        btnMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // Text sizes are given in raw pixels from dimension resources.
                    btnMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_40px));
                }else {
                    btnMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_30px));
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always left to the caller.
        return false;
    }

    @Override
    public void onDestroy() {
        btnMore = null;
        super.onDestroy();
    }
}
