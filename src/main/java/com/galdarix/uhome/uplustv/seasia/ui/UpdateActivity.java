/*
 * Presents an available app update and downloads and installs its APK. The version name,
 * description and download URL come from static fields of UIUtil, and the description is
 * renumbered into a list. A click on the update button starts a resumable download into the
 * external cache directory through DownloadUtil. Its callbacks post message codes to MyHandler,
 * which updates the button label and the progress and starts installation when the download
 * finishes. The button's label decides what the next click does, the thread's status picks pause,
 * resume or install, Back is swallowed, and the downloaded file is deleted on create and on
 * destroy.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.NetManager;
import com.galdarix.uhome.uplustv.seasia.util.DownloadUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpdateActivity.class.getSimpleName();

    /**
     * The field initializer captures the activity, which is used for the cache directory and for
     * FileProvider.
     */
    private Context mContext = this;

    private Handler handler;
    private NetManager netManager;

    private ProgressBar progressBar;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView progressNumber;

    private Button btnPauseUpdate;
    private Button btnUpdate;

    private String downloadFilePath;
    private String saveFileDir;
    private String saveFileName;
    private String hadDownloadStr;
    private StringBuilder progressStringBuilder;

    private DownloadUtil mDownloadUtil = DownloadUtil.getInstance();

    /**
     * Set when a download starts; later clicks branch on its status, and MyHandler reads
     * isCanceled from it.
     */
    private DownloadUtil.DownloadFileThread mDownloadFileThread;

    /**
     * install apk Time
     */
    private long installTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        btnPauseUpdate = (Button) findViewById(R.id.btn_main_pause_update_id);
        btnPauseUpdate.setOnClickListener(this);

        btnUpdate = (Button) findViewById(R.id.btn_main_update_id);
        btnUpdate.setOnClickListener(this);

        netManager = NetManager.getInstance(this);

        hadDownloadStr = getString(R.string.had_download);

        progressNumber = (TextView) findViewById(R.id.progress_number_id);
        progressBar = (ProgressBar) findViewById(R.id.progress_id);
        progressBar.setVisibility(View.GONE);
        progressNumber.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.tv_update_title);
        tvContent = (TextView) findViewById(R.id.tv_update_content);

        // The title is set only when a version name is known; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(UIUtil.lastVersionName)) {
            tvTitle.setText(String.format(getString(R.string.main_update_title), UIUtil.lastVersionName));
        }

        String content = "";
        if (!TextUtils.isEmpty(UIUtil.desc)) {
            String str = UIUtil.desc.trim();
            int n = 0;
            // renumber the "1.", "2.", ... items of the description, skipping empty ones
            for (String s : str.split("(?<![\\d.])\\d+\\.(?!\\d)")) {
                // Example: "1.Fix crash 2.Add v1.2 support" splits into "", "Fix crash " and "Add
                // v1.2 support". The empty piece is skipped and the rest become "1.Fix crash
                // \n2.Add v1.2 support\n"; the lookarounds keep "1.2" from splitting.
                if (!TextUtils.isEmpty(s.trim())) {
                    content += ++n + "." + s + "\n";
                }
            }
            tvContent.setText(content);
        }
        // Created on the main thread, so callbacks from the download worker reach the views
        // through this handler's looper.
        handler = new MyHandler(this);
        // Removes any file of the same name left behind earlier, so a stale file is not reused.
        if (initDownloadFilePath()) {
            deleteDownloadFile();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels and deletes the download before handler is cleared; calls that arrive later meet
        // the null checks in the callbacks and MyHandler's guard.
        destroyDownload();
        // Drops queued status and progress messages so that none runs against this destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);

        btnPauseUpdate.setOnClickListener(null);
        btnUpdate.setOnClickListener(null);
        btnPauseUpdate = null;
        btnUpdate = null;
        tvTitle = null;
        tvContent = null;
        progressBar = null;
        progressNumber = null;

        mDownloadFileThread = null;
        mDownloadUtil = null;
        netManager = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the press of Back, so this screen cannot be left that way; the release
        // still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main_pause_update_id:
                // Skipping goes to MainActivity when the stored is_login flag is true and to
                // LoginActivity otherwise, then closes this screen.
                boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
                Log.d(TAG, "isLogin="+isLogin);
                if (isLogin) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                finish();

                break;
            case R.id.btn_main_update_id:
                // The label serves as the state: while it equals bnt_main_update no download is
                // active (at start, or after MyHandler's 995 case restores it), so a click starts
                // one.
                if (getString(R.string.bnt_main_update).equals(btnUpdate.getText().toString())) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressNumber.setVisibility(View.VISIBLE);
                    // The new version is recorded before the network check, so it is stored even
                    // when no download starts.
                    updateVersion();
                    if (netManager.toastNetworkUnavailable()) {
                        return;
                    }
                    if (TextUtils.isEmpty(UIUtil.resUrl)) return;
                    // Each callback forwards to MyHandler by code: start 999, resume 993, progress
                    // 998 with the percentage in arg1, pause 994, finish 997, exception 995,
                    // cancel 996.
                    mDownloadFileThread = mDownloadUtil.downloadFileByBreakpoint(UIUtil.resUrl, saveFileDir, saveFileName, new DownloadUtil.DownloadCallBack() {
                        @Override
                        public void onDownloadStart() {
                            handler.sendEmptyMessage(999);
                        }

                        @Override
                        public void onDownloadResume() {
                            handler.sendEmptyMessage(993);
                        }

                        @Override
                        public void onDownloadProgressChanged(final int percentage) {
                            Message message = handler.obtainMessage();
                            message.what = 998;
                            message.arg1 = percentage;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadPause() {
                            handler.sendEmptyMessage(994);
                        }

                        @Override
                        public void onDownloadFinish() {
                            handler.sendEmptyMessage(997);
                        }

                        @Override
                        public void onDownloadException() {
                            // Copies handler to a local and checks it, because onDestroy cancels
                            // the download and then clears handler.
                            Handler h = handler;
                            if (h != null) h.sendEmptyMessage(995);
                        }

                        @Override
                        public void onDownloadCancel() {
                            Handler h = handler;
                            if (h != null) h.sendEmptyMessage(996);
                        }
                    });
                } else {
                    // With any other label a download exists: START or RESUME pauses it, PAUSE
                    // resumes it, and FINISH opens the installer again.
                    if (DownloadUtil.Status.START == mDownloadFileThread.getStatus() || DownloadUtil.Status.RESUME == mDownloadFileThread.getStatus()) {
                        if (mDownloadFileThread != null) {
                            mDownloadFileThread.pauseDownload();
                        }
                    } else if (DownloadUtil.Status.PAUSE == mDownloadFileThread.getStatus()) {
                        if (mDownloadFileThread != null) {
                            mDownloadFileThread.resumeDownload();
                        }
                    } else if (DownloadUtil.Status.FINISH == mDownloadFileThread.getStatus()) {
                        // install already started automatically on finish; ignore a click right after it
                        if(System.currentTimeMillis() - installTime < 1000) return;
                        toInstall();
                    }
                }
                break;
        }
    }

    private void destroyDownload() {
        if (mDownloadFileThread != null) {
            mDownloadFileThread.cancelDownload();
        }
        deleteDownloadFile();
    }

    private static class MyHandler extends Handler {
        WeakReference<UpdateActivity> reference;

        public MyHandler(UpdateActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy find btnUpdate null, or the activity collected,
            // and are dropped.
            if (reference == null || reference.get() == null || reference.get().btnUpdate == null) {
                return;
            }
            UpdateActivity activity = reference.get();
            switch (msg.what) {
                case 993:
                    activity.btnUpdate.setText(R.string.btn_cancel);
                    break;
                case 994:
                    activity.btnUpdate.setText(R.string.btn_continue);
                    break;
                case 995:
                    activity.setProgressVisible(false);
                    activity.btnUpdate.setText(R.string.bnt_main_update);
                    // The error toast is skipped when the thread reports isCanceled.
                    if (!activity.mDownloadFileThread.isCanceled()) {
                        MToast.makeToast(R.string.download_error);
                    }
                    break;
                case 997:
                    activity.btnUpdate.setText(R.string.btn_install);
                    // The recorded time lets onClick ignore an install click within 1000 ms of
                    // this automatic install.
                    activity.installTime = System.currentTimeMillis();
                    activity.toInstall();
                    break;
                case 998:
                    if (activity.progressStringBuilder == null) {
                        activity.progressStringBuilder = new StringBuilder();
                    }
                    // Reuses one builder; with arg1 42 the label becomes hadDownloadStr + " 42%"
                    // and the bar is set to 42.
                    activity.progressStringBuilder.delete(0, activity.progressStringBuilder.length());
                    activity.progressStringBuilder.append(activity.hadDownloadStr);
                    activity.progressStringBuilder.append(" " + msg.arg1 + "%");
                    activity.progressNumber.setText(activity.progressStringBuilder);
                    activity.progressBar.setProgress(msg.arg1);
                    break;
                case 999:
                    activity.setProgressVisible(true);
                    activity.btnUpdate.setText(R.string.btn_cancel);
                    break;
            }
        }
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
            progressNumber.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressNumber.setVisibility(View.GONE);
        }
    }

    private void toInstall() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N a file URI cannot be passed to another app, so the APK goes through a
            // FileProvider content URI with the authority package name + ".fileProvider" and read
            // permission granted; older versions use the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", new File(downloadFilePath));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(downloadFilePath)), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "toInstall error=" + e);
        }
    }

    private void updateVersion() {
        String version = PreferencesUtils.getInstance().getString("version");
        // Writes lastVersion only when it is non-empty and differs from the stored "version".
        if (!TextUtils.isEmpty(UIUtil.lastVersion) && !UIUtil.lastVersion.equals(version)) {
            PreferencesUtils.getInstance().putString("version", UIUtil.lastVersion);
        }
    }

    private boolean initDownloadFilePath() {
        if (TextUtils.isEmpty(UIUtil.resUrl)) {
            return false;
        }
        // Example: a resUrl ending in "/dl/app-2.apk" is saved as "app-2.apk" in the cache
        // directory; a URL with no slash keeps its whole text as the name.
        saveFileDir = mContext.getExternalCacheDir().getAbsolutePath();
        saveFileName = UIUtil.resUrl.substring(UIUtil.resUrl.lastIndexOf("/") + 1);
        downloadFilePath = saveFileDir + "/" + saveFileName;
        return true;
    }

    private void deleteDownloadFile() {
        // Does nothing until initDownloadFilePath has set a path, which it skips when resUrl is
        // empty.
        if (TextUtils.isEmpty(downloadFilePath)) {
            return;
        }
        File file = new File(downloadFilePath);
        if (file.exists()) {
            file.delete();
            Log.d(TAG, "apkFile:" + file + " delete!");
        }
    }
}
