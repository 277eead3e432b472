/*
 * Shared base for processors that keeps a state value in an AtomicInteger, starting at 0, and
 * derives finished, successful and error-code answers from it. Subclasses set the state and this
 * class only reads it. Its resume and recycle are empty, and its cancel only checks the state.
 */
package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class UpResourceProcessorBase implements UpResourceProcessor {

    protected final FileDelegate fileDelegate;
    private final AtomicInteger state = new AtomicInteger(0);

    public UpResourceProcessorBase(FileDelegate fileDelegate) {
        this.fileDelegate = fileDelegate;
    }

    @Override
    public boolean cancel() {
        // States below 10 are unfinished. A processor in STATE_RUNNING (2) accepts the cancel and
        // one in STATE_SUCCESS (10) refuses it, which stops the pipeline's reverse cancel loop at
        // that processor.
        return !isFinished();
    }

    @Override
    public void resume() {

    }

    @Override
    public void recycle() {

    }

    public int getState() {
        return state.get();
    }

    public void setState(int state) {
        this.state.set(state);
    }

    public boolean isSuccessful() {
        return state.get() == STATE_SUCCESS;
    }

    public boolean isFinished() {
        return state.get() >= STATE_SUCCESS;
    }

    protected UpResourceResult.ErrorCode getErrorCodeFromState() {
        switch (state.get()) {
            case STATE_SUCCESS:
                return UpResourceResult.ErrorCode.SUCCESS;
            // 当前组件取消成功, 则提供取消标识
            case STATE_CANCEL:
                return UpResourceResult.ErrorCode.CANCEL;
            case STATE_TIMEOUT:
                return UpResourceResult.ErrorCode.TIMEOUT;
        }

        // STATE_FAILURE and every unfinished state end up here, so STATE_RUNNING (2), for example,
        // maps to FAILURE.
        return UpResourceResult.ErrorCode.FAILURE;
    }

    protected String getProcessTag(UpResourceTask task) {
        UpResourceInfo resourceInfo = task.getResourceInfo();
        return String.format("%s process type=%s, name=%s, version=%s",
                name(), resourceInfo.getType(), resourceInfo.getName(), resourceInfo.getVersion());
    }
}
