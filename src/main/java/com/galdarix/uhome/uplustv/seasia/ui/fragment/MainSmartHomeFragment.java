/*
 * Hosts the three smart-home pages (air, water and security) as child fragments in one container
 * and swaps them when the switch card layout reports a selected position. refresh clamps the
 * position to 0..2 and maps it to a string tag. It then either adds a newly created child under
 * that tag or shows the existing one, hiding the previous child and picking the slide direction
 * from the index change. currentIndex and currentFragment track the visible child between calls,
 * and recycle asks each created child to free its background bitmap.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.SwitchCardLayout;
import com.galdarix.uhome.uplustv.seasia.widget.base.OnItemSelectedListener;

/**
 * 描述:主界面-智能家居
 */

public class MainSmartHomeFragment extends BaseFragment {

    private SwitchCardLayout switchCardLayout;

    private FragmentManager fragmentManager;

    /**
     * Child shown last; the next switching transaction hides it.
     */
    private Fragment currentFragment;

    /**
     * Index of the visible child. -1 means none yet, which makes the first refresh always run its
     * transaction.
     */
    private int currentIndex = -1;

    public static MainSmartHomeFragment newInstance() {
        Bundle args = new Bundle();
        MainSmartHomeFragment fragment = new MainSmartHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_smarthome, container, false);
        fragmentManager = getChildFragmentManager();
        switchCardLayout = (SwitchCardLayout) rootView.findViewById(R.id.switchLayout);
        switchCardLayout.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                refresh(position);
            }
        });

        // First refresh: index -1 clamps to 0, which differs from currentIndex -1. The air page is
        // therefore created under tag "1" and committed, and currentIndex becomes 0.
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        refresh(currentIndex);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By now currentIndex is 0 from initData, so this call clamps -1 to 0, finds it equal, and
        // does nothing.
        refresh(currentIndex);
    }

    /**
     * 切换界面
     */
    private void refresh(int index) {
        // Clamps out-of-range positions: for example 5 becomes 2 (security page) and -3 becomes 0.
        if (index < 0) {
            index = 0;
        } else if (index > 2) {
            index = 2;
        }
        if (index != currentIndex) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A higher index slides the new page in from the right and the old one out to the
            // left; a lower index uses the mirror pair. Going from 0 to 2 therefore uses right_in
            // and left_out.
            transaction.setCustomAnimations(index > currentIndex ? R.anim.fragment_right_in : R.anim.fragment_left_in, index > currentIndex ? R.anim.fragment_left_out : R.anim.fragment_right_out);

            String tag = getTag(index);
            // The tag lookup decides between creating a new child and reusing one already added.
            Fragment newFragment = fragmentManager.findFragmentByTag(tag);
            if (newFragment == null) {
                newFragment = createFragment(tag);
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = newFragment;
                transaction.add(R.id.fragmentContainer, currentFragment, tag);
                transaction.commit();
            } else {
                // If the tag's fragment is already current and visible, this returns without
                // committing the transaction and leaves currentIndex unchanged.
                if (currentFragment == newFragment && newFragment.isVisible()) {
                    return;
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = newFragment;
                // Makes the reused child's menu visible again before it is shown.
                currentFragment.setMenuVisibility(true);
                transaction.show(currentFragment);
                transaction.commit();
            }
            // Recorded only after a commit, so the next call compares against the page actually
            // shown.
            currentIndex = index;
        }
    }

    /**
     * Maps tags "1" to "3" to the air, water and security pages; any other tag yields null.
     */
    private Fragment createFragment(String tag) {
        switch (tag) {
            case "1":
                return MainAirFragment.newInstance();
            case "2":
                return MainWaterFragment.newInstance();
            case "3":
                return MainSafeFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void recycle() {
        // Looks up each child by the same tags refresh used. Pages never selected were never
        // added, so their lookup returns null and they are skipped.
        MainAirFragment mainAirFragment = (MainAirFragment) fragmentManager.findFragmentByTag(getTag(0));
        if (mainAirFragment != null) {
            mainAirFragment.recycle();
        }
        MainWaterFragment mainWaterFragment = (MainWaterFragment) fragmentManager.findFragmentByTag(getTag(1));
        if (mainWaterFragment != null) {
            mainWaterFragment.recycle();
        }
        MainSafeFragment mainSafeFragment = (MainSafeFragment) fragmentManager.findFragmentByTag(getTag(2));
        if (mainSafeFragment != null) {
            mainSafeFragment.recycle();
        }
        if (switchCardLayout != null) {
            switchCardLayout = null;
        }
    }

    /**
     * 获取TAG
     */
    private String getTag(int index) {
        // Turns an index into a tag: 0→"1", 1→"2", 2→"3", anything else null. refresh clamps
        // before calling, so it only passes 0 to 2.
        switch (index) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 2:
                return "3";
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
