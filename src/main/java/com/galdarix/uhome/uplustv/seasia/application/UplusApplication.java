/*
 * Application entry point that sets up logging, server configuration and the device, cloud and
 * multi-screen libraries when the process starts. onCreate loads server config and file logging in
 * every process. Everything else runs only in the main process, recognised by its process name
 * being equal to the package name. Many steps read stored flags (is_login, secret_log,
 * secret_gray) from PreferencesUtils, whose init runs before any of them. releaseUI and gc are
 * public memory hooks, and gc keeps a single periodic task alive through the disposable field.
 */
package com.galdarix.uhome.uplustv.seasia.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextPaint;
import android.view.View;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.elvishew.xlog.XLog;
import com.galdarix.uhome.core.DevCardFactory;
import com.galdarix.uhome.core.DeviceFactory;
import com.galdarix.uhome.core.SingleDevCardFactory;
import com.galdarix.uhome.core.util.CrashHandler;
import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.updevice.device.compat.UpCompatDeviceLog;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplus.base.UpBundlePolicy;
import com.galdarix.uhome.uplus.base.UpPreference;
import com.galdarix.uhome.uplus.multiscreen.MultiScreenInjection;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplustv.seasia.analytics.Analytics;
import com.galdarix.uhome.uplustv.seasia.analytics.UAnalytics;
import com.galdarix.uhome.uplustv.seasia.config.ServerConfigImpl;
import com.galdarix.uhome.uplustv.seasia.data.UplusDevCardListResult;
import com.galdarix.uhome.uplustv.seasia.data.UplusResultCallback;
import com.galdarix.uhome.uplustv.seasia.database.Persistence;
import com.galdarix.uhome.uplustv.seasia.manager.DataManager;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceNotification;
import com.galdarix.uhome.uplustv.seasia.manager.OSManager;
import com.galdarix.uhome.uplustv.seasia.util.DebugUtils;
import com.galdarix.uhome.uplustv.seasia.util.FinalizerHelper;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UplusApplication extends MultiDexApplication {
    private static final String TAG = UplusApplication.class.getSimpleName();

    public static boolean isFirstLogin;
    /**
     * Assigned to this at the very start of onCreate, because initXlog, initLog and
     * uploadDeviceInfo read it.
     */
    private Context mContext;
    /**
     * Returns one fixed name and reports it as unchangeable, so all records go to a single
     * uplusTv.log; size is limited only by the backup strategy set in initXlog.
     */
    private FileNameGenerator fileNameGenerator = new FileNameGenerator() {

        @Override
        public String generateFileName(int logLevel, long timestamp) {
            return "uplusTv.log";
        }

        @Override
        public boolean isFileNameChangeable() {
            return false;
        }
    };

    /**
     * Handle of the periodic task started by gc; each gc call disposes the previous one before
     * replacing it.
     */
    private io.reactivex.disposables.Disposable disposable;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Runs in every process and before initXlog. initUpCloud, initUpResource and
        // initMultiScreen later read the app id, key, version and uuid from it.
        ServerConfigImpl.getInstance().init(this);
        // Sets up file logging and the crash handler before the process check, so secondary
        // processes get them too.
        initXlog();
        Log.d(TAG, "onCreate ProcessName=" + UIUtil.getProcessName(mContext, android.os.Process.myPid()));
        //只在主进程中初始化
        if (getPackageName().equals(UIUtil.getProcessName(this, android.os.Process.myPid()))) {
            // Installed first in the main process so that errors from the Rx work started later,
            // such as gc, go through this handler.
            setRxJavaErrorHandler();
            PreferencesUtils.getInstance().init(this);
            Persistence.getInstance().init(this);
            DataManager.getInstance().init(this);
            DeviceManager.getInstance().init(this);
            MToast.setContext(this);
            DeviceNotification.init(this);
            DeviceNotification.getInstance();
            RemindUtil.init(this);
            RemindUtil.getInstance();
            // Needs both PreferencesUtils and RemindUtil, which were initialized above, because it
            // fills RemindUtil.pushFlags from stored preferences.
            initMsgSettings();
            initNotificationChannel();
            //数据埋点SDK初始化
            //注意：必须配置context，初始化sdk
            Analytics.init(this);
            // Must follow PreferencesUtils and ServerConfigImpl setup. When a user is logged in it
            // also binds the user id, which UAnalytics.canReport requires.
            initMultiScreen(this);

            // Registered only in the main process, so activity tracking and resume/pause reporting
            // happen only there.
            registerActivityLifecycleCallbacks(UpActivityManager.getInstance());

            refreshDeviceList();
            uploadDeviceInfo();
        }
    }

    private void setRxJavaErrorHandler() {
        // UndeliverableException is unwrapped and only its cause is logged. IOException and
        // InterruptedException are ignored. NullPointerException, IllegalArgumentException and
        // IllegalStateException are handed to the thread's uncaught-exception handler, so they
        // still crash. Anything else is just logged.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable instanceof io.reactivex.exceptions.UndeliverableException) {
                    Throwable e = throwable.getCause();
                    Log.d(TAG, "UndeliverableException=" + e);
                } else if (throwable instanceof IOException) {
                    return;
                } else if (throwable instanceof InterruptedException) {
                    return;
                } else if ((throwable instanceof NullPointerException) || (throwable instanceof
                        IllegalArgumentException)) {
                    // Thread.getUncaughtExceptionHandler falls back to the thread group when no
                    // handler is set, so this call has a target.
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                            throwable);
                    return;
                } else if (throwable instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                            throwable);
                    return;
                } else {
                    Log.d(TAG, "unknown exception=" + throwable);
                }
            }
        });
    }

    private void initMultiScreen(Context context) {
        // These setup steps run first, and initUpResource must come before the
        // UpResourceInjection.provideManager() call on the initialize line below.
        injectBundlePolicy();
        initUpPreference();
        initLog();
        initUpCloud();
        initUpResource();

        ServerConfigImpl config = ServerConfigImpl.getInstance();
        String appKey = config.getAppKey();
        String appId = config.getAppId();

        MultiScreenInjection.initialize(this, new DeviceFactory(this, UpResourceInjection.provideManager()));
        MultiScreenInjection.getInstance().setAppId(appId);
        MultiScreenInjection.getInstance().setAppKey(appKey);
        MultiScreenInjection.getInstance().appendDevCardFactory(new SingleDevCardFactory(context));
        MultiScreenInjection.getInstance().appendDevCardFactory(new DevCardFactory(context));

        // Restores a saved session: the access token and user id go to multi-screen and analytics,
        // and the user-center token is set separately. When no one is logged in, none of this runs
        // and analytics resume/pause stays off.
        if (PreferencesUtils.getInstance().getBoolean("is_login", false)) {
            String token = PreferencesUtils.getInstance().getString("accessToken", "");
            String id = PreferencesUtils.getInstance().getString("userId", "");
            MultiScreenInjection.getInstance().setToken(token, id);
            UAnalytics.bindUserId(this, id);
            String account_token = PreferencesUtils.getInstance().getString("uc_access_token", "");
            MultiScreenInjection.getInstance().setAccountToken(account_token);
        }

        // Uses the same secret_log flag that initLog reads.
        new DebugUtils(mContext).setLogDebug(PreferencesUtils.getInstance().getBoolean("secret_log", false));
    }

    /**
     * Reads the private bundlePackageMap of the UpBundlePolicy singleton through reflection and
     * maps six bundle names to one package name. If the field is missing or is not a Map, nothing
     * changes and only a stack trace is printed.
     */
    private void injectBundlePolicy() {
        UpBundlePolicy bundlePolicy = UpBundlePolicy.getInstance();
        Field filed = null;
        try {
            filed = UpBundlePolicy.class.getDeclaredField("bundlePackageMap");
            filed.setAccessible(true);
            Object obj = filed.get(bundlePolicy);
            if (obj instanceof Map) {
                // Only the Map type is checked; keys and values are taken to be strings without
                // any check.
                Map<String, String> bundleMap = (Map<String, String>) obj;
                bundleMap.put("MAIN", "com.galdarix.uhome");
                bundleMap.put("user", "com.galdarix.uhome");
                bundleMap.put("device.info", "com.galdarix.uhome");
                bundleMap.put("device", "com.galdarix.uhome");
                bundleMap.put("community", "com.galdarix.uhome");
                bundleMap.put("family", "com.galdarix.uhome");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initUpPreference() {
        UpPreference.initialize(this);
    }

    private void initUpResource() {
        // SE_ASIA unless the secret_gray preference selects the gray environment.
        UpResourceEnv env = UpResourceEnv.SE_ASIA;
        boolean isGray = PreferencesUtils.getInstance().getBoolean("secret_gray", false);
        if (isGray) {
            env = UpResourceEnv.SE_ASIA_GRAY;
        }
        UpResourceInjection.initialize(this, env);

        UpResourceManager.Settings settings = UpResourceInjection.provideSettings();
        //-1 关闭定时更新
        settings.setResourceUpdateInterval(-1L);

        settings.setDownloadPolicy(0);
        ServerConfigImpl config = ServerConfigImpl.getInstance();
        String appVersion = config.getAppVersion();
        settings.setAppVersion(appVersion);
    }

    private void initLog() {
        boolean debug = PreferencesUtils.getInstance().getBoolean("secret_log", false);
        // A single secret_log flag drives debug output in every logging library set up here.
        UpLoggerInjection.initialize(this, debug);
        com.galdarix.uhome.uplus.logic.common.Log.initialize();
        com.galdarix.uhome.upcloud.Log.setDebug(debug);
        com.galdarix.uhome.uplus.base.Log.initialize(this);
        com.galdarix.uhome.uplus.base.Log.setDebugApp(debug);
        UpCompatDeviceLog.initialize(mContext);
    }

    private void initUpCloud() {
        // Preset API servers are enabled before the defaults below are filled in.
        UpCloud.getInitializer()
                .setContext(this)
                .setIsEnablePresetApiServers(true)
                .initialize();
        ServerConfigImpl config = ServerConfigImpl.getInstance();
        String appVersion = config.getAppVersion();
        String appId = config.getAppId();
        String appKey = config.getAppKey();
        String uuid = config.getUuid();
        ApiServer.setDefaultConfig("contentType", "application/json; charset=UTF-8");
        // The access token starts empty; the saved session token is handed to multi-screen later,
        // in initMultiScreen.
        ApiServer.setDefaultConfig("accessToken", "");
        ApiServer.setDefaultConfig("appId", appId);
        ApiServer.setDefaultConfig("appKey", appKey);
        ApiServer.setDefaultConfig("appVersion", appVersion);
        ApiServer.setDefaultConfig("proVersion", appVersion);
        ApiServer.setDefaultConfig("uuid", uuid);
        ApiServer.setDefaultConfig("serviceModel", "");

        ApiServer.setDefaultConfig("userCenterClientId","YOUR_CLIENT_ID");
        ApiServer.setDefaultConfig("userCenterClientSecret","YOUR_CLIENT_SECRET");
        ApiServer.setDefaultConfig("userCenterUserAccessToken", "");

        // Passed as one comma-separated string; the codes are not interpreted here.
        ApiServer.setDefaultConfig("invalid_token_list", "21018,21019,21016,21022,21024,D00003,D00004,D00005,D00008");
    }

    private void initMsgSettings() {
        // When nothing is stored, the first remind key defaults to off and every other key to on.
        // Example: with three keys and nothing saved, pushFlags becomes false, true, true.
        // pushFlags must be at least as long as REMIND_KEYS, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < UIUtil.REMIND_KEYS.length; i++) {
            if (i == 0) {
                RemindUtil.pushFlags[i] = PreferencesUtils.getInstance().getBoolean(UIUtil.REMIND_KEYS[i], false);
            } else {
                RemindUtil.pushFlags[i] = PreferencesUtils.getInstance().getBoolean(UIUtil.REMIND_KEYS[i], true);
            }
        }
    }

    private void initXlog() {
        //日志地址，这里优先存在手机sd 上的files目录，如果没有d sd卡，存回手机内部存储器的files目录
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? mContext.getExternalFilesDir("log").getPath() : new File(
                "/data/data/" + mContext.getPackageName() + "/files/").getPath();

        // Log 初始化: 配置(最低日志级别, tag), 控制台打印器, 文件打印器
        XLog.init(new LogConfiguration.Builder().logLevel(3).tag("UPlusTV").build(),
                new com.elvishew.xlog.printer.AndroidPrinter(),
                new com.elvishew.xlog.printer.file.FilePrinter.Builder(path)
                        .fileNameGenerator(fileNameGenerator)
                        .backupStrategy(new com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy(6 * 1024 * 1024L))
                        .flattener(new com.elvishew.xlog.flattener.ClassicFlattener())
                        .build());
        // Crash handler installed in every process, after the log printers are ready.
        CrashHandler.getInstance().init(this);
    }

    /**
     * Finishes every tracked activity except instances of clazz (a null clazz finishes all of
     * them), then passes a set of framework classes to FinalizerHelper.removeReference.
     */
    public void releaseUI(Class clazz) {
        //清理Activity相关资源
        ActivityStack.getInstance().clearAllActivity(clazz);
        //清理View相关的内存
        FinalizerHelper.getInstance().removeReference(NinePatch.class);
        FinalizerHelper.getInstance().removeReference(Path.class);
        FinalizerHelper.getInstance().removeReference(View.class);
        FinalizerHelper.getInstance().removeReference(Matrix.class);
        FinalizerHelper.getInstance().removeReference(ScheduledThreadPoolExecutor.class);
        FinalizerHelper.getInstance().removeReference(TextPaint.class);
        FinalizerHelper.getInstance().removeReference(Paint.class);
        // Internal classes are looked up by name, each in its own try block, so a class missing on
        // one device does not skip the others.
        try {
            Class<?> clz = Class.forName("android.view.RenderNode");
            FinalizerHelper.getInstance().removeReference(clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clz = Class.forName("com.android.org.conscrypt.OpenSSLX509Certificate");
            FinalizerHelper.getInstance().removeReference(clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clz = Class.forName("android.os.BinderProxy");
            FinalizerHelper.getInstance().removeReference(clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void gc() {
        // Cancels any earlier schedule first, so repeated calls leave a single task.
        stopGc();

        // The first run is after 5 seconds and then every 15 seconds (5 s, 20 s, 35 s, and so on).
        // Each run calls System.gc and runFinalization on a new-thread scheduler until stopGc
        // disposes it.
        disposable = Flowable.interval(5L, 15L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        System.gc();
                        System.runFinalization();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void stopGc() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void refreshDeviceList() {
        // The list-change listener is registered whether or not anyone is logged in. Only a
        // logged-in session loads the cached cards and then, once they return, requests the full
        // list.
        DeviceManager.getInstance().registerDeviceListChangeListener();

        boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
        if (!isLogin) {
            return;
        }
        DeviceManager.getInstance().getAllCacheDevCardList(new UplusResultCallback<UplusDevCardListResult>() {
            @Override
            public void onResult(UplusDevCardListResult result) {
                DeviceManager.getInstance().getAllDevCardList(null);
            }
        });
    }

    private void uploadDeviceInfo() {
        OSManager.getInstance(mContext).uploadDeviceInfo();
    }

    private void initNotificationChannel() {
        // Notification channels exist only from API 26 (O); older versions skip this. Creating a
        // channel that already exists with the same values makes no change, so repeating this on
        // every start does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("123456", "UplusTV-Channel", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }
}
