/*
 * Holds one process-wide downloader that turns a source URI plus a target folder and file name
 * into a download record and passes it to an UpDownloadManager. initialize must be called first:
 * on its first call it prepares the manager with MAX_THREADS_LIMIT threads. createRecord and
 * removeRecord throw unless the manager reports ready. The three enqueue overloads all lead into
 * createRecord. createRecord validates its input, builds the record and returns it, or returns
 * null when the manager refuses it.
 */
package com.galdarix.uhome.uplus.downloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载器。
 */
public class UpDownloader {

    /**
     * 版本
     */
    public static final String VERSION = "1.0.2";

    /**
     * 最大下载线程数。
     */
    public static final int MAX_THREADS_LIMIT = 5;

    /**
     * 单例模式。
     */
    private static class Singleton {

        /**
         * The logger and the instance sit in a nested holder class, so the JVM creates them on
         * first use of logger() or getInstance(). Class initialization guarantees this happens
         * exactly once even with concurrent callers.
         */
        private static final Logger LOGGER = LoggerFactory.getLogger("UpDownloader#");

        private static final UpDownloader INSTANCE = new UpDownloader();
    }

    public static Logger logger() {
        return Singleton.LOGGER;
    }

    public static UpDownloader getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Rejects a null context up front. The context is not otherwise used by onInit, so repeated
     * calls simply return the same instance.
     */
    public static UpDownloader initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }

        return getInstance().onInit(context);
    }

    /**
     * Flipped by compareAndSet in onInit, so manager preparation runs on the first successful
     * initialize only.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private final UpDownloadManager downloadManager;

    private UpDownloader() {
        downloadManager = new UpDownloadManager();
    }

    /**
     * Any later call just logs that initialization already happened and returns the same
     * singleton.
     */
    private synchronized UpDownloader onInit(Context context) {
        if (initialized.compareAndSet(false, true)) {
            this.downloadManager.prepare(MAX_THREADS_LIMIT);
            logger().debug("UpDownloader is initialized. Version: {}", VERSION);
        } else {
            logger().debug("UpDownloader is already initialized. Version: {}", VERSION);
        }

        return this;
    }

    /**
     * The string is parsed with Uri.parse before delegating.
     */
    public boolean enqueue(String sourceUri, File targetFolder, String targetFileName,
                           UpDownloadListener listener) {
        return this.enqueue(Uri.parse(sourceUri), targetFolder, targetFileName, listener);
    }

    public boolean enqueue(Uri sourceUri, File targetFolder, String targetFileName,
                           UpDownloadListener listener) {
        return this.enqueue(sourceUri, targetFolder, targetFileName, null, listener);
    }

    /**
     * Reports only whether the manager accepted the record. Callers that need the record itself,
     * for example to cancel it later, should call createRecord directly.
     */
    public boolean enqueue(Uri sourceUri, File targetFolder, String targetFileName,
                           String mimeType, UpDownloadListener listener) {
        UpDownloadRecord record = this.createRecord(sourceUri, targetFolder, targetFileName,
                mimeType, listener);

        return record != null;
    }

    /**
     * Argument checks come before checkReady, so bad input raises IllegalArgumentException even
     * when the manager is not ready.
     */
    public UpDownloadRecord createRecord(Uri sourceUri, File targetFolder, String targetFileName,
                                         String mimeType, UpDownloadListener listener) {
        if (sourceUri == null) {
            throw new IllegalArgumentException("下载链接不能为空");
        }

        // The folder must already exist; it is never created here.
        if (targetFolder == null || !targetFolder.exists()) {
            throw new IllegalArgumentException("目标文件夹为空或不存在");
        }

        if (TextUtils.isEmpty(targetFileName)) {
            throw new IllegalArgumentException("目标文件名不能为空");
        }

        // Throws a RuntimeException when the manager is not ready, for example before initialize
        // has prepared it.
        checkReady();

        File targetFile = new File(targetFolder, targetFileName);
        Uri targetUri = Uri.fromFile(targetFile);

        UpDownloadRecord record = new UpDownloadRecord();
        record.setSourceUri(sourceUri.toString());
        record.setTargetUri(targetUri.toString());
        record.setMimeType(mimeType);
        record.setState(0);

        // A null return means the manager's enqueue returned false; nothing else about the record
        // is changed here.
        if (this.downloadManager.enqueue(record, listener)) {
            return record;
        }

        return null;
    }

    /**
     * Delegates cancellation to the manager after the same readiness check as createRecord.
     */
    public void removeRecord(UpDownloadRecord record) {
        checkReady();
        downloadManager.cancel(record);
    }

    private void checkReady() {
        if (!downloadManager.isReady()) {
            throw new RuntimeException("下载管理器未启动，请稍后再试");
        }
    }
}
