/*
 * Callable that drains MessageCommunicator's incoming queue, handing each item to handleInComing
 * until a poll returns null, and then returns null. An exception from one message is logged and
 * the loop goes on, so one bad message does not block those behind it.
 */
package com.galdarix.uhome.usdk.base.message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.json.InComing;

import java.util.concurrent.Callable;

/**
 * 模块名称:接收消息任务
 * <p>
 * 更多内容：接收消息调度器，不断处理接收消息队列中的消息，分发到各模块的消息处理器
 */
public class ReceiveTask<T> implements Callable<T> {
    private MessageCommunicator communicator;

    public ReceiveTask(MessageCommunicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public T call() throws Exception {
        InComing inComing;
        // Each poll takes the communicator's lock on its own, so items queued while the loop runs
        // are also handled in the same call.
        while (null != (inComing = communicator.pollIncoming())) {
            try {
                communicator.handleInComing(inComing);
            } catch (Exception e) {
                uSDKLogger.e("ReceiveMsgTrigger exception,Exception [%s]", StringUtil.exception2String(e));
            }
        }
        return null;
    }
}
