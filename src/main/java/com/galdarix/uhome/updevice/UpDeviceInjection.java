/*
 * Process-wide singleton, created lazily through a holder class, that owns one UpAndroidScheduler
 * and, after the first initialize call, one UpDeviceManager built with that scheduler and the
 * given data source. Setup initializes UpDeviceLog before creating the manager. Later initialize
 * calls return early, so their data source is ignored, and getManager returns null until
 * initialize has run.
 */
package com.galdarix.uhome.updevice;

import android.content.Context;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.upinit.Injection;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class UpDeviceInjection implements Injection {

    //是否已经初始化
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    // 一定要先初始化日志
    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, UpDeviceDataSource dataSource) {
        if (context == null) {
            // Checked before anything else, so a null context never reaches
            // UpDeviceLog.initialize, which reads its external cache dir.
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }
        getInstance().onInit(context, dataSource);
    }

    public static UpDeviceInjection getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {

        /**
         * Created on the first getInstance call, when this holder class is loaded.
         */
        private static final UpDeviceInjection INSTANCE = new UpDeviceInjection();
    }

    private UpDeviceInjection() {
    }


    /** 设备管理对象引用 */
    private final AtomicReference<UpDeviceManager> devMgrRef = new AtomicReference<>();
    private final UpDeviceScheduler scheduler = new UpAndroidScheduler();

    private void onInit(Context context, UpDeviceDataSource dataSource) {
        // Only the first call performs setup; the flag is set last, after the manager has been
        // stored.
        if (initialized.get()) {
            return;
        }
        // 初始化 Log
        UpDeviceLog.initialize(context);
        // 设置设备管理对象
        devMgrRef.set(new UpDeviceManager(scheduler, dataSource, null));
        initialized.set(true);
    }

    public UpDeviceManager getManager() {
        return devMgrRef.get();
    }

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }
}
