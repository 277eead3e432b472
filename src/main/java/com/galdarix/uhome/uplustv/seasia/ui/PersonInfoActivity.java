/*
 * Shows the signed-in user's avatar, name and phone number and lets the user log out. onCreate
 * binds the views, fills them from the User held by UserManager, then, when a network is present,
 * asks UserManager for fresh user info behind a progress dialog. On success UserInfoHandler runs
 * initUserValue again. The request, the dialog helpers and the handlers share the
 * isGetUserInfoRun, isDialogShowing and isToastNetworkNone flags, which keep a single dialog up
 * and hold back the no-network toast until that dialog closes. Logout is confirmed in an
 * MAlertDialog and reported to LogoutHandler, which on success opens LoginActivity on a cleared
 * task.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.ErrorType;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceNotification;
import com.galdarix.uhome.uplustv.seasia.manager.NetManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.User;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.widget.MAlertDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MProgressDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.uplustv.seasia.widget.ProgressHandler;

import java.lang.ref.WeakReference;

public class PersonInfoActivity extends BaseActivity {
    private static final String TAG = PersonInfoActivity.class.getSimpleName();

    /**
     * Passed to showNetDialog so that its timeout can tell the user-info request was the one
     * waiting, and can clear isGetUserInfoRun.
     */
    private static final int TYPE_USER_INFO = 101;

    private ImageView imgPhoto;
    private TextView tvPhone;
    private TextView tvName;
    private FrameLayout loginOutButton;

    private Context mContext;
    private UserManager mUserManager;
    private NetManager netManager;
    private User user;
    private LogoutHandler logoutHandler;
    /**
     * The activity itself, set in onCreate and used for dialogs and for LogoutHandler's login
     * Intent; mContext holds the application context for the managers.
     */
    private Context context;

    private MProgressDialog mMProgressDialog;

    /**
     * Text from R.string.not_set, shown in tvPhone when no phone number is known.
     */
    private CharSequence strNotSet;

    /**
     * 是否正在加载用户信息
     */
    private boolean isGetUserInfoRun = false;

    /**
     * 是否需要弹出网络不可用提示
     */
    private boolean isToastNetworkNone = false;

    /**
     * 对话框是否正在显示
     */
    private boolean isDialogShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        context = this;
        // Order matters: initView must bind tvName, tvPhone and imgPhoto before initData fills
        // them, and initData must set netManager and user before getUserInfo tests them.
        initView();
        initData();
        getUserInfo();
        // Only toLogout uses this handler, and toLogout runs from a click, so creating it after
        // the user-info request is enough.
        logoutHandler = new LogoutHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open so it does not outlive the window, then drops
        // the references to views, managers and the logout handler.
        if (mMProgressDialog != null) {
            mMProgressDialog.dismiss();
            mMProgressDialog = null;
        }

        imgPhoto = null;
        tvName = null;
        tvPhone = null;
        loginOutButton = null;

        mUserManager = null;
        netManager = null;
        user = null;
        logoutHandler = null;

        super.onDestroy();
    }

    private void initView() {
        imgPhoto = (ImageView) findViewById(R.id.person_photo_id);
        tvName = (TextView) findViewById(R.id.person_name_id);
        tvPhone = (TextView) findViewById(R.id.person_phone_id);
        loginOutButton = (FrameLayout) findViewById(R.id.fl_logout);
        // Gives the logout frame focus at start, so the remote's select key reaches it without any
        // navigation.
        loginOutButton.requestFocus();
        loginOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickExitAccount();
            }
        });
    }

    private void onClickExitAccount() {
        // Returns early when toastNetworkUnavailable reports true, so no confirm dialog opens
        // while offline.
        if (netManager.toastNetworkUnavailable()) {
            return;
        }
        new MAlertDialog(context, new MAlertDialog.DialogClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button starts logout; clicks on any other button id do nothing
                // here.
                if (v.getId() == R.id.btnConfirm) {
                    toLogout();
                }
            }
        }).show();
    }

    private void toLogout() {
        // Reuses a progress dialog that is already open, such as the one showNetDialog created for
        // user info, instead of stacking a second one; this timeout only shows a toast.
        if (mMProgressDialog == null) {
            mMProgressDialog = MProgressDialog.show(context, R.string.empty, false, new ProgressHandler() {
                @Override
                public void onTimeOut() {
                    MToast.makeToast(R.string.network_time_out);
                }

            });
        }
        mUserManager.logout(logoutHandler);
    }

    private void initData() {
        mContext = getApplicationContext();
        mUserManager = UserManager.getInstance(mContext);
        user = mUserManager.getCurrentUser();
        netManager = NetManager.getInstance(mContext);
        strNotSet = getString(R.string.not_set);
        initUserValue();
    }

    private void getUserInfo() {
        // 0 means no network
        if (netManager.getNetworkState() != 0 && user != null && !isGetUserInfoRun) {
            // Set before the request so that repeated calls skip it until a handler or the dialog
            // timeout clears the flag; cancelDialog also refuses to dismiss while the flag is
            // true.
            isGetUserInfoRun = true;
            showNetDialog(TYPE_USER_INFO);
            mUserManager.getUserInfo(new UserInfoHandler(this));
        }
    }

    private void showNetDialog(final int type) {
        // isDialogShowing is cleared only in cancelDialog, so once it is set, later calls return
        // here until cancelDialog runs.
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        mMProgressDialog = MProgressDialog.show(this, R.string.empty, false, new ProgressHandler() {
            @Override
            public void onTimeOut() {
                MToast.makeToast(R.string.network_time_out);
                if (type == TYPE_USER_INFO) {
                    isGetUserInfoRun = false;
                }
            }

        });
    }

    private void cancelDialog() {
        // Dismisses only after the user-info request has ended; both UserInfoHandler callbacks
        // clear isGetUserInfoRun before calling here. A no-network toast flagged by onFailure is
        // shown after the dialog closes, and the flag is then reset.
        if (mMProgressDialog != null && !isGetUserInfoRun) {
            mMProgressDialog.dismiss();
            mMProgressDialog = null;
            isDialogShowing = false;
            if (isToastNetworkNone) {
                MToast.makeToast(R.string.network_none);
                isToastNetworkNone = false;
            }
        }
    }

    private void initUserValue() {
        if (user == null) {
            return;
        }

        // Stored fallback number under the "mobile" preference, empty by default.
        String mobile = PreferencesUtils.getInstance().getString("mobile", "");

        String avatarUrl = user.getAvatar();
        initUserAvatar(avatarUrl);

        String nameStr = user.getName();
        String phoneStr = user.getMobile();
        if (TextUtils.isEmpty(phoneStr)) {
            phoneStr = mobile;
        }

        // The name falls back to the phone number. Example: empty name, empty user mobile and
        // stored "812345678" make phoneStr "812345678", and that becomes the name.
        if (!TextUtils.isEmpty(nameStr)) {
            tvName.setText(nameStr);
        } else if (!TextUtils.isEmpty(phoneStr)) {
            tvName.setText(phoneStr);
        } else {
            tvName.setText(mobile);
        }

        String countryCode = PreferencesUtils.getInstance().getString("country_code", "");

        // With country code "66" and phone "812345678" the label reads "+66 812345678"; without a
        // code the bare number shows, and with no number strNotSet shows.
        if (!TextUtils.isEmpty(phoneStr)) {
            if (!TextUtils.isEmpty(countryCode)) {
                phoneStr = "+" + countryCode + " " + phoneStr;
            }
            tvPhone.setText(phoneStr);
        } else {
            tvPhone.setText(strNotSet);
        }
    }

    private void initUserAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Skips Picasso's network and memory caches, so a changed avatar at the same URL is
            // fetched again; the default person icon shows while loading and on error.
            Picasso.with(this).load(avatarUrl).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_person_photo).error(R.drawable.ic_person_photo).into(imgPhoto);
        } else {
            imgPhoto.setImageResource(R.drawable.ic_person_photo);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a slow request does not keep a closed
     * activity reachable; each callback returns if it has been collected.
     */
    private static class UserInfoHandler extends ResultHandler<UplusResult> {
        private final WeakReference<PersonInfoActivity> weakReference;

        private UserInfoHandler(final PersonInfoActivity activity) {
            super(activity);
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(final UplusResult uplusResult) {
            final PersonInfoActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Only onSuccess skips a finishing activity; onFailure still updates its flags.
            if (activity.isFinishing()) return;
            activity.isGetUserInfoRun = false;
            activity.cancelDialog();
            activity.initUserValue();
        }

        @Override
        public void onFailure(final HDError hdError, final UplusResult uplusResult) {
            final PersonInfoActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.isGetUserInfoRun = false;
            // An HTTP_ERROR with code "0" counts as no network, and the flag makes cancelDialog
            // show the network_none toast; any other failure clears the flag, so no toast shows.
            if (ErrorType.HTTP_ERROR == hdError.getErrorType() && "0".equals(hdError.getCode())) {
                activity.isToastNetworkNone = true;
            } else {
                activity.isToastNetworkNone = false;
            }
            activity.cancelDialog();
        }
    }

    /**
     * An inner class, so it can call the outer activity's finish and read context directly; get(),
     * inherited from ResultHandler, is cast to this activity, and each callback returns when get()
     * is null.
     */
    public class LogoutHandler extends ResultHandler<UplusResult> {
        private LogoutHandler(PersonInfoActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(final UplusResult result) {
            if (this.get() == null) return;
            PersonInfoActivity act = (PersonInfoActivity) get();
            Log.d(TAG, "logout onSuccess");
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts LoginActivity as the root of a fresh task and
            // removes this screen and earlier ones from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((PersonInfoActivity) get()).startActivity(intent);
            // Tears down the device manager and the notification singletons so that nothing from
            // this session carries over to the next login.
            DeviceManager.destroy();
            DeviceNotification.getInstance().destroy();
            if (act.mMProgressDialog != null) {
                act.mMProgressDialog.dismiss();
                act.mMProgressDialog = null;
            }
            finish();
        }

        @Override
        public void onFailure(final HDError hdError, final UplusResult result) {
            if (this.get() == null) return;
            PersonInfoActivity act = (PersonInfoActivity) get();
            // Unlike onSuccess, this callback ignores a failure once the activity is finishing.
            if (act.isFinishing()) return;
            Log.e(TAG, "logout onFailure. error=" + hdError);
            if (act.mMProgressDialog != null) {
                act.mMProgressDialog.dismiss();
                act.mMProgressDialog = null;
            }
            // Same no-network test as UserInfoHandler: HTTP_ERROR with code "0" gets network_none,
            // and every other error gets logout_failure.
            if (ErrorType.HTTP_ERROR == hdError.getErrorType() && "0".equals(hdError.getCode())) {
                MToast.makeToast(R.string.network_none);
            } else {
                MToast.makeToast(R.string.logout_failure);
            }
        }
    }
}
