/*
 * Queues resource tasks and runs at most five at a time. createOrListen either attaches callers to
 * an existing task for the same resource and operation, or creates a task, records it in the id
 * map and the waiting list, and tries to start it. A started task moves into the execute list and
 * runs its operator on the scheduler's daemon thread through a one-shot Observable. When the task
 * finishes or throws, it is dropped from the map and the execute list, the next waiting task is
 * tried, and then the operator's callback gets the result.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class UpResourceTaskMan {

    private static final int MAX_EXECUTE_TASK_COUNT = 5;

    /**
     * Keyed by task id and kept in insertion order, so lookups by resource info and clearTasks
     * walk the tasks in creation order.
     */
    private final Map<String, UpResourceTask> taskMap;

    private final List<UpResourceTask> waitingList;

    private final List<UpResourceTask> executeList;

    private final UpResourceScheduler scheduler;

    UpResourceTaskMan(UpResourceScheduler scheduler) {
        this.taskMap = new LinkedHashMap<>();
        this.scheduler = scheduler;
        this.executeList = new LinkedList<>();
        this.waitingList = new LinkedList<>();
    }

    String createOrListen(UpResourceInfo resourceInfo, UpResourceOperator operator, UpResourceCallback callback, UpResourceListener listener) {
        UpResourceTask task;
        synchronized (taskMap) {
            task = getTask(resourceInfo);
            if (task != null) {
                final UpResourceOperator op = task.getOperator();
                // A task already exists for this resource under a different operator name, so the
                // request is refused with INVALID and no id is returned, rather than running two
                // operations on one resource.
                if (!UpResourceHelper.equals(operator.name(), op.name())) {
                    // 资源忙，正在SDK内部进行其他操作...
                    if (callback != null) {
                        callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, resourceInfo,
                                "资源忙，`" + op.name() + "`操作正在进行"));
                    }
                    return null;
                }
                // The same operation is already queued or running, so the new callback and
                // listener join the operator's own ones and receive that task's result, and the
                // existing task id is returned.
                op.getCallback().append(callback);
                op.getListener().append(listener);
            } else {
                task = new UpResourceTask(resourceInfo, operator);
                appendTask(task);
                appendWaitingTask(task);
                // Starts the new task at once if fewer than five are executing; otherwise it stays
                // in the waiting list.
                checkWaitingList();
            }
        }

        return task.getTaskId();
    }

    private void appendWaitingTask(UpResourceTask task) {
        synchronized (waitingList) {
            waitingList.add(task);
        }
    }

    void clearTasks() {
        synchronized (taskMap) {
            if (!taskMap.isEmpty()) {
                for (UpResourceTask task : taskMap.values()) {
                    task.cancel();
                }
                taskMap.clear();
                synchronized (executeList) {
                    executeList.clear();
                }
                synchronized (waitingList) {
                    waitingList.clear();
                }
            }
        }
    }

    void cancel(String taskId) {
        final UpResourceTask task = getTaskById(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    UpResourceTask getTaskById(String taskId) {
        if (UpResourceHelper.isBlank(taskId)) {
            return null;
        }
        synchronized (taskMap) {
            return taskMap.get(taskId);
        }
    }

    String getTaskId(UpResourceInfo info) {
        UpResourceTask task;
        task = getTask(info);
        return task != null ? task.getTaskId() : null;
    }

    UpResourceTask getTask(UpResourceInfo info) {
        if (info == null) {
            return null;
        }

        // Without a name, type and version there is nothing to match on, so no task is looked up.
        if (UpResourceHelper.isBlank(info.getName()) ||
                UpResourceHelper.isBlank(info.getType()) ||
                UpResourceHelper.isBlank(info.getVersion())) {
            return null;
        }

        synchronized (taskMap) {
            for (UpResourceTask task : taskMap.values()) {
                if (info.equals(task.getResourceInfo())) {
                    return task;
                }
            }
        }
        return null;
    }

    private void appendTask(UpResourceTask task) {
        synchronized (taskMap) {
            taskMap.put(task.getTaskId(), task);
        }
    }

    private void removeTask(UpResourceTask task) {
        synchronized (taskMap) {
            taskMap.remove(task.getTaskId());
        }

        synchronized (executeList) {
            executeList.remove(task);
        }

        // Removal frees an execute slot, so one waiting task gets the chance to start. Example:
        // with five running and two waiting, each finished task lets exactly one waiting task
        // start.
        checkWaitingList();
    }

    private void checkWaitingList() {
        synchronized (waitingList) {
            synchronized (executeList) {
                // Only this method starts tasks, and it holds the waiting-list lock throughout, so
                // no other start can happen between this size check and the start below. At five
                // or more running tasks, the waiting task stays queued.
                if (executeList.size() >= MAX_EXECUTE_TASK_COUNT) {
                    return;
                }
            }

            if (!waitingList.isEmpty()) {
                // Takes the oldest waiting task first and starts just one per call.
                executeTask(waitingList.remove(0));
            }
        }
    }

    private void executeTask(final UpResourceTask task) {
        synchronized (executeList) {
            // Added before the work is scheduled, so the slot counts as used even before the
            // daemon thread picks the task up.
            executeList.add(task);
        }

        Observable<UpResourceResult<UpResourceInfo>> observable = Observable.create(new ObservableOnSubscribe<UpResourceResult<UpResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<UpResourceResult<UpResourceInfo>> emitter) throws Exception {
                // Runs the operator synchronously on the subscribing thread. An exception thrown
                // here reaches the error consumer below instead of onNext.
                final UpResourceResult<UpResourceInfo> result = task.execute();
                emitter.onNext(result);
                emitter.onComplete();
            }
        });

        observable
                .subscribeOn(scheduler.daemon())
                .subscribe(new Consumer<UpResourceResult<UpResourceInfo>>() {
                    @Override
                    public void accept(UpResourceResult<UpResourceInfo> result) throws Exception {
                        UpResourceLog.logger().debug("executeTask done: task={}, result={}", task, result);
                        // The task is removed before the callback hears the result. Once callers
                        // see the result, a new request for the same resource creates a fresh task
                        // instead of attaching to this finished one.
                        removeTask(task);
                        task.getOperator().getCallback().onResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UpResourceLog.logger().warn("executeTask failed: task=" + task, e);
                        removeTask(task);
                        // A failure carries FAILURE with the task's resource info and no message.
                        UpResourceResult<UpResourceInfo> result = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, task.getResourceInfo());
                        task.getOperator().getCallback().onResult(result);
                    }
                });
    }
}
