package com.galdarix.uhome.updevice.toolkit.usdk;

import android.content.Context;

import com.galdarix.uhome.uplog.UpLoggerBuilder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.b.b_2;
import org.b.c_2;

/**
 * Holds one shared logger for the toolkit; until initialize runs, logger() returns the one created
 * from LOGGER_NAME when the class loads.
 */
public final class WifiDeviceToolkitLog {

    private static final String LOGGER_NAME = "WifiDeviceToolkit()#";

    private static b_2 logger = c_2.a(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        // Only the first call configures the logger; later or concurrent calls just log and
        // return, so any Context they pass is ignored.
        if (!initialized.compareAndSet(false, true)) {
           logger().c("Already initialized !");
           return;
        }
        UpLoggerBuilder builder = new UpLoggerBuilder();
        builder.setLoggerName(LOGGER_NAME);
        //缓存路径
        File folder = context.getExternalCacheDir();
        // getExternalCacheDir can return null, for example when external storage is unavailable;
        // logging still works but nothing is written to file.
        if (null == folder) {
            //folder为空，不保存日志
            builder.setIsSaveToFile(false);
            logger = builder.build();
            logger().c("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
        } else {
            // Files are capped at 2 * 1024 * 1024 = 2,097,152 bytes each, with up to 10 of them,
            // appended across runs.
            builder.setIsSaveToFile(true)
                    //日志保存路径
                    .setSaveFolder(folder.getAbsolutePath())
                    //日志文件名
                    .setFileName("WifiDeviceToolkit.log")
                    //日志文件最大2M
                    .setMaxFileSize(2 * 1024 * 1024)
                    //最多保存10个日志文件
                    .setFileCount(10)
                    .setIsAppend(true);
            logger = builder.build();
        }
    }

    /**
     * 日志模块
     *
     * @return b_2
     */
    public static b_2 logger() {
        return logger;
    }

}
