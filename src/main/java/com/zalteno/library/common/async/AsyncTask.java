/*
 * Runs doInBackground on a shared thread pool and delivers its result on the main thread. The
 * constructor wraps a Worker callable in a FutureTask. execute() moves the status from PENDING to
 * RUNNING, calls onPreExecute on the calling thread and submits the future. The worker posts its
 * result through a main-looper handler, which calls onPostExecute or onCancelled and then marks
 * the task FINISHED. If the worker never ran, the future's done() posts the result instead, and
 * each instance can be executed only once.
 */
package com.zalteno.library.common.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalteno.library.common.log.Logger2;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize;
    private static final int maximumPoolSize;
    private static final ThreadFactory threadFactory;
    private static final BlockingQueue<Runnable> workQueue;
    public static final Executor THREAD_POOL_EXECUTOR;
    private static volatile Executor defaultExecutor;
    private static AsyncTask.InternalHandler internalHandler;
    private volatile AsyncTask.Status status;
    private final AtomicBoolean cancelled;
    private final AtomicBoolean taskInvoked;
    private final AsyncTask.Worker<Params, Result> worker;
    private final FutureTask<Result> future;

    /**
     * Creates the handler lazily under the class lock, so exactly one instance exists and it is
     * bound to the main looper whichever thread posts first.
     */
    private static Handler getHandler() {
        synchronized (AsyncTask.class) {
            if (null == internalHandler) {
                internalHandler = new AsyncTask.InternalHandler();
            }

            return internalHandler;
        }
    }

    /**
     * The default priority of 10 is handed to Process.setThreadPriority on the pool thread that
     * runs the worker.
     */
    public AsyncTask() {
        this(10);
    }

    public AsyncTask(final int priority) {
        this.status = Status.PENDING;
        this.cancelled = new AtomicBoolean();
        this.taskInvoked = new AtomicBoolean();
        this.worker = new AsyncTask.Worker<Params, Result>() {
            @Override
            public Result call() {
                // Set before doInBackground runs, so that finish() in done() knows the worker
                // already posted its result and does not post a second one.
                AsyncTask.this.taskInvoked.set(true);
                android.os.Process.setThreadPriority(priority);
                return AsyncTask.this.postResult(AsyncTask.this.doInBackground(this.params));
            }

        };

        this.future = new FutureTask<Result>(this.worker) {
            @Override
            protected void done() {
                try {
                    // get() cannot block here because done() only runs once the future has
                    // completed; it returns the worker's result or throws the completion
                    // exception.
                    Result result = this.get();
                    AsyncTask.this.finish(result);
                } catch (InterruptedException e) {
                    Log.w("uSDKAsyncTask", e);
                } catch (ExecutionException e) {
                    // A failure inside doInBackground is rethrown with its original cause on the
                    // pool thread, and no result is posted.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // A cancelled future has no result, so null is posted, but only if the worker
                    // never started.
                    AsyncTask.this.finish(null);
                }

            }
        };
        Logger2.debug(String.format(Locale.ENGLISH, "uSDKAsyncTask-work queue size:%d-pool size:%d", new Object[]{Integer.valueOf(workQueue.size()), Integer.valueOf(((ThreadPoolExecutor)THREAD_POOL_EXECUTOR).getPoolSize())}));
    }

    // Posts the result only if the worker never ran (e.g. the task was cancelled first).
    private void finish(Result result) {
        if (!this.taskInvoked.get()) {
            this.postResult(result);
        }

    }

    private Result postResult(Result result) {
        // Message code 1 marks a result; the result is wrapped as a one-element array, which the
        // handler reads back as data[0].
        Message message = getHandler().obtainMessage(1, new TaskResult<>(this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(defaultExecutor, params);
    }

    private final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // RUNNING and FINISHED both throw; only PENDING falls through and starts the task.
        if (this.status != AsyncTask.Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.status = AsyncTask.Status.RUNNING;
        // onPreExecute runs on the caller's thread before the future is queued. Params are stored
        // before submission, and Executor.execute gives the pool thread a view of them.
        this.onPreExecute();
        this.worker.params = params;
        executor.execute(this.future);
        return this;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the main thread from the handler, so the status only becomes FINISHED after the
     * matching callback has returned.
     */
    private void finishTask(Result result) {
        if (this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.status = AsyncTask.Status.FINISHED;
    }

    static {
        // With 8 CPUs, min(7, 4) = 4 and max(2, 4) = 4, so the core size is 8 and the maximum is
        // 17. With 2 CPUs, min(1, 4) = 1 and max(2, 1) = 2, so the core size is 4 and the maximum
        // is 9.
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4)) * 2;
        maximumPoolSize = corePoolSize * 2 + 1;
        threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "uSDKAsyncTask#" + this.count.getAndIncrement());
            }
        };
        // ThreadPoolExecutor fills this 128-slot queue before it adds threads beyond the core
        // size. Once both the queue and the maximum are full, ExpandPoolPolicy takes over.
        workQueue = new LinkedBlockingQueue<>(128);
        ThreadPoolExecutor exec = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, workQueue, threadFactory, new AsyncTask.ExpandPoolPolicy());
        // Idle threads, core threads included, end after 60 seconds, so an idle process keeps no
        // pool threads.
        exec.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = exec;
        defaultExecutor = THREAD_POOL_EXECUTOR;
    }

    /**
     * Holds the params that executeOnExecutor stores just before it submits the future.
     */
    private abstract static class Worker<Params, Result> implements Callable<Result> {
        Params[] params;

        private Worker() {
        }
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void handleMessage(Message msg) {
            AsyncTask.TaskResult result = (AsyncTask.TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    // Message code 1 carries the single result in data[0]; code 2 passes the whole
                    // array to onProgressUpdate.
                    result.task.finishTask(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
            }

        }
    }

    private static class TaskResult<Data> {
        final AsyncTask task;
        final Data[] data;

        TaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public static enum Status {
        PENDING,
        RUNNING,
        FINISHED;

        private Status() {
        }
    }

    // Instead of rejecting, doubles the pool's maximum size and retries.
    private static class ExpandPoolPolicy implements RejectedExecutionHandler {
        private ExpandPoolPolicy() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After shutdown the task is dropped without error. Otherwise the limit doubles, for
            // example from 17 to 34, and the same runnable is submitted again.
            if (!executor.isShutdown()) {
                executor.setMaximumPoolSize(executor.getMaximumPoolSize() * 2);
                executor.execute(r);
            }

        }
    }
}
