/*
 * Shows three push-notification switches: do-not-disturb (index 0), device messages (1) and a
 * third category (2). A row click toggles its checkbox, and the check change sends the new value
 * to the server through UserManager.setSwitchInfo under UIUtil.REMIND_KEYS[index]. SwitchHandler
 * writes a successful value into RemindUtil.pushFlags and preferences and then redraws. On failure
 * it redraws from the unchanged flags, which puts the box back. While do-not-disturb is on, the
 * other two switches are shown unchecked and cannot be operated.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.ErrorType;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.NetManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MProgressDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.uplustv.seasia.widget.ProgressHandler;
import com.open.androidtvwidget.view.ReflectItemView;

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = "MessageSettingActivity";
    private Context mContext;
    private UserManager mUserManager;
    private NetManager netManager;
    private CheckBox chkMsgNotDisturb;
    private CheckBox chkMsgDevice;
    private CheckBox chkMsgLove;
    private ReflectItemView reflectItemViewOne;
    private ReflectItemView reflectItemViewTwo;
    private ReflectItemView reflectItemViewThree;
    private MProgressDialog mMProgressDialog;
    private SwitchHandler switchHandler;
    /**
     * The last checkbox chosen by refreshPushFlag for index 1 or 2, kept so onDestroy can detach
     * its listener.
     */
    private CheckBox chkMsg; // 记录其中一个
    /**
     * pushFlag and position hold the value and index of the latest request for SwitchHandler to
     * read when the reply arrives; a second toggle before that reply overwrites them.
     */
    private boolean pushFlag;  // 记录
    private int position; // 推送消息类别

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        mContext = getApplicationContext();
        // initView needs only the views and RemindUtil, but initData must follow before any
        // toggle, because setPushSwitchStatus uses the managers and switchHandler.
        initView();
        initData();
    }

    private void initView()
    {
        chkMsgNotDisturb = (CheckBox) findViewById(R.id.chk_msg_not_disturb);
        chkMsgDevice = (CheckBox) findViewById(R.id.chk_msg_device);
        chkMsgLove = (CheckBox) findViewById(R.id.chk_msg_love);
        reflectItemViewOne = (ReflectItemView) findViewById(R.id.menu_one);
        reflectItemViewTwo = (ReflectItemView) findViewById(R.id.menu_two);
        reflectItemViewThree = (ReflectItemView) findViewById(R.id.menu_three);
        reflectItemViewOne.setOnClickListener(this);
        reflectItemViewTwo.setOnClickListener(this);
        reflectItemViewThree.setOnClickListener(this);
        // This is where the checkboxes first receive this activity as their check listener; before
        // this call no toggle reaches onCheckedChanged.
        refreshPushFlagAll();
        // Focus is requested 50 ms later, after the layout has been posted, so the first row
        // starts focused.
        reflectItemViewOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                reflectItemViewOne.requestFocus();
            }
        }, 50);
    }

    private void initData()
    {
        switchHandler = new SwitchHandler(this);
        mUserManager = UserManager.getInstance(mContext);
        netManager = NetManager.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.menu_one:
                // performClick toggles the box, which in turn fires onCheckedChanged and sends the
                // request.
                chkMsgNotDisturb.performClick();
                break;
            case R.id.menu_two:
                chkMsgDevice.performClick();
                break;
            case R.id.menu_three:
                chkMsgLove.performClick();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId())
        {
            case R.id.chk_msg_not_disturb:
                if (isChecked)
                {
                    setPushSwitchStatus(true, 0);
                }
                else
                {
                    setPushSwitchStatus(false, 0);
                }
                break;
            case R.id.chk_msg_device:
                if (isChecked)
                {
                    setPushSwitchStatus(true, 1);
                }
                else
                {
                    setPushSwitchStatus(false, 1);
                }
                break;
            case R.id.chk_msg_love:
                if (isChecked)
                {
                    setPushSwitchStatus(true, 2);
                }
                else
                {
                    setPushSwitchStatus(false, 2);
                }
                break;
        }
    }

    /**
     * Records the pending request first. If NetManager reports no network (and shows its own
     * toast), the box is redrawn from the stored flags and nothing is sent. A progress dialog is
     * created only if none is already showing, and the flag is sent as 1 or 0.
     */
    private void setPushSwitchStatus(boolean flag, int index)
    {
        this.pushFlag = flag;
        this.position = index;
        if (netManager.toastNetworkUnavailable())
        {
            refreshPushFlag(index);
            return;
        }
        if (mMProgressDialog == null)
        {
            mMProgressDialog = MProgressDialog.show(this, R.string.empty, false, new ProgressHandler()
            {
                @Override
                public void onTimeOut() {
                    MToast.makeToast(R.string.network_time_out);
                }
            });
        }
        mUserManager.setSwitchInfo(flag ? 1 : 0, UIUtil.REMIND_KEYS[index], switchHandler);
    }

    private void refreshPushFlag(int index)
    {
        // Index 0 redraws all three boxes because do-not-disturb controls the other two. Index 1
        // or 2 redraws only that box.
        switch (index)
        {
            case 0:
                refreshPushFlagAll();
                break;
            case 1:
                chkMsg = chkMsgDevice;
                break;
            case 2:
                chkMsg = chkMsgLove;
                break;
        }
        if (index != 0)
        {
            // The listener is detached around setChecked, so redrawing the box does not call
            // onCheckedChanged and send another request.
            chkMsg.setOnCheckedChangeListener(null);
            chkMsg.setChecked(RemindUtil.pushFlags[index]);
            chkMsg.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Redraws from RemindUtil.pushFlags. With pushFlags {true, false, true}, boxes 1 and 2 show
     * unchecked, lose focus and click, and their rows stop responding, yet their stored flags stay
     * untouched. Turning do-not-disturb off then shows box 2 checked again.
     */
    private void refreshPushFlagAll()
    {
        chkMsgNotDisturb.setOnCheckedChangeListener(null);
        chkMsgNotDisturb.setChecked(RemindUtil.pushFlags[0]);
        chkMsgNotDisturb.setOnCheckedChangeListener(this);

        if (RemindUtil.pushFlags[0])
        {
            chkMsgDevice.setOnCheckedChangeListener(null);
            chkMsgDevice.setChecked(false);
            chkMsgDevice.setFocusable(false);
            chkMsgDevice.setClickable(false);
            chkMsgDevice.setOnCheckedChangeListener(this);
            reflectItemViewTwo.setOnClickListener(null);

            chkMsgLove.setOnCheckedChangeListener(null);
            chkMsgLove.setChecked(false);
            chkMsgLove.setFocusable(false);
            chkMsgLove.setClickable(false);
            chkMsgLove.setOnCheckedChangeListener(this);
            reflectItemViewThree.setOnClickListener(null);
        }
        else
        {
            chkMsgDevice.setOnCheckedChangeListener(null);
            chkMsgDevice.setChecked(RemindUtil.pushFlags[1]);
            chkMsgDevice.setFocusable(true);
            chkMsgDevice.setClickable(true);
            chkMsgDevice.setOnCheckedChangeListener(this);
            reflectItemViewTwo.setOnClickListener(this);

            chkMsgLove.setOnCheckedChangeListener(null);
            chkMsgLove.setChecked(RemindUtil.pushFlags[2]);
            chkMsgLove.setFocusable(true);
            chkMsgLove.setClickable(true);
            chkMsgLove.setOnCheckedChangeListener(this);
            reflectItemViewThree.setOnClickListener(this);
        }
    }

    /**
     * Reaches the activity through ResultHandler's get() and returns early when it is null, so a
     * reply after the activity is gone changes nothing.
     */
    private static class SwitchHandler extends ResultHandler<UplusResult>
    {
        private SwitchHandler(MessageSettingActivity cls) {
            super(cls);
        }

        @Override
        public void onSuccess(UplusResult result)
        {
            if (get() == null) return;
            MessageSettingActivity messageSettingActivity = (MessageSettingActivity) get();
            if (messageSettingActivity.mMProgressDialog != null) {
                messageSettingActivity.mMProgressDialog.dismiss();
                messageSettingActivity.mMProgressDialog = null;
            }
            // The new value is stored in memory and preferences even if the activity is finishing;
            // only the redraw is skipped.
            RemindUtil.pushFlags[messageSettingActivity.position] = messageSettingActivity.pushFlag;
            PreferencesUtils.getInstance().putBoolean(UIUtil.REMIND_KEYS[messageSettingActivity.position], messageSettingActivity.pushFlag);
            if (messageSettingActivity.isFinishing()) return;
            messageSettingActivity.refreshPushFlag(messageSettingActivity.position);
        }

        @Override
        public void onFailure(HDError error, UplusResult result) {
            if (get() == null) return;
            MessageSettingActivity messageSettingActivity = (MessageSettingActivity) get();
            Log.e(TAG, "setPushFlag onFailure! error=" + error);
            if (messageSettingActivity.mMProgressDialog != null) {
                messageSettingActivity.mMProgressDialog.dismiss();
                messageSettingActivity.mMProgressDialog = null;
            }
            if (messageSettingActivity.isFinishing()) return;
            // An HTTP error with code "0" is reported as no network, and any other error as a
            // general failure. The redraw afterwards reverts the box because the flags were not
            // changed.
            if (ErrorType.HTTP_ERROR == error.getErrorType() && "0".equals(error.getCode()))
            {
                MToast.makeToast(R.string.network_none);
            }
            else
            {
                MToast.makeToast(R.string.info_warn_fail);
            }
            messageSettingActivity.refreshPushFlag(messageSettingActivity.position);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached before the fields are cleared, so no late check change reaches
        // this activity.
        if (mMProgressDialog != null) {
            mMProgressDialog.dismiss();
            mMProgressDialog = null;
        }
        chkMsgNotDisturb.setOnCheckedChangeListener(null);
        chkMsgNotDisturb = null;
        chkMsgDevice.setOnCheckedChangeListener(null);
        chkMsgDevice = null;
        chkMsgLove.setOnCheckedChangeListener(null);
        chkMsgLove = null;
        if (chkMsg != null)
        {
            chkMsg.setOnCheckedChangeListener(null);
            chkMsg = null;
        }
        netManager = null;
        mUserManager = null;
        switchHandler = null;
        reflectItemViewOne = null;
        reflectItemViewTwo = null;
        reflectItemViewThree = null;
        super.onDestroy();
    }
}
