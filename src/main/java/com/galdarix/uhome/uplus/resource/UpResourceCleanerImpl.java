/*
 * Allows only one local-data wipe at a time by means of an atomic two-state flag. cleanLocalData
 * moves the flag from RUNNING to CLEAN_DATA, clears the task manager's tasks and asks the
 * repository to wipe. When the repository's callback fires, the flag returns to RUNNING and the
 * result goes to the caller. A call that loses the compare-and-set gets an INVALID result at once.
 */
package com.galdarix.uhome.uplus.resource;

import java.util.concurrent.atomic.AtomicInteger;

class UpResourceCleanerImpl implements UpResourceCleaner {

    private final UpResourceTaskMan taskMan;

    private final UpResourceRepository repository;

    private static final int STATE_RUNNING = 0x00;

    // 清理数据中
    private static final int STATE_CLEAN_DATA = STATE_RUNNING + 10;

    private final AtomicInteger stateRef = new AtomicInteger(STATE_RUNNING);

    UpResourceCleanerImpl(UpResourceTaskMan taskMan, UpResourceRepository repository) {
        this.taskMan = taskMan;
        this.repository = repository;
    }

    @Override
    public boolean isCleaning() {
        return stateRef.get() == STATE_CLEAN_DATA;
    }

    @Override
    public void cleanLocalData(final UpResourceResultCallback<Void> callback) {
        if (stateRef.compareAndSet(STATE_RUNNING, STATE_CLEAN_DATA)) {
            taskMan.clearTasks();
            repository.cleanLocalData(new UpResourceResultCallback<Void>() {
                @Override
                public void onResult(UpResourceResult<Void> result) {
                    // Reset before notifying, so the caller can start another wipe from inside its
                    // own callback.
                    stateRef.set(STATE_RUNNING);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else {
            if (callback != null) {
                // The message shows the raw state number, e.g. 10 while a wipe is in progress.
                String msg = "当前正处于`" + stateRef.get() + "`状态，不能进行预安装操作";
                UpResourceResult<Void> result = new UpResourceResult<>(
                        UpResourceResult.ErrorCode.INVALID, null, msg);
                callback.onResult(result);
            }
        }
    }
}
