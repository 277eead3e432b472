/*
 * Base for fragments hosted by an activity that implements FragmentInterface. It reports itself to
 * that activity on each start, restores its hidden or shown state after recreation, and empties
 * its view tree on destroy. Subclasses supply back-key handling through onBackPressed.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

public abstract class BaseFragment extends Fragment{
	private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
	/**接口*/
	protected FragmentInterface mBackHandledInterface;
	/** Fragment的View */
	protected View rootView;
	
	private boolean isFinishing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails fast when the host lacks FragmentInterface, since onStart calls it
		// unconditionally.
		if(!(getActivity() instanceof FragmentInterface)){
			throw new ClassCastException("MainActivity must implements fragmentInterface");
		}
		mBackHandledInterface = (FragmentInterface)getActivity();
		if (savedInstanceState != null) {
			// Re-applies the hidden flag saved in onSaveInstanceState, so a recreated fragment
			// keeps the visibility it had.
			boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

			FragmentManager fragmentManager = this.getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (isSupportHidden) {
				ft.hide(this);
			} else {
				ft.show(this);
			}
			ft.commit();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//告诉FragmentActivity，当前Fragment在栈顶
		mBackHandledInterface.currentFragmentChangeListener(this);
	}
	
	/**
	 * 返回键被点击时最先调用本方法进行事物分发
	 * @return	是否需要处理该事件
	 */
	public abstract boolean onBackPressed();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			// rootView is cast to ViewGroup, so a subclass that sets it must use a ViewGroup root.
			UIUtil.clearAllViewData((ViewGroup)rootView);
			((ViewGroup)rootView).removeAllViews();
		}
		// This flag is only ever set true here, so it reads true once onDestroy has run.
		setFinishing(true);
		System.gc();
		System.runFinalization();
	}
	
	public boolean isFinishing() {
		return isFinishing;
	}
	
	public void setFinishing(boolean isFinishing) {
		this.isFinishing = isFinishing;
	}
}
