/*
 * Hosts a five-tab TV home screen where a SimpleTabLayout drives refresh, which swaps tab
 * fragments in one container by tag. A fragment is added on its first visit and only hidden or
 * shown after that. Tab index, tag and fragment type stay aligned through getTag and
 * createFragment: 0 SmartHome, 1 Device, 2 Message, 3 My, 4 Help. currentIndex and currentFragment
 * are the shared state that refresh keeps in step, and the key handling, back handling and
 * EventBus handlers all read them. The system-dialog receiver and the EventBus registration made
 * in onCreate are both undone in onDestroy.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.data.MainDisplayEvent;
import com.galdarix.uhome.uplustv.seasia.data.PageJumpBean;
import com.galdarix.uhome.uplustv.seasia.data.UplusDevCardListResult;
import com.galdarix.uhome.uplustv.seasia.data.UplusResultCallback;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.BaseFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.FragmentInterface;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainHelpFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainMessageFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainMyFragment;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainSmartHomeFragment;
import com.galdarix.uhome.uplustv.seasia.widget.MAlertDialog;
import com.galdarix.uhome.uplustv.seasia.widget.SimpleTabLayout;
import com.galdarix.uhome.uplustv.seasia.widget.base.OnItemSelectedListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements FragmentInterface
{
	private static final String TAG = "MainActivity";
	/**
	 * Extra name and value carried by ACTION_CLOSE_SYSTEM_DIALOGS; HomeKeyReceiver reacts only
	 * when the reason equals the Home key value.
	 */
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private LinearLayout mainTabLL;
	private SimpleTabLayout simpleTabLayout;
	private FragmentManager fragmentManager;
	/**
	 * -1 means no tab has been shown yet, so every valid index compares greater and the first tab
	 * slides in from the right.
	 */
	private int currentIndex = -1;
	/**
	 * Time in milliseconds of the last key accepted by the 300 ms debounce in onKeyDown.
	 */
	private long lastClickTime = 0L;
	private Disposable disposable;

	private View rootView;
	private BaseFragment currentFragment; // 记录当前页面的Fragment
	private List<String> listData;  // SimpleTabLayout数据源
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_main);

		rootView = getWindow().getDecorView();
		mainTabLL = (LinearLayout) findViewById(R.id.main_tab);
		fragmentManager = getSupportFragmentManager();

		// Must run after fragmentManager is assigned, because it immediately calls refresh to show
		// the first tab.
		setSimpleLayoutData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		broadcastReceiver = new HomeKeyReceiver();
		registerReceiver(broadcastReceiver, intentFilter);

		EventBus.getDefault().register(this);

		getAllDevCardList();
	}

	/**
	 * Reads the cached device card list first, and only in that callback starts the request for
	 * the fresh list, so the network fetch never begins before the cache read reports back; the
	 * fresh request passes no callback.
	 */
	private void getAllDevCardList() {
		DeviceManager.getInstance().getAllCacheDevCardList(new UplusResultCallback<UplusDevCardListResult>() {
			@Override
			public void onResult(UplusDevCardListResult result) {
				// 读取缓存后再获取最新的设备卡片列表
				DeviceManager.getInstance().getAllDevCardList(null);
			}
		});
	}

	private void setSimpleLayoutData()
	{
		simpleTabLayout = (SimpleTabLayout) findViewById(R.id.simpleTabLayout);
		// The order of these labels must match getTag, since the tab position is passed straight
		// to refresh as the index.
		listData = new ArrayList<>();
		listData.add(getString(R.string.smart_home));
		listData.add(getString(R.string.device));
		listData.add(getString(R.string.message));
		listData.add(getString(R.string.mine));
		listData.add(getString(R.string.help));
		simpleTabLayout.setMainPage(true);
		simpleTabLayout.setDataList(listData);
		simpleTabLayout.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int position)
			{
				refresh(position);
			}
		});

		// A new activity starts at -1; a first login opens Help (4) and clears the flag so later
		// launches open tab 0, and only that branch moves the tab bar highlight explicitly.
		if (currentIndex == -1)
		{
			if (UplusApplication.isFirstLogin)
			{
				UplusApplication.isFirstLogin = false;
				refresh(4);
				simpleTabLayout.setCurrentIndex(4);
			}
			else
			{
				refresh(0);
			}
		}
		else
		{
			refresh(currentIndex);
		}
	}

	/**
	 * Ignores indices outside 0..4 and the index already shown. Moving to a higher index uses
	 * right-in/left-out, and a lower one uses left-in/right-out; going from 1 to 3 slides right-in
	 * and left-out.
	 */
	private void refresh(int index)
	{
		if (index >= 0 && index <= 4)
		{
			if (index != currentIndex)
			{
				//开启事务
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(index > currentIndex ? R.anim.fragment_right_in : R.anim.fragment_left_in,
						index > currentIndex ? R.anim.fragment_left_out : R.anim.fragment_right_out);
				String tag = getTag(index);
				BaseFragment fragment = (BaseFragment)fragmentManager.findFragmentByTag(tag);
				// On the first visit the new fragment is added under its tag, so later calls find
				// it with findFragmentByTag instead of creating another.
				if (fragment == null) // 显示
				{
					BaseFragment newFragment = createFragment(tag);
					if (currentFragment != null)
					{
						transaction.hide(currentFragment);
					}
					currentFragment = newFragment;

					transaction.add(R.id.fragmentContainer, newFragment, tag);
					// Allowing state loss lets the tab switch go through even after state is
					// saved, at the cost of the change not being kept in the saved state.
					transaction.commitAllowingStateLoss();
				}
				else
				{
					// Already current and visible: returns before committing, and the open
					// transaction is dropped.
					if (currentFragment == fragment && fragment.isVisible())
					{
						return;
					}

					if (currentFragment != null)
					{
						transaction.hide(currentFragment);
					}
					// Hides every other tagged tab the manager holds, not just currentFragment, so
					// no other tab fragment stays visible when currentFragment does not refer to
					// it.
					for (int i = 0; i < 5; i++)
					{
						if (i != index)
						{
							String temp = getTag(i);
							BaseFragment c_fragment = (BaseFragment)fragmentManager.findFragmentByTag(temp);
							if (c_fragment != null)
							{
								transaction.hide(c_fragment);
							}
						}
					}

					currentFragment = fragment;
					fragment.setMenuVisibility(true);
					transaction.show(fragment);
					transaction.commitAllowingStateLoss();
				}
				// Updated only after a commit, so the next call's animation direction compares
				// against the tab actually shown.
				currentIndex = index;
			}
		}
	}

	/**
	 * Returns null for any tag outside the five cases.
	 */
	private BaseFragment createFragment(String tag)
	{
		BaseFragment fragment = null;
		switch (tag)
		{
			case "SmartHome" :
				fragment = MainSmartHomeFragment.newInstance();
				break;
			case "Device" :
				fragment = MainDeviceFragment.newInstance();
				break;
			case "Message" :
				fragment = MainMessageFragment.newInstance();
				break;
			case "My" :
				fragment = MainMyFragment.newInstance();
				break;
			case "Help":
				fragment = MainHelpFragment.newInstance();
				break;
			default:
				break;
		}
		return fragment;
	}

	private void stopTimer()
	{
		// Clearing the field after dispose makes repeated calls do nothing.
		if (disposable != null)
		{
			disposable.dispose();
			disposable = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		setContentView(R.layout.activity_layout_null);
		stopTimer();
		EventBus.getDefault().unregister(this);
		UplusApplication application = (UplusApplication) getApplicationContext();
		application.gc();
	}

	@Override
	public void onBackPressed()
	{
		// The fragment is asked first. On the Message tab, if that tab item has lost focusability,
		// back only restores it and stops, whatever the fragment returned. Otherwise a consumed
		// back stops here, and an unconsumed one opens the exit dialog.
		boolean flag = currentFragment.onBackPressed();
		if (currentFragment instanceof MainMessageFragment
				&& !simpleTabLayout.getItemFocusableByIndex(currentIndex))
		{
			simpleTabLayout.setItemFocusableByIndex(currentIndex, true);
			return;
		}
		if (flag) return;
		exitAppDialog();
	}

	private void exitAppDialog()
	{
		MAlertDialog dialog = new MAlertDialog(MainActivity.this, new MAlertDialog.DialogClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the confirm button acts: it releases the UI and recycles the SmartHome and
				// Device fragments if they were ever created; any other button does nothing here.
				if (v.getId() == R.id.btnConfirm)
				{
					// 退出程序
					UplusApplication application = (UplusApplication) getApplicationContext();
					application.releaseUI(null);

					MainSmartHomeFragment smartHomeFragment = (MainSmartHomeFragment)fragmentManager.findFragmentByTag(getTag(0));
					if (smartHomeFragment != null)
					{
						smartHomeFragment.recycle();
					}
					MainDeviceFragment deviceFragment = (MainDeviceFragment)fragmentManager.findFragmentByTag(getTag(1));
					if (deviceFragment != null)
					{
						deviceFragment.recycle();
					}
				}
			}
		});
		dialog.show(getResources().getString(R.string.exit_uhome));
	}

	@Override
	public void currentFragmentChangeListener(BaseFragment fragment)
	{
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(PageJumpBean pageJumpBean)
	{
		// Highlights tab 1 and resets the data list before refresh(1), so the bar and the fragment
		// agree. The cast below relies on refresh having made the Device fragment current, which
		// also holds when it already was.
		simpleTabLayout.setCurrentIndex(1);
		simpleTabLayout.setDataList(listData);
		refresh(1);

		MainDeviceFragment deviceFragment = (MainDeviceFragment)currentFragment;
		deviceFragment.setFocusView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(MainDisplayEvent mainDisplayEvent)
	{
		// GONE instead of INVISIBLE, so the hidden tab bar also gives up its space.
		if (mainDisplayEvent.isDisplay())
		{
			mainTabLL.setVisibility(View.VISIBLE);
		}
		else
		{
			mainTabLL.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Date current = new Date();
		// A key within 300 ms of the last accepted one is swallowed and reaches neither the
		// fragments nor super. With a key accepted at 1000, one at 1250 is dropped and one at 1301
		// is accepted, because only accepted keys move lastClickTime.
		if (current.getTime() - lastClickTime > 300)   // 防抖动
		{
			boolean handle = false;
			lastClickTime = current.getTime();

			// The currently focused view is passed to the fragment so it can decide whether
			// DPAD_DOWN leaves that view.
			View view = rootView.findFocus();
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				if (currentFragment instanceof MainDeviceFragment)
				{
					handle = ((MainDeviceFragment)currentFragment).doSpecialKeyDown(keyCode, view);
				}
				else if (currentFragment instanceof MainMyFragment)
				{
					handle = ((MainMyFragment)currentFragment).doSpecialKeyDown(keyCode, view);
				}

			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				// On the Message tab, left and right switch to the neighbouring tab (2 to 1 or 3)
				// after scrolling the list to the top. The key is not marked handled, so super
				// still receives it.
				if (currentFragment instanceof MainMessageFragment)
				{
					((MainMessageFragment)currentFragment).scrollToTop();
					simpleTabLayout.setCurrentIndex(this.currentIndex - 1);
					simpleTabLayout.setDataList(listData);
					refresh(this.currentIndex - 1);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if (currentFragment instanceof MainMessageFragment)
				{
					((MainMessageFragment)currentFragment).scrollToTop();
					simpleTabLayout.setCurrentIndex(this.currentIndex + 1);
					simpleTabLayout.setDataList(listData);
					refresh(this.currentIndex + 1);
				}
			}

			if (handle)
			{
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Returns null for an index outside 0..4.
	 */
	private String getTag(int index)
	{
		switch (index)
		{
			case 0:
				return "SmartHome";
			case 1:
				return "Device";
			case 2:
				return "Message";
			case 3:
				return "My";
			case 4:
				return "Help";
			default:
				break;
		}
		return null;
	}

	/**
	 * 监听Home键广播
	 */
	private class HomeKeyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
				{
					UplusApplication application = (UplusApplication) getApplicationContext();
					application.releaseUI(null);
				}
			}
		}
	}
}
