/*
 * Runs a task through an ordered list of processors built with Builder, stopping at the first
 * unsuccessful result or once a cancel has succeeded, and returns the last result produced. Each
 * processor is pushed on a stack before it runs. resume targets the newest entry, and recycle pops
 * and recycles every entry, newest first, at the end of each run. cancel asks the processors in
 * reverse order and records the outcome in a flag that the run loop checks after each step.
 */
package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资源处理管道
 */
public class UpResourceProcessPipeline implements UpResourceProcessor {

    private final static String TAG = UpResourceProcessPipeline.class.getSimpleName();

    private final List<UpResourceProcessor> processors;
    /**
     * Processors started in the current run; recycle empties it when process finishes.
     */
    private final Stack<UpResourceProcessor> stack;
    /**
     * Written by cancel and read by process; process clears it when a new run starts.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    private UpResourceProcessPipeline(List<UpResourceProcessor> processors) {
        this.processors = processors;
        stack = new Stack<>();
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public boolean cancel() {

        // Copied before reversing so the pipeline's own order is kept. With A, B, C, cancel calls
        // C, then B; if B returns false, A is never asked and false is returned.
        List<UpResourceProcessor> list = new ArrayList<>(processors);
        Collections.reverse(list);

        boolean canceled = false;
        for (UpResourceProcessor processor : list) {
            // 执行取消时，按相反顺序组件逐个执行
            canceled = processor.cancel();

            // 当出现某个组件取消失败时，整个取消流程失败
            if (!canceled) {
                break;
            }
        }

        // 该取消状态用于process循环退出判断
        cancelled.set(canceled);

        return canceled;
    }

    @Override
    public void resume() {
        // 只有当任务栈不为空时，才能执行恢复操作
        if (!stack.isEmpty()) {
            // Only the most recently started processor is resumed; once a run has ended the stack
            // is empty and this does nothing.
            stack.peek().resume();
        }
    }

    @Override
    public UpResourceResult process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {

        String logName = task.getTaskId();

        UpResourceLog.logger().debug("pipeline for task[{}] start", logName);

        // Cleared at the start so a cancel from an earlier run does not stop this one; a cancel
        // that lands before this line is therefore forgotten.
        cancelled.set(false);

        UpResourceResult<UpResourceInfo> result = null;

        for(UpResourceProcessor processor : processors) {

            String processName = processor.name();

            UpResourceLog.logger().debug("call {} for task[{}] start", processName, logName);

            stack.push(processor);

            result = processor.process(task, prompter, listener);

            // 当前组件出现错误或流程已取消时，后续组件不再执行
            if (!result.isSuccessful() || cancelled.get()) {
                break;
            }

            UpResourceLog.logger().debug("call {} for task[{}] stop -> {}", processName, logName, true);
        }

        // 过程结束处理
        recycle();

        // Falls back to an INVALID result only when no processor produced one.
        return result != null ? result : new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID,
                task.getResourceInfo(), "出现未知错误");
    }

    @Override
    public void recycle() {

        if (!stack.isEmpty()) {
            while(!stack.isEmpty()) {
                stack.pop().recycle();
            }
        }
    }

    public static class Builder {

        private final List<UpResourceProcessor> processors = new ArrayList<>(1);

        public Builder add(UpResourceProcessor processor) {
            if (processor != null) {
                processors.add(processor);
            }
            return this;
        }

        public UpResourceProcessPipeline build() {
            if (processors.isEmpty()) {
                throw new RuntimeException("Processor List is EMPTY.");
            }
            return new UpResourceProcessPipeline(processors);
        }
    }
}
