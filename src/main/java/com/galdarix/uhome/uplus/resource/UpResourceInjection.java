/*
 * A single instance per process builds the resource module once and hands out the shared objects.
 * onInit picks test or production database and root directory names from the environment's gray
 * mode, and picks the data source by region. It then builds the delegates and the
 * UpResourceManager and stores the manager in resMgrRef. Static provide methods then return the
 * manager, its settings and the shared scheduler. initialize must run before provideSettings,
 * which throws without it, and before presetResPkg, which calls the manager without a null check.
 * The one-argument initialize reads a saved test-data flag from SharedPreferences to choose
 * CHINA_GRAY or CHINA.
 */
package com.galdarix.uhome.uplus.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galdarix.uhome.uplus.resource.delegate.connection.impl.UpConnectionMonitor;
import com.galdarix.uhome.uplus.resource.delegate.database.impl.UpResourceDatabase;
import com.galdarix.uhome.uplus.resource.delegate.download.impl.UpDownloaderDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceFileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceTimeDelegate;
import com.galdarix.uhome.uplus.resource.preset.AssetPresetFileLoader;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResDataSource;
import com.galdarix.uhome.uplus.resource.source.seasia.SeAsiaResDataSource;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * wires up the dependencies of the resource module and provides the resource manager
 */
public class UpResourceInjection {

    private static final String RES_ROOT_PATH = "uplus-resource";
    private static final String RES_ROOT_PATH_TEST = "test-uplus-resource";

    private static final String DATABASE_NAME = "uplus-resource-database2.db";
    private static final String DATABASE_NAME_TEST = "test-uplus-resource-database2.db";

    private static final String PREFS_NAME = "prefs-uplus-resource";
    private static final String PREFS_TEST_DATA = "prefs-uplus-resource-test-data-enabled";

    private static final String DIR_PRESET_RES_PKG = "PresetResPkg";

    /**
     * Set only after resMgrRef is filled, so once it reads true, provideManager returns a manager.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Follows upResourceEnv.isGrayMode() as passed to onInit, not the SharedPreferences flag.
     */
    private final AtomicBoolean testDataEnabled = new AtomicBoolean(false);

    private final AtomicReference<UpResourceManager> resMgrRef = new AtomicReference<UpResourceManager>();

    /**
     * Created together with the instance, so provideScheduler works before initialize.
     */
    private final UpResourceScheduler scheduler = new UpAndroidScheduler();

    private UpResourceEnv upResourceEnv;

    public static void initialize(Context context) {
        boolean testEnabled = getTestDataConfig(context);

        // A stored test-data flag of true selects the gray China environment; a flag that was
        // never stored defaults to false and selects CHINA.
        UpResourceEnv upResourceEnv = testEnabled ? UpResourceEnv.CHINA_GRAY : UpResourceEnv.CHINA;

        initialize(context, upResourceEnv);
    }

    public static void initialize(Context context, UpResourceEnv upResourceEnv) {
        // Only the context is checked; a null environment reaches onInit and throws
        // NullPointerException at isGrayMode(), unless initialization already happened.
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }

        UpResourceInjection.getInstance().onInit(context, upResourceEnv);
    }

    public static UpResourceInjection getInstance() {
        return UpResourceInjection.Singleton.INSTANCE;
    }

    /** Singleton **/
    private static class Singleton {
        private static final UpResourceInjection INSTANCE = new UpResourceInjection();
    }

    private UpResourceInjection() {
    }

    private void onInit(Context context, UpResourceEnv upResourceEnv) {
        // Once initialized, later calls with another context or environment are ignored, including
        // a changed test-data flag.
        if (initialized.get()) {
            return;
        }

        UpResourceLog.initialize();

        this.upResourceEnv = upResourceEnv;

        boolean isTestEnabled = upResourceEnv.isGrayMode();
        testDataEnabled.set(isTestEnabled);

        UpResourceFileDelegate fileDelegate = new UpResourceFileDelegate();
        UpResourceTimeDelegate timeDelegate = new UpResourceTimeDelegate();
        UpConnectionMonitor connectionMonitor = new UpConnectionMonitor(context);
        UpDownloaderDelegate downloaderDelegate = new UpDownloaderDelegate(context);
        // Only SE_ASIA and SE_ASIA_GRAY use SeAsiaResDataSource, and every other environment uses
        // UpOmsResDataSource; both get the gray flag.
        UpResourceDataSourceBase dataSourceBase =
                upResourceEnv == UpResourceEnv.SE_ASIA || upResourceEnv == UpResourceEnv.SE_ASIA_GRAY ?
                        new SeAsiaResDataSource(upResourceEnv.isGrayMode()) : new UpOmsResDataSource(upResourceEnv.isGrayMode());
        // Gray mode gets its own database file and root directory, so test data and production
        // data never share storage.
        UpResourceDatabase database = new UpResourceDatabase(context, isTestEnabled ? DATABASE_NAME_TEST : DATABASE_NAME);

        String appVersion = getAppVersion(context);

        File resourceDirFile = context.getDir(isTestEnabled ? RES_ROOT_PATH_TEST : RES_ROOT_PATH, Context.MODE_PRIVATE);

        // If getDir returns null, the manager gets a null resource path.
        String resourcePath = resourceDirFile == null ? null : resourceDirFile.getAbsolutePath();
        UpResourceManager upResourceManager = new UpResourceManager(appVersion, resourcePath,
                dataSourceBase, database, fileDelegate, timeDelegate, connectionMonitor,
                downloaderDelegate, scheduler);

        // The version goes to both the constructor and the settings; if it cannot be read, the
        // settings are left for the caller to fill in.
        if (UpResourceHelper.isNotBlank(appVersion)) {
            upResourceManager.getSettings().setAppVersion(appVersion);
        } else {
            UpResourceLog.logger().info("Cannot read AppVersion, Please set manually.");
        }

        resMgrRef.set(upResourceManager);

        initialized.set(true);
    }

    private String getAppVersion(Context context) {
        String versionName = null;

        String pkgName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try {
            // On NameNotFoundException the error is logged and null is returned, which onInit
            // treats as a blank version.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            UpResourceLog.logger().error(e.getMessage(), e);
        }
        return versionName;
    }

    public static UpResourceManager provideManager() {
        // Returns null until initialize has finished.
        return UpResourceInjection.getInstance().resMgrRef.get();
    }

    public static UpResourceManager.Settings provideSettings() {
        UpResourceManager resourceManager = provideManager();
        if (resourceManager == null) {
            throw new RuntimeException("Please call initialize first.");
        }
        return resourceManager.getSettings();
    }

    public static UpResourceScheduler provideScheduler() {
        return UpResourceInjection.getInstance().scheduler;
    }

    public static boolean isTestDataEnabled() {
        return UpResourceInjection.getInstance().testDataEnabled.get();
    }

    public static boolean setTestDataConfig(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_TEST_DATA, enabled);
        // commit() writes synchronously and returns whether it succeeded. The new value does not
        // change testDataEnabled or the current manager.
        return editor.commit();
    }

    public static boolean getTestDataConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_TEST_DATA, false);
    }

    public static void presetResPkg(Context context, UpResourceListCallback callback) {
        presetResPkg(context, DIR_PRESET_RES_PKG, callback);
    }

    public static void presetResPkg(Context context, String assetPresetDir, UpResourceListCallback callback) {
        UpResourceManager mgr = provideManager();
        // Before initialize, mgr is null and this line throws NullPointerException.
        mgr.extractPresetResList(new AssetPresetFileLoader(context, assetPresetDir), callback);
    }

    public UpResourceEnv getUpResourceEnv(){
        // Null until onInit has run.
        return upResourceEnv;
    }
}
