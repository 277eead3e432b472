/*
 * Schedules file downloads with a cap on how many run at once. enqueue adds a record to a pending
 * queue and posts a start message to a dedicated looper thread, whose handler calls startTask to
 * move one record into the working set and run an UpDownloadRunnable on a fixed thread pool. An
 * internal listener wraps the caller's listener so that cancel, failure and success each call
 * clearTask, which frees the slot and posts another start message. prepare creates the handler,
 * pool and HTTP client that enqueue and startTask rely on, and release tears them down.
 */
package com.galdarix.uhome.uplus.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

final class UpDownloadManager {

    /**
     * Message code the handler treats as a request to try starting one pending record.
     */
    private static final int WHAT_START_TASK = 16;

    //job management
    private final Set<UpDownloadRecord> working = new HashSet<>();
    /**
     * Records waiting for a slot; poll starts them in the order they were enqueued.
     */
    private final Queue<UpDownloadRecord> pending = new LinkedList<>();
    /**
     * Caller listener for each pending record; startTask removes the entry when the record moves
     * to working, so only pending records appear here.
     */
    private final Map<UpDownloadRecord, UpDownloadListener> holding = new LinkedHashMap<>();
    /**
     * Runnable for each started record, which lets cancel reach a task that is already running;
     * clearTask removes the entry.
     */
    private final Map<UpDownloadRecord, UpDownloadRunnable> taskMap = new LinkedHashMap<>();

    //thread control
    private final AtomicInteger limit = new AtomicInteger(1);
    /**
     * Set by the looper thread only after it has created the handler, and cleared first in
     * release, so callers can check isReady before enqueue.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);

    private ExecutorService downloadService;
    private OkHttpClient okHttpClient;
    private DownloadHandler downloadHandler;

    boolean isReady() {
        return ready.get();
    }

    /**
     * Clamps the concurrent-task cap into 0..5: 8 becomes 5 and -2 becomes 0, and with 0 startTask
     * never starts anything. The default is 1, and a new value applies from the next startTask
     * call.
     */
    synchronized void taskLimit(int limit) {
        this.limit.set(Math.min(5, Math.max(0, limit)));
    }

    /**
     * Calls release first so a repeated prepare does not leave an old looper, pool or client
     * running. keepSize is the pool thread count, separate from the cap set by taskLimit;
     * Executors rejects a value below 1 with IllegalArgumentException.
     */
    synchronized void prepare(int keepSize) {
        release();
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.NONE)).build();
        // Threads are named UDThread-1000, UDThread-1001 and so on; the counter restarts at 1000
        // on each prepare, since each call builds a new factory.
        downloadService = Executors.newFixedThreadPool(keepSize, new ThreadFactory() {

            private final AtomicInteger currentId = new AtomicInteger(1000);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("UDThread-" + currentId.getAndIncrement());
                return thread;
            }
        });

        // The handler must be created on this thread after Looper.prepare so its messages run
        // here; ready is set before loop because loop blocks until the looper is quit.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                downloadHandler = new DownloadHandler(Looper.myLooper());
                ready.set(true);
                Looper.loop();
            }
        });
        thread.setName("U+Downloader");
        thread.start();
    }

    /**
     * Quits the looper, dropping queued start messages, and shuts the pool down, which lets
     * already submitted runnables finish with the client they hold. Records in pending, working
     * and taskMap are left where they are.
     */
    synchronized void release() {
        ready.set(false);
        if (downloadHandler != null) {
            downloadHandler.removeMessages(WHAT_START_TASK);
            downloadHandler.getLooper().quit();
            downloadHandler = null;
        }
        if (downloadService != null && !downloadService.isShutdown()) {
            downloadService.shutdown();
            downloadService = null;
        }
        okHttpClient = null;
    }

    /**
     * Duplicates are judged by UpDownloadRecord.equals, so a record with the same source and
     * target URI as one pending or working is refused with false. Otherwise the record is marked
     * pending and a message is posted, so the start itself happens later on the looper thread.
     */
    synchronized boolean enqueue(UpDownloadRecord record, UpDownloadListener listener) {
        if (working.contains(record) || pending.contains(record)) {
            UpDownloader.logger().info("{} is already existed.", record);
            return false;
        }
        record.setState(UpDownloadRecord.STATE_PENDING);
        pending.add(record);
        holding.put(record, listener);
        downloadHandler.sendEmptyMessage(WHAT_START_TASK);
        return true;
    }

    /**
     * A started record is canceled through its runnable, which marks it canceled and reports
     * onTaskCancel; the internal listener then calls clearTask. A record that has not started is
     * only removed from the collections, and its listener gets no callback.
     */
    synchronized void cancel(UpDownloadRecord record) {
        UpDownloadRunnable runnable = taskMap.get(record);
        if (runnable != null) {
            runnable.cancel();
        } else {
            clearTask(record);
        }
    }

    /**
     * Starts at most one record per message. Returns early when nothing is pending or the working
     * set already holds limit records. Example: with limit 2 and three enqueues, the first two
     * messages start two records, the third returns, and that record starts on the message
     * clearTask posts once a slot frees.
     */
    private synchronized void startTask() {
        if (pending.isEmpty()) {
            return;
        }
        if (working.size() >= limit.get()) {
            return;
        }
        UpDownloadRecord record = pending.poll();
        working.add(record);
        UpDownloadListener listener = holding.remove(record);
        UpDownloadRunnable runnable = new UpDownloadRunnable(okHttpClient, record, new UpInternalListener(this, listener));
        taskMap.put(record, runnable);
        downloadService.execute(runnable);
    }

    /**
     * Removes the record from every collection, which does nothing for collections that never held
     * it.
     */
    private synchronized void clearTask(UpDownloadRecord record) {
        working.remove(record);
        pending.remove(record);
        holding.remove(record);
        taskMap.remove(record);
        // A freed slot lets the next pending record start.
        if (downloadHandler != null && !pending.isEmpty()) {
            downloadHandler.sendEmptyMessage(WHAT_START_TASK);
        }
    }

    /**
     * Forwards each event to the caller's listener when it is not null, and for the three final
     * events first updates the manager's bookkeeping through clearTask.
     */
    private class UpInternalListener implements UpDownloadListener {

        private final UpDownloadManager downloadManager;
        private final UpDownloadListener downloadListener;

        private UpInternalListener(UpDownloadManager downloadManager, UpDownloadListener downloadListener) {
            this.downloadManager = downloadManager;
            this.downloadListener = downloadListener;
        }

        @Override
        public void onTaskStart(UpDownloadRecord record) {
            UpDownloader.logger().debug("UpInternalListener.onTaskStart: {}", record);
            if (downloadListener != null) {
                downloadListener.onTaskStart(record);
            }
        }

        @Override
        public void onTaskPause(UpDownloadRecord record) {
            UpDownloader.logger().debug("UpInternalListener.onTaskPause: {}", record);
            if (downloadListener != null) {
                downloadListener.onTaskPause(record);
            }
        }

        @Override
        public void onTaskCancel(UpDownloadRecord record) {
            UpDownloader.logger().debug("UpInternalListener.onTaskCancel: {}", record);
            downloadManager.clearTask(record);
            if (downloadListener != null) {
                downloadListener.onTaskCancel(record);
            }
        }

        @Override
        public void onTaskFailure(UpDownloadRecord record, Throwable e) {
            UpDownloader.logger().error("UpInternalListener.onTaskFailure: +" + record, e);
            downloadManager.clearTask(record);
            if (downloadListener != null) {
                downloadListener.onTaskFailure(record, e);
            }
        }

        @Override
        public void onTaskSuccess(UpDownloadRecord record) {
            UpDownloader.logger().debug("UpInternalListener.onTaskSuccess: {}", record);
            downloadManager.clearTask(record);
            if (downloadListener != null) {
                downloadListener.onTaskSuccess(record);
            }
        }

        @Override
        public void onProgressChanged(UpDownloadRecord record, int progress) {
            UpDownloader.logger().debug("UpInternalListener.onProgressChanged: {}, progress={}", record, progress);
            if (downloadListener != null) {
                downloadListener.onProgressChanged(record, progress);
            }
        }
    }

    /**
     * Runs on the U+Downloader looper thread, so startTask calls from messages run there one at a
     * time; startTask is also synchronized against enqueue and clearTask called from other
     * threads.
     */
    private class DownloadHandler extends Handler {

        private DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_START_TASK) {
                startTask();
            }
        }
    }
}
