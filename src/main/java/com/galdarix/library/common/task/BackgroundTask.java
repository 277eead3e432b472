/*
 * Runs a subclass's doInBackground on a shared static thread pool, or on a shared scheduled pool
 * when a delay is given. Results and progress values go to a main-looper handler, which calls
 * onPostExecute or onCancelled and onProgressUpdate. A FutureTask wraps a WorkerCallable that
 * holds the params. The callable posts its own result, and the future's done hook posts one only
 * when the callable never started, so a started run is not reported twice. Status moves from
 * PENDING to RUNNING in executeOnExecutor and to FINISHED in finish on the main thread. Static
 * helpers also expose the pools for plain runnables, and repeating jobs are tracked by runnable so
 * they can be cancelled later.
 */
package com.galdarix.library.common.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on a shared pool and delivers results and progress on the main thread. Each
 * instance can execute only once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Idle threads in both pools exit after this many seconds, because both enable
     * allowCoreThreadTimeOut.
     */
    private static final int KEEP_ALIVE_SECONDS = 60;

    private static final int MESSAGE_POST_RESULT = 0x1;

    private static final int CORE_POOL_SIZE;
    private static final int MAXIMUM_POOL_SIZE;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int MESSAGE_POST_PROGRESS = 0x2;

    static {
        // This block runs after CPU_COUNT is set, because static initializers run in text order.
        // It clamps CPU_COUNT-1 into 2..4 and doubles it. With 8 CPUs, min(7,4)=4 gives a core of
        // 8 and a maximum of 17. With 1 CPU, min(0,4)=0 is raised to 2, which gives a core of 4
        // and a maximum of 9.
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4)) * 2;
        MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2 + 1;
    }

    /**
     * The pool adds threads beyond the core size only when this 64-slot queue is full. Once the
     * pool is also at its maximum, RejectHandler passes the work to the scheduled pool.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(64);

    /**
     * Only scheduleRepeating adds entries, keyed by the runnable. cancelScheduledTask looks them
     * up and removes them.
     */
    private static final ConcurrentHashMap<Runnable, ScheduledFuture> delayedTasks = new ConcurrentHashMap<>();

    private static final ScheduledThreadPoolExecutor scheduledExecutor;
    private static final Executor threadPoolExecutor;
    /**
     * Assigned only in the static block, where it is set to the task pool.
     */
    private static Executor defaultExecutor;
    /**
     * An {@link android.os.Handler} that executes messages on the main thread so that
     * it is save to call {@link #onPostExecute(Object)} or other callback methods
     * inside the handleMessage() method
     */
    private static InternalHandler sHandler;
    private final FutureTask<Result> future;
    private final WorkerCallable<Params, Result> worker;

    //能开启多个RUNNING状态(doInBackground方法是同时运行的,但onPostExecute方法却只能依次或串行执行)
    private TaskStatus status = TaskStatus.PENDING;
    /**
     * Set by cancel. finish reads it to choose onCancelled over onPostExecute, and publishProgress
     * reads it to drop progress.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as the worker starts, so done() can tell that the callable has already posted,
     * or will post, its own result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    static {
        NamedThreadFactory schedFactory = new NamedThreadFactory.NamedThreadFactoryBuilder().setNameFormat("uSDKSchedule-%d").build();
        // The scheduled pool starts with CPU_COUNT core threads, and the keep-alive plus core
        // timeout let idle scheduler threads exit after 60 seconds.
        ScheduledThreadPoolExecutor schedExecutor = new ScheduledThreadPoolExecutor(CPU_COUNT, schedFactory);
        schedExecutor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        schedExecutor.setMaximumPoolSize(CORE_POOL_SIZE * 2);
        schedExecutor.allowCoreThreadTimeOut(true);
        scheduledExecutor = schedExecutor;

        NamedThreadFactory taskFactory = new NamedThreadFactory.NamedThreadFactoryBuilder().setNameFormat("uSDKAsyncTask-%d").build();

        // Work rejected when both the queue and the thread count are full goes to the scheduled
        // pool instead of throwing.
        ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, taskFactory,
                new RejectHandler(scheduledExecutor));
        taskExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor = taskExecutor;
        defaultExecutor = threadPoolExecutor;
    }

    /**
     * Created lazily under the class lock. The handler is bound to the main looper, so it can be
     * created from any thread.
     */
    private static Handler getHandler() {
        synchronized (BackgroundTask.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    public BackgroundTask() {
        this(Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Create a task to execute in a background thread with the given thread priority
     *
     * @param priority Priority for the background thread being used
     */
    public BackgroundTask(final int priority) {
        worker = new WorkerCallable<Params, Result>() {

            public Result call() throws Exception {
                // Runs on a pool thread. The priority set here applies to that pool thread, which
                // the pool reuses for later work.
                taskInvoked.set(true);

                Process.setThreadPriority(priority);
                // noinspection unchecked
                return postResult(doInBackground(params));
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // done() runs after the future completes, so get() does not block here. When
                    // the worker already ran, postResultIfNotCancelled does nothing.
                    postResultIfNotCancelled(get());
                } catch (InterruptedException e) {
                    uSDKLogger.w("get excp %s !", e);
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown here on the pool thread, not
                    // on the caller's thread.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // When the task is cancelled before the worker starts, null is posted, and
                    // finish then sees the cancelled flag and calls onCancelled(null).
                    postResultIfNotCancelled(null);
                }
            }
        };
        // Every construction logs the pool state and the caller trace.
        uSDKLogger.d(threadPoolExecutor.toString());
        uSDKLogger.d(("uSDKAsyncTask track:" + traceCaller()));
    }

    /**
     * Skips the first two stack frames and formats up to three following frames as
     * [file-method-line], joined by "--", for example
     * "[A.java-run-12]--[B.java-go-30]--[C.java-main-7]". With fewer than four frames it returns
     * an empty string.
     */
    protected static String traceCaller() {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        if (ste == null || ste.length < 4) return "";
        StringBuilder tstr = new StringBuilder();
        for (int i = 2; i < 5; i++) {
            if (i > 2)
                tstr.append("--");
            if (i >= ste.length) break;
            tstr.append(String.format("[%s-%s-%s]", ste[i].getFileName(), ste[i].getMethodName(),
                    ste[i].getLineNumber()));
        }
        return tstr.toString();
    }

    private void postResultIfNotCancelled(Result result) {
        // Posts only when the worker never started. A started worker posts from call() itself.
        if (!this.taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        // The result is wrapped in a one-element varargs array, which is why the handler reads
        // data[0].
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new TaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Written on the calling thread by executeOnExecutor and on the main thread by finish.
     */
    public final TaskStatus getStatus() {
        return status;
    }

    /**
     * Runs on a pool thread. Its return value reaches onPostExecute, or onCancelled when cancel
     * was called first.
     */
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelledNoArg();
    }

    protected void onCancelledNoArg() {
    }

    /**
     * Reflects only cancel() calls on this task, not a cancel on the future from elsewhere.
     */
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled. Even when future.cancel returns false
        // because the work already finished, finish still calls onCancelled if the result message
        // has not been handled yet.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get2() throws InterruptedException, ExecutionException {
        // Blocks until the future completes. After a cancel it throws CancellationException.
        return future.get();
    }

    public final Result getWithTimeout(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // A zero delay with a null unit always takes the immediate path in executeOnExecutor.
        return executeOnExecutor(defaultExecutor, 0, null, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeDelayed(final long delaySeconds, Params... params) {
        return executeDelayedWithUnit(delaySeconds, TimeUnit.SECONDS, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeDelayedWithUnit(final long delay, TimeUnit unit, Params... params) {
        return executeOnExecutor(defaultExecutor, delay, unit, params);
    }

    /**
     * Only PENDING may proceed, so a second call throws. onPreExecute runs on the caller's thread
     * before the work is submitted.
     */
    private BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                       long delay, TimeUnit unit, Params... params) {

        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = TaskStatus.RUNNING;

        onPreExecute();

        // The params are stored before submission, so call() reads them on the pool thread.
        worker.params = params;
        // A zero or negative delay, or a null unit, runs the task at once on exec. Otherwise it
        // goes to the scheduled pool and exec is not used. For example, executeDelayed(0) runs
        // immediately.
        if (delay <= 0 || unit == null) {
            exec.execute(future);
        } else {
            scheduledExecutor.schedule(future, delay, unit);
        }

        return this;
    }

    public static void executeRunnable(Runnable task) {
        // Plain runnables share the task pool but get no main-thread delivery or status tracking.
        defaultExecutor.execute(task);
    }

    public static ScheduledFuture scheduleSeconds(Runnable task, long delaySeconds) {
        return schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    public static ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
        // These futures are not recorded in delayedTasks, so cancelScheduled cannot cancel them.
        return scheduledExecutor.schedule(task, delay, unit);
    }

    public static void scheduleRepeating(Runnable task, long initialDelay, long interval, TimeUnit unit) {
        synchronized (delayedTasks) {
            // A runnable that is already registered is ignored, even if a different interval is
            // requested.
            if (delayedTasks.containsKey(task)) {
                return;
            } else {
                ScheduledFuture future = scheduledExecutor.scheduleWithFixedDelay(
                        task, initialDelay, interval, unit);

                delayedTasks.put(task, future);
            }
        }
    }

    public static boolean cancelScheduled(Runnable task) {
        return cancelScheduledTask(task, true);
    }

    public static boolean cancelScheduledTask(Runnable task, boolean mayInterruptIfRunning) {
        ScheduledFuture future = delayedTasks.get(task);
        // Returns false for runnables that scheduleRepeating did not register, and for futures
        // that are already cancelled.
        if (future == null || future.isCancelled()) return false;

        boolean ok = future.cancel(mayInterruptIfRunning);

        if (ok || future.isDone()) {
            // The entry stays if cancel fails while the task is still scheduled.
            delayedTasks.remove(task);
        }
        return ok;
    }

    /**
     * This method can be invoked from {@link #doInBackground} to
     * publish updates on the UI thread while the background computation is
     * still running. Each call to this method will trigger the execution of
     * {@link #onProgressUpdate} on the UI thread.
     *
     * @param values The progress values to update the UI with.
     * @see #onProgressUpdate
     */
    protected final void publishProgress(Progress... values) {
        // Progress is dropped once cancel has been called. Each call posts one message, which the
        // main thread handles in order.
        if (!isCancelled()) {
            getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main thread from the handler. Status becomes FINISHED only after the callback
     * returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = TaskStatus.FINISHED;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg) {
            @SuppressWarnings("rawtypes")
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // The whole array is handed over as the varargs values.
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * Sends rejected work to the scheduled pool, which queues it to run as soon as one of its
     * threads is free.
     */
    static class RejectHandler implements RejectedExecutionHandler {
        ScheduledThreadPoolExecutor fallbackExecutor;

        RejectHandler(ScheduledThreadPoolExecutor fallbackExecutor) {
            this.fallbackExecutor = fallbackExecutor;
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            uSDKLogger.d("uSDKAsyncTask runnable r = %d rejected," +
                    " executor = %s", r.hashCode(), executor.toString());
            fallbackExecutor.execute(r);
        }
    }

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Pairs the data with its task, so the single static handler can call back the right instance.
     */
    private static class TaskResult<Data> {
        @SuppressWarnings("rawtypes")
        final BackgroundTask task;
        final Data[] data;

        @SuppressWarnings("rawtypes")
        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * params is filled in by executeOnExecutor before the callable is submitted.
     */
    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }
}
