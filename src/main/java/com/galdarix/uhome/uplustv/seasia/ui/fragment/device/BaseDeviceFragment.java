/*
 * Base fragment for device-detail screens that drives subclass hooks from the fragment lifecycle.
 * onCreateView keeps the view from inflateLayout; onViewCreated stores the result of initViews in
 * isInitViews and then calls refreshLayout, and refreshLayoutAfterInit repeats those steps later.
 * Click and focus events go to processOnClick and processOnFocusChange, and focus events first
 * record the view and its focus state. The hidden flag is saved and reapplied when the fragment is
 * recreated. onDestroy dismisses the progress dialog, empties the root view, marks the fragment
 * finishing and then calls clear.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.ui.BaseActivity;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MProgressDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.uplustv.seasia.widget.ProgressHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基类Fragment
 *
 */
public abstract class BaseDeviceFragment extends Fragment implements View.OnClickListener,
    View.OnFocusChangeListener {


  /**
   * Bundle key for the hidden flag written in onSaveInstanceState and read back in onCreate.
   */
  private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
  public Activity mActivity;
  private MProgressDialog mMProgressDialog;
  private View rootView;

  public View currentFocusView;
  public boolean isCurrentFocusViewFocused = false;

  private boolean isFinishing = false;
  public AtomicBoolean isInitViews = new AtomicBoolean(false);

  public DevCard devCard;
  public String typeId;

  public BaseActivity fragmentActivity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = getActivity();
    // A non-null bundle means the fragment is being recreated, so the saved hidden flag is
    // reapplied through a new transaction.
    if (savedInstanceState != null) {
      boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
      FragmentTransaction ft = getFragmentManager().beginTransaction();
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
    // Stores the current isHidden() value so that onCreate can restore the same visibility.
    outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The dialog is dismissed only while it is showing, and only then is the field cleared.
    if (mMProgressDialog != null && mMProgressDialog.isShowing()) {
      mMProgressDialog.dismiss();
      mMProgressDialog = null;
    }
    if (rootView != null) {
      // Casting rootView requires inflateLayout to return a ViewGroup; any other view type throws
      // ClassCastException here.
      UIUtil.clearAllViewData((ViewGroup) rootView);
      ((ViewGroup) rootView).removeAllViews();
    }

    // The finishing flag is set before the subclass clear() runs.
    setFinishing(true);
    clear();
    System.gc();
    System.runFinalization();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The inflated view is kept so that onDestroy can empty it later.
    rootView = inflateLayout();
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // refreshLayout runs whatever initViews returns; a false result is only kept so that
    // refreshLayoutAfterInit can retry it.
    isInitViews.getAndSet(initViews());
    refreshLayout();
  }

  /**
   * 再次进入该界面时 刷新界面
   */
  public void refreshLayoutAfterInit() {

    // Refreshing is skipped when the fragment is detached or not visible.
    if (isDetached()) {
      return;
    }
    if (!isVisible()) {
      return;
    }
    // initViews runs again only if its earlier call returned false.
    if (!isInitViews.get()) {
      isInitViews.getAndSet(initViews());
    }
    refreshLayout();

  }

  @Override
  public void onClick(View v) {
    processOnClick(v);
  }

  @Override
  @SuppressLint("ResourceAsColor")
  public void onFocusChange(View v, boolean isFocusGain) {
    // The last view to change focus and its state are kept for later reads.
    currentFocusView = v;
    isCurrentFocusViewFocused = isFocusGain;
    processOnFocusChange(v, isFocusGain);
  }

  public abstract View inflateLayout();

  public abstract boolean initViews();

  public abstract void refreshLayout();

  public abstract void clear();

  public abstract void processOnClick(View v);

  public abstract void processOnFocusChange(View v, boolean isFocusGain);

  /**
   * devCard and its device info must be non-null, because typeId is read from them at once.
   */
  public void setDevCard(@NonNull DevCard devCard) {
    this.devCard = devCard;
    this.typeId = devCard.getDeviceInfo().getTypeId();
  }

  /**
   * Any dialog still held is dismissed first, so the field refers only to the new dialog. When the
   * dialog's timeout fires, a network-timeout toast is shown.
   */
  public void showNetDialog() {
    if (mMProgressDialog != null) {
      cancelDialog();
    }
    mMProgressDialog = MProgressDialog.show(getActivity(), R.string.empty, false,
        new ProgressHandler() {
          @Override
          public void onTimeOut() {
            MToast.makeToast(R.string.network_time_out);
          }
        });

  }

  public void cancelDialog() {
    if (mMProgressDialog != null) {
      mMProgressDialog.dismiss();
    }
  }

  public boolean isFinishing() {
    return isFinishing;
  }

  public void setFinishing(boolean finishing) {
    isFinishing = finishing;
  }

  public BaseActivity getFragmentActivity() {
    return fragmentActivity;
  }

  public void setFragmentActivity(BaseActivity fragmentActivity) {
    this.fragmentActivity = fragmentActivity;
  }
}
