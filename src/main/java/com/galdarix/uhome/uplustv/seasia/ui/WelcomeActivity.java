/*
 * Shows a splash screen for at least one second and may ask the server for the newest app version.
 * It then opens the update, main or login screen and finishes. onCreate queues a fallback
 * MSG_ENTER_MAIN after ENTER_UPLUS_TIMEOUT. When a version check is started, GetVersionHandler's
 * reply cancels that message and queues MSG_ENTER_MAIN or MSG_ENTER_UPDATE, so the total wait
 * stays near one second. The version result lives in static UIUtil fields, which later launches
 * and enterUplusTV read.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.result.NewVersionResultBean;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusGetNewVersionResult;
import com.galdarix.uhome.uplustv.seasia.manager.DataManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.lang.ref.WeakReference;

public class WelcomeActivity extends BaseActivity {
	/**
	 * 欢迎页面延时进入应用的时间
	 */
	private static final int ENTER_UPLUS_TIMEOUT = 1000;
	
	/**
	 * Handled by enterUplusTV, which can still choose the update screen when the static flags say
	 * a new version is known.
	 */
	private static final int MSG_ENTER_MAIN = 1;
	
	/**
	 * Sent only from a version reply that found a new version; it opens the update screen
	 * directly.
	 */
	private static final int MSG_ENTER_UPDATE = 2;
	
	private static final String TAG = "WelcomeActivity";
	
	private PackageManager manager;
	
	private Context mContext;
	
	private Handler mHandler;
	
	private GetVersionHandler getVersionHandler;
	
	/** 记录开始请求版本信息时间 */
	private long currentTimeMillis = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = getApplicationContext();
        manager = getPackageManager();
		mHandler = new MyHandler(this);
		// Queued before the version request, so the app still moves on after one second if no
		// reply ever comes.
		mHandler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, ENTER_UPLUS_TIMEOUT);
		
		//检查版本更新信息
		if (!UIUtil.hasCheckedVersion) {
			// hasCheckedVersion is static and is set only by a successful reply, so a failed check
			// is tried again on the next launch in the same process.
			upgrade();
		}
		
		//首次登录标记
		if (PreferencesUtils.getInstance().getBoolean("is_first_login", true)) {
			// Only ever set to true here; a stored false leaves the application flag as it was.
			UplusApplication.isFirstLogin = true;
		}
    }
    
    /***
     * 版本更新
     */
	private void upgrade() {
		getVersionHandler = new GetVersionHandler(this);
		// Stamped just before the request so resetDelayedtoSendMessage can measure how long the
		// reply took.
		currentTimeMillis = System.currentTimeMillis();
		DataManager.getInstance().getNewVersion(getVersionHandler);
	}
    
    @Override
    protected void onDestroy() {
    	// Drops any pending enter message so a destroyed splash never starts another screen.
    	mHandler.removeCallbacksAndMessages(null);//清除所有消息
    	mHandler = null;
    	getVersionHandler = null;
        super.onDestroy();
    }
    
    private void resetDelayedtoSendMessage(int what) {
		// A reply arriving after the fallback already fired finds the activity finishing and does
		// nothing.
		if (isFinishing() || mHandler == null) {
			return;
		}
		// The reply takes the place of the fallback timer, so only one screen is opened.
		mHandler.removeMessages(MSG_ENTER_MAIN);
		long currentMillis = System.currentTimeMillis();
		long spendMillis = currentMillis - currentTimeMillis;
		// Pads the reply up to the splash time. A reply after 300 ms is sent 700 ms later; one
		// after 1500 ms goes out at once.
		if (spendMillis >= ENTER_UPLUS_TIMEOUT) {
			mHandler.sendEmptyMessage(what);
		} else {
			mHandler.sendEmptyMessageDelayed(what, ENTER_UPLUS_TIMEOUT - spendMillis);
		}
	}

    /**
     * 进入UPLUS-TV
     */
    private void enterUplusTV(){
    	// Update wins over login state. Both flags are static and come from this or an earlier
    	// version reply.
    	if(UIUtil.hasCheckedVersion&&UIUtil.hasNewVersion){
			this.startActivity(new Intent(this, UpdateActivity.class));
    	}else if (PreferencesUtils.getInstance().getBoolean("is_login", false)) {
        	this.startActivity(new Intent(this, MainActivity.class));
		}else{
			this.startActivity(new Intent(this, LoginActivity.class));
		}
        // Finishing takes the splash off the back stack and makes later version replies return
        // early.
        finish();
    }
    
    /**
	 * 禁用返回键,避免在该界面按返回键
	 */
	@Override
	public void onBackPressed() {

	}
    
	/**
	 * Receives the version reply. It holds the activity through ResultHandler and checks get() for
	 * null and isFinishing before touching it.
	 */
	private static class GetVersionHandler extends ResultHandler<UplusGetNewVersionResult>{
		
		private GetVersionHandler(WelcomeActivity activity){
			super(activity);
		}

		@Override
		public void onSuccess(UplusGetNewVersionResult result) {
			if (get() == null) {
				return;
			}
			
			WelcomeActivity activity = (WelcomeActivity)get();
			if (activity.isFinishing()) {
				return;
			}
			
			UIUtil.hasCheckedVersion = true;//已经请求过版本信息
			
			NewVersionResultBean newVerBean = result.getNewVersionResultBean();
			// Server data is cached in static UIUtil fields that outlive this activity.
			UIUtil.desc = newVerBean.getDesc();
			String newVersion = newVerBean.getVersionName();
			UIUtil.lastVersionName = newVerBean.getVersion();
			UIUtil.resUrl = newVerBean.getResUrl();
			try {
				// The installed versionCode is made a string and compared by plain string equality
				// with the server's versionName. With versionCode 12, both "13" and "11" count as
				// new, and only "12" does not.
				String currentVersion = String.valueOf(activity.manager.getPackageInfo(activity.getPackageName(), 0).versionCode);//获取当前的版本号
				Log.d(TAG, "currentVersion=" + currentVersion + ",newVersion=" + newVersion);
				
				if(newVersion != null && !newVersion.equals(currentVersion)){//检测到有新的版本号
					// Only ever set to true in this class, and the choice below reads this static
					// flag.
					UIUtil.hasNewVersion = true;//标志检测到有新版本
					UIUtil.lastVersion = newVersion;//新版本存服务器最新值
				}
				activity.resetDelayedtoSendMessage(UIUtil.hasNewVersion ? MSG_ENTER_UPDATE : MSG_ENTER_MAIN);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the app's own package cannot be found, startup goes on as if no update
				// exists.
				activity.resetDelayedtoSendMessage(MSG_ENTER_MAIN);
			}
			
		}

		@Override
		public void onFailure(HDError error, UplusGetNewVersionResult result) {
			if (get() == null) {
				return;
			}
			
			WelcomeActivity activity = (WelcomeActivity)get();
			if (activity.isFinishing()) {
				return;
			}
			
			Log.e(TAG,"checkForUpdate onFailure! error="+error);
			// On failure the cached newest version is cleared and startup continues to the normal
			// entry screen.
			UIUtil.lastVersion = "";
			activity.resetDelayedtoSendMessage(MSG_ENTER_MAIN);
		}
		
	}
	
	/**
	 * Holds the activity weakly so queued delayed messages do not keep a destroyed activity in
	 * memory. Once the reference is cleared, messages do nothing.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<WelcomeActivity> reference;

		public MyHandler(WelcomeActivity activity) {
			reference = new WeakReference<WelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null || reference.get() == null) {
				return;
			}

			WelcomeActivity activity = reference.get();
			switch (msg.what) {
			case MSG_ENTER_MAIN:
				activity.enterUplusTV();
				break;

			case MSG_ENTER_UPDATE:
				// Goes straight to the update screen without reading the static flags again.
				activity.startActivity(new Intent(activity, UpdateActivity.class));
				activity.finish();
				break;

			default:
				break;
			}
		}
	}
}
