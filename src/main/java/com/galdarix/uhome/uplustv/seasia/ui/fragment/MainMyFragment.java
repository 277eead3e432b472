/*
 * Shows the "mine" page of the main screen as three clickable containers, each opening its own
 * activity: account details, message settings and about. onCreateView keeps the inflated root so
 * that onViewCreated can wire the click listeners and remember the account container as the focus
 * target. doSpecialKeyDown later moves focus to that target, and onDestroy clears and empties the
 * same root.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.ui.AboutUsActivity;
import com.galdarix.uhome.uplustv.seasia.ui.MessageSettingActivity;
import com.galdarix.uhome.uplustv.seasia.ui.PersonInfoActivity;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

/**
 * 描述:主界面我的页面
 */

public class MainMyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainMyFragment";

    /**
     * Root of the inflated layout, set in onCreateView and read by onViewCreated and onDestroy.
     * onDestroy casts it to ViewGroup, so the layout root must be a ViewGroup.
     */
    private View rootView;

    public static MainMyFragment newInstance() {
        Bundle args = new Bundle();
        MainMyFragment fragment = new MainMyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_my, container, false);
        return rootView;
    }

    /**
     * Account container captured in onViewCreated and the view doSpecialKeyDown focuses. It stays
     * null until the view has been created.
     */
    private View firstFocusView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstFocusView = rootView.findViewById(R.id.accountContainer);
        firstFocusView.setOnClickListener(this);
        rootView.findViewById(R.id.messageContainer).setOnClickListener(this);
        rootView.findViewById(R.id.aboutContainer).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rootView != null) {
            // Runs UIUtil's clearing over the whole tree first, then detaches every child from the
            // root. The null check covers a fragment destroyed before its view was ever inflated.
            UIUtil.clearAllViewData((ViewGroup) rootView);
            ((ViewGroup) rootView).removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three containers registered in onViewCreated send clicks here. Any other id
        // falls through the switch without action.
        switch (v.getId()) {
            case R.id.accountContainer://个人账号信息
                Intent personInfoIntent = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(personInfoIntent);
                break;
            case R.id.messageContainer:
                Intent intent = new Intent(getActivity(), MessageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutContainer:
                Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(aboutIntent);
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 处理按键状态
     *
     * @param keyCode 键值
     * @param view    focus View
     */
    public boolean doSpecialKeyDown(int keyCode, View view) {
        try {
            // Focus moves to the account container, and the key counts as handled, only when the
            // view's tag equals the "mine" string resource. A null tag simply compares unequal. A
            // non-String tag throws ClassCastException, and a call before onViewCreated finds
            // firstFocusView null; both are caught below and answered with false.
            if (TextUtils.equals((String) view.getTag(), getString(R.string.mine))) {
                firstFocusView.requestFocus();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
